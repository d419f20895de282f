/*
 * Reads and writes rows of the festival table as FestivalEntity objects through one RoomDatabase.
 * The constructor builds a statement helper for each write: an INSERT OR REPLACE adapter, an
 * UPDATE OR ABORT adapter matched on festivalId, and a reusable DELETE statement. insert, update
 * and deleteAll each run their helper inside a transaction that is committed only if no exception
 * is thrown, so a failing batch is rolled back as a whole. countFixation and getAllFestivals take
 * pooled queries and return them, with their cursors, in finally blocks.
 */
package app.db.festival;

import android.database.Cursor;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Unchecked warnings are muted because the adapter fields are held as raw types and are called
 * with wildcard lists.
 */
@SuppressWarnings("unchecked")
public class FestivalDaoImpl implements FestivalDao {
  /**
   * The adapters and the shared statement are built on this same database, so every write here
   * joins the transaction that the calling method opens on it.
   */
  public final RoomDatabase __db;

  /**
   * Its insert(items) reuses one compiled statement, binding and executing it once per item.
   */
  public final EntityInsertionAdapter __insertionAdapterOfFestivalEntity;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfFestivalEntity;

  /**
   * Compiled once and handed out by acquire, so repeated deleteAll calls do not recompile the SQL.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FestivalDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFestivalEntity = new EntityInsertionAdapter<FestivalEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices below: festivalId is 1 and type is 13, so
        // both lists must change together.
        return "INSERT OR REPLACE INTO `festival`(`festivalId`,`month`,`date`,`lunar`,`name`,`shortName`,`startYear`,`endYear`,`priority`,`fromWhere`,`desc`,`url`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FestivalEntity value) {
        // Each String field is checked because bindString does not accept null, so a missing value
        // is bound as SQL NULL instead.
        if (value.festivalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.festivalId);
        }
        // Primitive int fields cannot be null and are bound as longs without a check.
        stmt.bindLong(2, value.month);
        stmt.bindLong(3, value.date);
        stmt.bindLong(4, value.lunar);
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.shortName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.shortName);
        }
        stmt.bindLong(7, value.startYear);
        stmt.bindLong(8, value.endYear);
        stmt.bindLong(9, value.priority);
        if (value.fromWhere == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.fromWhere);
        }
        if (value.desc == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.desc);
        }
        if (value.url == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.url);
        }
        stmt.bindLong(13, value.type);
      }
    };
    // The deletion adapter is created but never kept or used.
    new EntityDeletionOrUpdateAdapter<FestivalEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `festival` WHERE `festivalId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FestivalEntity value) {
        if (value.festivalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.festivalId);
        }
      }
    };
    this.__updateAdapterOfFestivalEntity = new EntityDeletionOrUpdateAdapter<FestivalEntity>(__db) {
      @Override
      public String createQuery() {
        // festivalId appears twice: once in SET and once as the WHERE key at index 14.
        return "UPDATE OR ABORT `festival` SET `festivalId` = ?,`month` = ?,`date` = ?,`lunar` = ?,`name` = ?,`shortName` = ?,`startYear` = ?,`endYear` = ?,`priority` = ?,`fromWhere` = ?,`desc` = ?,`url` = ?,`type` = ? WHERE `festivalId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FestivalEntity value) {
        if (value.festivalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.festivalId);
        }
        stmt.bindLong(2, value.month);
        stmt.bindLong(3, value.date);
        stmt.bindLong(4, value.lunar);
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.shortName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.shortName);
        }
        stmt.bindLong(7, value.startYear);
        stmt.bindLong(8, value.endYear);
        stmt.bindLong(9, value.priority);
        if (value.fromWhere == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.fromWhere);
        }
        if (value.desc == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.desc);
        }
        if (value.url == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.url);
        }
        stmt.bindLong(13, value.type);
        // Index 14 carries the same festivalId as index 1, so an update cannot move a row to a new
        // key. With a null festivalId the WHERE clause compares to NULL and matches nothing.
        if (value.festivalId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.festivalId);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with type 0 are removed; type 1 rows, which countFixation counts, are kept.
        final String _query = "DELETE FROM festival WHERE type=0";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<? extends FestivalEntity> items) {
    // If any item fails, endTransaction runs without setTransactionSuccessful and the items
    // already written are rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFestivalEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<? extends FestivalEntity> items) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per item; an item whose festivalId matches no row is
      // skipped without an error.
      __updateAdapterOfFestivalEntity.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released only after it ends, even when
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
  public int countFixation() {
    // COUNT(*) yields exactly one row, so the 0 fallback applies only if the cursor comes back
    // empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM festival WHERE type=1", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FestivalEntity> getAllFestivals() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM festival", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is presized to the cursor's row count; with no rows an empty list is returned,
      // not null.
      final List<FestivalEntity> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Columns are found by name, and getColumnIndexOrThrow throws if one is missing. The query
        // has no ORDER BY, so the order of the list is not fixed.
        _result.add(new FestivalEntity(
            _cursor.getString(_cursor.getColumnIndexOrThrow("festivalId")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("month")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("date")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("lunar")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("name")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("shortName")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("startYear")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("endYear")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("priority")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("fromWhere")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("desc")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("url")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("type"))));
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, so the pooled object
      // is not reused while its cursor is still open.
      _cursor.close();
      _statement.release();
    }
  }
}
