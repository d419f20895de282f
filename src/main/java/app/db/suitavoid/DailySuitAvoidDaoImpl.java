/*
 * Maintains the daily_suit_avoid table, whose rows are identified by the integer pair jx and gz
 * and carry two text columns, yi and ji, through one RoomDatabase. Batch insert replaces clashing
 * rows, and batch update matches rows on both key columns. deleteAll empties the table using a
 * reused statement, and count reports how many rows there are. Each write runs in a transaction
 * that is committed only when no exception is thrown.
 */
package app.db.suitavoid;

import android.database.Cursor;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import java.util.List;

@SuppressWarnings("unchecked")
public class DailySuitAvoidDaoImpl implements DailySuitAvoidDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfDailySuitAvoid;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfDailySuitAvoid;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DailySuitAvoidDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDailySuitAvoid = new EntityInsertionAdapter<DailySuitAvoid>(__db) {
      @Override
      public String createQuery() {
        // A row that clashes with an existing one on a unique or primary key replaces that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `daily_suit_avoid`(`jx`,`gz`,`yi`,`ji`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DailySuitAvoid value) {
        stmt.bindLong(1, value.jx);
        stmt.bindLong(2, value.gz);
        // yi and ji may be null; bindString does not accept null, so null is bound explicitly.
        if (value.yi == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.yi);
        }
        if (value.ji == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ji);
        }
      }
    };
    // The deletion adapter is created but never kept or used.
    new EntityDeletionOrUpdateAdapter<DailySuitAvoid>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `daily_suit_avoid` WHERE `jx` = ? AND `gz` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DailySuitAvoid value) {
        stmt.bindLong(1, value.jx);
        stmt.bindLong(2, value.gz);
      }
    };
    this.__updateAdapterOfDailySuitAvoid = new EntityDeletionOrUpdateAdapter<DailySuitAvoid>(__db) {
      @Override
      public String createQuery() {
        // Both key columns appear twice: in SET at indices 1 and 2, and in WHERE at indices 5 and
        // 6.
        return "UPDATE OR ABORT `daily_suit_avoid` SET `jx` = ?,`gz` = ?,`yi` = ?,`ji` = ? WHERE `jx` = ? AND `gz` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DailySuitAvoid value) {
        stmt.bindLong(1, value.jx);
        stmt.bindLong(2, value.gz);
        if (value.yi == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.yi);
        }
        if (value.ji == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ji);
        }
        // The WHERE pair repeats the item's own jx and gz, so an update keeps the key unchanged.
        // For example, jx 3 with gz 7 rewrites only the row (3, 7), if it exists.
        stmt.bindLong(5, value.jx);
        stmt.bindLong(6, value.gz);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM daily_suit_avoid";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<? extends DailySuitAvoid> items) {
    __db.beginTransaction();
    try {
      // Any failing item rolls back the whole batch, because setTransactionSuccessful is skipped.
      __insertionAdapterOfDailySuitAvoid.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<? extends DailySuitAvoid> items) {
    __db.beginTransaction();
    try {
      // handleMultiple issues one UPDATE per item; items with no matching key pair change nothing
      // and raise no error.
      __updateAdapterOfDailySuitAvoid.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released after it ends, including when
    // the delete throws.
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
    // Returns 0 for an empty table; the moveToFirst fallback also yields 0 if no row is returned
    // at all.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM daily_suit_avoid", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      // The cursor is closed before the pooled query is released.
      _cursor.close();
      _statement.release();
    }
  }
}
