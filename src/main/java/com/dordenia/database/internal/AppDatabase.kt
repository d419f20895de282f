/*
 * Declares the Room database with festival, holiday, daily and hourly suit-avoid tables, and gives
 * out one shared instance. Callers go through instance(), which builds the database once with
 * double-checked locking. The build applies the calendar migrations and, when no migration path
 * fits, drops and recreates the tables. In debug mode, the callback only logs when the database is
 * created and opened.
 */
package com.dordenia.database.internal

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.util.Log
import app.calendar.db.CalendarMigrations
import app.db.festival.FestivalDao
import app.db.festival.FestivalEntity
import app.db.holiday.Holiday
import app.db.holiday.HolidayDao
import app.db.suitavoid.DailySuitAvoid
import app.db.suitavoid.DailySuitAvoidDao
import calendar.yiji.HourSuitAvoid
import calendar.yiji.HourSuitAvoidDao

@Database(entities = [FestivalEntity::class, Holiday::class, DailySuitAvoid::class, HourSuitAvoid::class], version = 1)
internal abstract class AppDatabase : RoomDatabase() {
    abstract fun festivalDao(): FestivalDao
    abstract fun holidayDao(): HolidayDao
    abstract fun dailySuitAvoidDao(): DailySuitAvoidDao
    abstract fun hourSuitAvoidDao(): HourSuitAvoidDao

    companion object {

        /**
         * Each call builds a new database object; instance() is the path that reuses one.
         */
        fun createDatabase(): AppDatabase {
            return Room.databaseBuilder(app.core.AppConfig.context,
                    AppDatabase::class.java, "dragonfly_calendar.db")
                    .addCallback(mCallback)
                    .allowMainThreadQueries()
                    .addMigrations(*CalendarMigrations.getVersionMigrations())
                    .fallbackToDestructiveMigration()
                    .build()
        }

        /**
         * Volatile, so a thread reading outside the lock sees an instance assigned by another
         * thread.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The second null check inside the lock stops two racing threads from each building a
         * database.
         */
        fun instance(): AppDatabase = instance ?: synchronized(this) {
            instance ?: createDatabase().also { instance = it }
        }

        private val mCallback = object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                if (app.core.AppConfig.debug) {
                    Log.i("dordenia", "database onCreate")
                }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                if (app.core.AppConfig.debug) {
                    Log.i("dordenia", "database onOpen")
                }
            }
        }
    }
}
