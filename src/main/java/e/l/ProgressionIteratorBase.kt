package e.l

import e.p.IntProgressionIterator

/**
 * next() assumes the instance is an IntProgressionIterator.
 */
public abstract class ProgressionIteratorBase : MutableIterator<Int>  {
    override fun next(): Int {
        // Advances by the step; the final element is returned once before the iterator is exhausted
        val iterator = this as IntProgressionIterator
        val value = iterator.next
        if (value == iterator.finalElement) {
            if (!iterator.hasNext) {
                throw NoSuchElementException()
            }
            iterator.hasNext = false
        } else {
            // next only advances while value differs from finalElement, so stepping must land on
            // finalElement exactly.
            iterator.next = iterator.step + value
        }
        return value
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
