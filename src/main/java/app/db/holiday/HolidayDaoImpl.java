/*
 * Stores and reads Holiday rows, each made of an integer _id, a year, month, date, status and a
 * fromWhere text, through one RoomDatabase. Inserts go through an adapter that replaces clashing
 * rows. Deletes remove a whole year at a time through a reused statement, and reads return one
 * year's rows. Each write runs in a transaction that is committed only when no exception is
 * thrown.
 */
package app.db.holiday;

import android.database.Cursor;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class HolidayDaoImpl implements HolidayDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfHoliday;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfHoliday;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByYear;

  public HolidayDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHoliday = new EntityInsertionAdapter<Holiday>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an _id of 0 into NULL, so 0 works as "no id yet" and any other value is
        // written as given.
        return "INSERT OR REPLACE INTO `holiday`(`_id`,`year`,`month`,`date`,`status`,`fromWhere`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Holiday value) {
        // _id is a primitive and is bound as is; the nullif in the query handles the 0 case.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.year);
        stmt.bindLong(3, value.month);
        stmt.bindLong(4, value.date);
        stmt.bindLong(5, value.status);
        if (value.fromWhere == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.fromWhere);
        }
      }
    };
    // The deletion adapter is created but never kept or used.
    new EntityDeletionOrUpdateAdapter<Holiday>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `holiday` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Holiday value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__updateAdapterOfHoliday = new EntityDeletionOrUpdateAdapter<Holiday>(__db) {
      @Override
      public String createQuery() {
        // _id appears in both SET and WHERE, at bind indices 1 and 7.
        return "UPDATE OR ABORT `holiday` SET `_id` = ?,`year` = ?,`month` = ?,`date` = ?,`status` = ?,`fromWhere` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Holiday value) {
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.year);
        stmt.bindLong(3, value.month);
        stmt.bindLong(4, value.date);
        stmt.bindLong(5, value.status);
        if (value.fromWhere == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.fromWhere);
        }
        // The WHERE key is the same _id as in SET, so an update rewrites a row under its own key.
        // An item whose _id matches no row changes nothing.
        stmt.bindLong(7, value._id);
      }
    };
    this.__preparedStmtOfDeleteByYear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM holiday WHERE year=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<? extends Holiday> items) {
    // A failure on any item rolls back the whole list, because setTransactionSuccessful is never
    // reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHoliday.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByYear(int year) {
    // The statement is released in finally after the transaction ends, so it returns to reuse even
    // if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByYear.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The single placeholder is year. For example, 2020 removes every row whose year is 2020,
      // and a year with no rows deletes nothing.
      _stmt.bindLong(_argIndex, year);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByYear.release(_stmt);
    }
  }

  @Override
  public List<Holiday> getHolidays(int year) {
    // The 1 reserves one argument slot, which is filled by the bindLong on the next line.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM holiday WHERE year=?", 1);
    _statement.bindLong(1, year);
    final Cursor _cursor = __db.query(_statement);
    try {
      // If the year has no rows, the result is an empty list.
      final List<Holiday> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The constructor arguments follow the order _id, year, month, date, status, fromWhere; a
        // missing column makes getColumnIndexOrThrow throw.
        _result.add(new Holiday(
            _cursor.getInt(_cursor.getColumnIndexOrThrow("_id")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("year")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("month")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("date")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("status")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("fromWhere"))));
      }
      return _result;
    } finally {
      // The cursor is closed first; then the pooled query is released for reuse.
      _cursor.close();
      _statement.release();
    }
  }
}
