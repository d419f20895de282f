/*
 * Defines two Room migrations, version 1 to 2 and version 2 to 3, and hands them out in ascending
 * order through getVersionMigrations.
 */
package app.calendar.db

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

class CalendarMigrations private constructor() {

    companion object {

        val instance = CalendarMigrations()

        val Migration_1_2 = object : Migration(1, 2) {

            // Issues no statements, so the schema is left as version 1 had it.
            override fun migrate(database: SupportSQLiteDatabase) {
            }

        }

        val Migration_2_3 = object : Migration(2, 3) {

            override fun migrate(database: SupportSQLiteDatabase) {
            }

        }

        fun getVersionMigrations(): Array<Migration> = arrayOf(Migration_1_2, Migration_2_3)

    }

}
