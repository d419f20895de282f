/*
 * Builds the SQLite schema for Room from four CREATE statements, tracks changes to the same four
 * table names and hands out one DAO per table, each made on first request. The open helper comes
 * from the configuration's factory, with a callback that creates the tables in a new file and runs
 * the registered callbacks on create and on open. When the database opens, the callback also
 * starts the invalidation tracker. TABLES drives dropping, clearing and tracking, so a new table
 * must be added to both arrays.
 */
package com.dordenia.database.internal;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;

import app.db.festival.FestivalDao;
import app.db.festival.FestivalDaoImpl;
import app.db.holiday.HolidayDao;
import app.db.holiday.HolidayDaoImpl;
import app.db.suitavoid.DailySuitAvoidDao;
import app.db.suitavoid.DailySuitAvoidDaoImpl;
import calendar.yiji.HourSuitAvoidDao;
import calendar.yiji.HourSuitAvoidDaoImpl;

/**
 * The implementation Room looks up by name for {@link AppDatabase}: the four tables, their
 * invalidation tracker and the DAOs.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * The names must match the tables in CREATE_TABLES exactly, since drops, deletes and change
   * tracking are built from them.
   */
  private static final String[] TABLES = {"festival", "holiday", "daily_suit_avoid", "hour_suit_avoid"};

  /**
   * IF NOT EXISTS lets createAllTables run on a file that already holds a table without failing.
   */
  private static final String[] CREATE_TABLES = {
      "CREATE TABLE IF NOT EXISTS `festival` (`festivalId` TEXT NOT NULL, `month` INTEGER NOT NULL, `date` INTEGER NOT NULL, `lunar` INTEGER NOT NULL, `name` TEXT, `shortName` TEXT, `startYear` INTEGER NOT NULL, `endYear` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `fromWhere` TEXT, `desc` TEXT, `url` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`festivalId`))",
      "CREATE TABLE IF NOT EXISTS `holiday`(_id integer,year int,month int,date int,status int,fromWhere text,PRIMARY KEY(_id))",
      "CREATE TABLE IF NOT EXISTS `daily_suit_avoid`(jx int,gz int,yi text,ji text,PRIMARY KEY (jx,gz))",
      "CREATE TABLE IF NOT EXISTS `hour_suit_avoid`(jx int,gz int,yi text,ji text,PRIMARY KEY (jx,gz))"
  };

  private FestivalDao _festivalDao;

  private HolidayDao _holidayDao;

  private DailySuitAvoidDao _dailySuitAvoidDao;

  private HourSuitAvoidDao _hourSuitAvoidDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper stores the identity string with a new database and compares it on later
    // opens, throwing an error when the two differ; 1 is the schema version handed to SQLite.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        for (String _sql : CREATE_TABLES) {
          _db.execSQL(_sql);
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the tables listed in TABLES are dropped, for example when Room falls back to a
        // destructive migration.
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder registered none.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before the callbacks run, so both can use
        // the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      // Left empty, so no table check runs after a migration.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
      }
    }, "calendar-schema-1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the SQLite implementation, and a null name gives an
    // in-memory database.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified only about changes to the listed tables.
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Getting the writable database opens it if needed; the deletes share one transaction, so
    // either every table is emptied or none is.
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    beginTransaction();
    try {
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  /**
   * synchronized keeps two threads from each creating a DAO; every later call returns the same
   * instance, and the three accessors below follow the same pattern.
   */
  @Override
  public synchronized FestivalDao festivalDao() {
    if (_festivalDao == null) {
      _festivalDao = new FestivalDaoImpl(this);
    }
    return _festivalDao;
  }

  @Override
  public synchronized HolidayDao holidayDao() {
    if (_holidayDao == null) {
      _holidayDao = new HolidayDaoImpl(this);
    }
    return _holidayDao;
  }

  @Override
  public synchronized DailySuitAvoidDao dailySuitAvoidDao() {
    if (_dailySuitAvoidDao == null) {
      _dailySuitAvoidDao = new DailySuitAvoidDaoImpl(this);
    }
    return _dailySuitAvoidDao;
  }

  @Override
  public synchronized HourSuitAvoidDao hourSuitAvoidDao() {
    if (_hourSuitAvoidDao == null) {
      _hourSuitAvoidDao = new HourSuitAvoidDaoImpl(this);
    }
    return _hourSuitAvoidDao;
  }
}
