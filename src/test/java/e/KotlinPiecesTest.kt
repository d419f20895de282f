/*
 * Checks two pieces of package e. SynchronizedLazyImpl must run its initializer only once and come
 * back from Java serialisation as an InitializedLazyImpl holding the value. IntProgressionIterator
 * must step from its first value up to its bound and then throw NoSuchElementException.
 */
package e

import e.p.IntProgressionIterator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class KotlinPiecesTest {
    @Test
    fun lazyValueIsComputedOnceAndSerialisedAsItsValue() {
        var calls = 0
        val lazy = SynchronizedLazyImpl({ calls++; "value" })
        assertFalse(lazy.isInitialized())
        assertEquals("value", lazy.value)
        assertEquals("value", lazy.value)
        assertEquals(1, calls)

        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(lazy) }.toByteArray()
        val copy = ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as Lazy<*>
        assertEquals("value", copy.value)
        assertEquals(InitializedLazyImpl::class.java, copy.javaClass)
    }

    @Test(expected = NoSuchElementException::class)
    fun intProgressionRunsToItsEndThenRefuses() {
        // 1 to 10 by 4 gives 1, 5 and 9; the next value, 13, passes 10, so hasNext turns false.
        val iterator = IntProgressionIterator(1, 10, 4)
        val seen = mutableListOf<Int>()
        while (iterator.hasNext()) seen += iterator.next()
        assertEquals(listOf(1, 5, 9), seen)
        // A negative step counts down: 5, then 3; 1 would pass 2.
        assertEquals(listOf(5, 3), IntProgressionIterator(5, 2, -2).asSequence().toList())
        iterator.next()
    }
}
