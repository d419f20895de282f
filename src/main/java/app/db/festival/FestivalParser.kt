/*
 * Turns one festival JSON object into a FestivalEntity, reading snake_case keys such as short_name
 * and start_year into the entity's columns. Each field is read through ignoreExceptionExecute, and
 * a null result falls back to a default or stays null. A null object, a missing or empty id, or
 * any thrown error yields null.
 */
package app.db.festival

import app.core.ignoreExceptionExecute
import app.core.ignoreExceptionPrintStackTrace
import org.json.JSONObject

/**
 * 节假日信息解析器
 */
object FestivalParser {

    fun parse(festival: JSONObject?): FestivalEntity? {
        try {
            if (null == festival) {
                return null
            }

            val id = ignoreExceptionExecute {
                festival.getString("id")
            }
            // The id becomes the primary key of the festival table, so an object without one is
            // dropped instead of built.
            if (id.isNullOrEmpty()) {
                return null
            }
            // A missing month or date becomes -1; lunar, the years and priority default to 0, and
            // 0 years read as unbounded in isAvailable.
            val month = ignoreExceptionExecute {
                festival.getInt("month")
            } ?: -1

            val date = ignoreExceptionExecute {
                festival.getInt("date")
            } ?: -1

            val lunar = ignoreExceptionExecute {
                festival.getInt("lunar")
            } ?: 0

            val name = ignoreExceptionExecute {
                festival.getString("name")
            }

            val shortName = ignoreExceptionExecute {
                festival.getString("short_name")
            }

            val startYear = ignoreExceptionExecute {
                festival.getInt("start_year")
            } ?: 0

            val endYear = ignoreExceptionExecute {
                festival.getInt("end_year")
            } ?: 0

            val priority = ignoreExceptionExecute {
                festival.getInt("priority")
            } ?: 0

            val fromWhere = ignoreExceptionExecute {
                festival.getString("from_where")
            }

            val desc = ignoreExceptionExecute {
                festival.getString("desc")
            }

            val url = ignoreExceptionExecute {
                festival.getString("url")
            }
            // type is always 0 here, the value FestivalDao documents as the extra festivals that
            // deleteAll removes.
            return FestivalEntity(
                id, month, date, lunar, name, shortName, startYear, endYear, priority, fromWhere, desc, url, 0
            )
        } catch (e: Throwable) {
            // Any Throwable, including one from the constructor, is logged through
            // ignoreExceptionPrintStackTrace and ends as the null below.
            ignoreExceptionPrintStackTrace(e)
        }
        return null
    }

}
