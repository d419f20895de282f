/*
 * Holds at most two festivals for one date, and the lower priority number takes the primary slot.
 */
package app.calendar.festival

import app.db.festival.FestivalEntity

class FestivalHolder {

    var primaryFestival: FestivalEntity? = null
    var secondaryFestival: FestivalEntity? = null

    /**
     * Example, primary 3 and secondary 5: adding 1 makes it primary, demotes 3 and drops 5, while
     * adding 4 replaces 5. An equal priority never displaces the primary.
     */
    fun addFestival(festival: FestivalEntity?) {
        if (festival == null) {
            return
        }

        val primary = primaryFestival
        if (primary == null) {
            primaryFestival = festival
            return
        }

        val newPriority = festival.priority
        if (newPriority < primary.priority) {
            secondaryFestival = primary
            primaryFestival = festival
            return
        }

        val secondary = secondaryFestival
        if (secondary != null && newPriority < secondary.priority) {
            secondaryFestival = festival
            return
        }

        if (secondaryFestival == null) {
            secondaryFestival = festival
            return
        }
    }

    /**
     * Clears each slot on its own and never promotes the secondary, so isEmpty becomes true once
     * the primary is cleared.
     */
    fun removeMismatched(year: Int) {
        if (primaryFestival != null && !primaryFestival!!.isAvailable(year)) {
            primaryFestival = null
        }

        if (secondaryFestival != null && !secondaryFestival!!.isAvailable(year)) {
            secondaryFestival = null
        }
    }

    fun isEmpty(): Boolean = primaryFestival == null
}
