/*
 * Tests a list whose values each expire 1000 ms after being added, using the test's virtual clock
 * and its background scope for the expiry timers. The tests check expiry, removal, clearing and
 * lookup, and count pending timers to confirm that removed values stop their own.
 */
package com.lt.data_structure.time

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.job
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalCoroutinesApi::class)
class DownTimeSuspendListTest {
    /** Expiry jobs still waiting in the list's scope. */
    private fun TestScope.timers() = backgroundScope.coroutineContext.job.children.count { it.isActive }

    /**
     * The background scope is cancelled when runTest ends, so timers still pending do not hold the
     * test open.
     */
    private suspend fun TestScope.listHolding(vararg values: String) =
        DownTimeSuspendList<String>(1000, backgroundScope).apply { values.forEach { add(it) } }

    @Test
    fun addedValuesExpireEachOnItsOwnTimer() = runTest {
        val list = listHolding("a")
        // The first "a" expires at 1000 ms and the second, added at 500 ms, expires at 1500 ms. At
        // 1001 ms one copy remains, and at 1501 ms none does.
        advanceTimeBy(500)
        list.add("a")
        advanceTimeBy(501)
        assertEquals(listOf("a"), list.toList())
        advanceTimeBy(500)
        assertEquals(emptyList(), list.toList())
    }

    @Test
    fun removeFirstTakesOnlyTheFirstEqualValue() = runTest {
        val list = listHolding("a", "b", "a")
        assertTrue(list.removeFirst("a"))
        assertEquals(listOf("b", "a"), list.toList())
        // Only the timers for "b" and the second "a" remain.
        assertEquals(2, timers())
        assertFalse(list.removeFirst("c"))
        assertEquals(listOf("b", "a"), list.toList())
    }

    @Test
    fun removeAllTakesEveryEqualValue() = runTest {
        val list = listHolding("a", "b", "a")
        assertTrue(list.removeAll("a"))
        assertEquals(listOf("b"), list.toList())
        // Both timers for "a" are gone, leaving the one for "b".
        assertEquals(1, timers())
        assertFalse(list.removeAll("a"))
        assertEquals(listOf("b"), list.toList())
    }

    @Test
    fun clearTakesEverythingAndCancelsTimers() = runTest {
        val list = listHolding("a", "b")
        list.clear()
        assertEquals(emptyList(), list.toList())
        assertEquals(0, timers())
    }

    @Test
    fun containsAndToListShowWhatIsHeldInOrder() = runTest {
        val list = listHolding("b", "a")
        assertTrue(list.contains("a"))
        assertFalse(list.contains("c"))
        // The order follows insertion, not sorting.
        assertEquals(listOf("b", "a"), list.toList())
    }
}
