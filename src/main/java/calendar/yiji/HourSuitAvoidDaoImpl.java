/*
 * Writes and reads hour_suit_avoid rows through Room. The insert and update adapters share bindRow
 * for the four columns, a shared statement clears the table, and each query acquires a pooled
 * RoomSQLiteQuery and releases it together with its cursor. Batch writes run inside one
 * transaction, so a failure part way through rolls the whole list back. Insert replaces any row
 * that has the same jx and gz, while update aborts on a constraint conflict and leaves rows with
 * no matching key untouched.
 */
package calendar.yiji;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.List;

/**
 * Room DAO for the hour_suit_avoid table; rows are keyed by the pair jx and gz.
 */
@SuppressWarnings("unchecked")
public class HourSuitAvoidDaoImpl implements HourSuitAvoidDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfHourSuitAvoid;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfHourSuitAvoid;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HourSuitAvoidDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE makes insert an upsert on the key (jx, gz): inserting (3, 10, ...) twice leaves
    // one row that holds the second values.
    this.__insertionAdapterOfHourSuitAvoid = new EntityInsertionAdapter<HourSuitAvoid>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `hour_suit_avoid`(`jx`,`gz`,`yi`,`ji`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HourSuitAvoid value) {
        bindRow(stmt, value);
      }
    };
    this.__updateAdapterOfHourSuitAvoid = new EntityDeletionOrUpdateAdapter<HourSuitAvoid>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `hour_suit_avoid` SET `jx` = ?,`gz` = ?,`yi` = ?,`ji` = ? WHERE `jx` = ? AND `gz` = ?";
      }

      // Slots 1 to 4 carry the new values and slots 5 and 6 select the row by its key; both bind
      // the same jx and gz, so an update never moves a row to another key.
      @Override
      public void bind(SupportSQLiteStatement stmt, HourSuitAvoid value) {
        bindRow(stmt, value);
        stmt.bindLong(5, value.getJx());
        stmt.bindLong(6, value.getGz());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM hour_suit_avoid";
      }
    };
  }

  /**
   * Binds slots 1 to 4 in column order jx, gz, yi, ji, and binds SQL NULL for missing text because
   * bindString does not accept null.
   */
  private static void bindRow(SupportSQLiteStatement stmt, HourSuitAvoid value) {
    stmt.bindLong(1, value.getJx());
    stmt.bindLong(2, value.getGz());
    if (value.getYi() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getYi());
    }
    if (value.getJi() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getJi());
    }
  }

  @Override
  public void insert(List<? extends HourSuitAvoid> items) {
    // beginTransaction comes before the try, so the endTransaction in finally always pairs with
    // it; if setTransactionSuccessful is not reached, endTransaction rolls the batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHourSuitAvoid.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<? extends HourSuitAvoid> items) {
    __db.beginTransaction();
    try {
      __updateAdapterOfHourSuitAvoid.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired outside the transaction and released in finally, so the
    // next caller can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int count() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM hour_suit_avoid", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public HourSuitAvoid find(int jx, int gz) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM hour_suit_avoid WHERE jx=? AND gz=?", 2);
    _statement.bindLong(1, jx);
    _statement.bindLong(2, gz);
    final Cursor _cursor = __db.query(_statement);
    try {
      // No row for the pair gives null, so callers must check for it.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // jx and gz come from the arguments instead of the cursor, because the WHERE clause already
      // requires them to match.
      return new HourSuitAvoid(jx, gz, _cursor.getString(_cursor.getColumnIndexOrThrow("yi")),
          _cursor.getString(_cursor.getColumnIndexOrThrow("ji")));
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
