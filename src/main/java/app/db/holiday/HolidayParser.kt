/*
 * Builds the holiday rows of one year from a JSON object with a year number and two arrays of
 * four-digit MMDD strings. Entries of work become status 1 and entries of rest become status 0,
 * and all work rows come before all rest rows in the returned list. A null object, a year that is
 * missing or not positive, or any thrown error yields null; a missing array just adds nothing.
 */
package app.db.holiday

import app.core.ignoreExceptionExecute
import app.core.ignoreExceptionPrintStackTrace
import app.util.NumberParser
import org.json.JSONObject

/**
 * 节假日信息解析器
 */
object HolidayParser {

    fun parse(obj: JSONObject?): MutableList<Holiday>? {
        try {
            if (null == obj) {
                return null
            }
            val year = ignoreExceptionExecute {
                obj.getInt("year")
            } ?: -1
            if (year <= 0) {
                return null
            }
            val list = mutableListOf<Holiday>()

            //调班
            val work = ignoreExceptionExecute {
                obj.getJSONArray("work")
            }?.let {
                ignoreExceptionExecute {
                    val days = mutableListOf<String>()
                    for (index in 0 until it.length()) {
                        ignoreExceptionExecute {
                            it.getString(index)
                        }?.let { value -> days.add(value) }
                    }
                    days
                }
            }
            if (!work.isNullOrEmpty()) {
                for (s in work) {
                    // Only four-character entries are used: "1001" splits into month 10 and date
                    // 1, and entries of any other length are skipped without notice.
                    if (s.length == 4) {
                        val month = NumberParser.parseInt(s.substring(0, 2))
                        val date = NumberParser.parseInt(s.substring(2))
                        // Only the month is range-checked; the date part goes into the row as
                        // NumberParser returns it.
                        if (month !in 1..12) {
                            continue
                        }
                        list.add(Holiday(year = year, month = month, date = date, status = 1))
                    }
                }
            }

            //调休
            val rest = ignoreExceptionExecute {
                obj.getJSONArray("rest")
            }?.let {
                ignoreExceptionExecute {
                    val days = mutableListOf<String>()
                    for (index in 0 until it.length()) {
                        ignoreExceptionExecute {
                            it.getString(index)
                        }?.let { value -> days.add(value) }
                    }
                    days
                }
            }
            // A date listed in both arrays yields two rows, one per status.
            if (!rest.isNullOrEmpty()) {
                for (s in rest) {
                    if (s.length == 4) {
                        val month = NumberParser.parseInt(s.substring(0, 2))
                        val date = NumberParser.parseInt(s.substring(2))
                        if (month !in 1..12) {
                            continue
                        }
                        list.add(Holiday(year = year, month = month, date = date, status = 0))
                    }
                }
            }
            // An object with a valid year but no usable entries returns an empty list, not null.
            return list
        } catch (e: Throwable) {
            ignoreExceptionPrintStackTrace(e)
        }
        return null
    }

}
