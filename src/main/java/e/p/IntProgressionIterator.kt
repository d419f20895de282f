package e.p

import e.l.ProgressionIteratorBase

/**
 * Iterates first, first + step, ... up to the last element of the progression that does not pass
 * [last].
 */
class IntProgressionIterator(first: Int, last: Int, @JvmField val step: Int) : ProgressionIteratorBase() {
    @JvmField
    val finalElement: Int = if (step > 0) {
        // first 1, last 10, step 4 gives 10 - 1 = 9.
        last - Math.floorMod(last - first, step)
    } else {
        last + Math.floorMod(first - last, -step)
    }

    @JvmField
    var hasNext: Boolean = if (step > 0) first <= last else first >= last

    @JvmField
    var next: Int = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext
}
