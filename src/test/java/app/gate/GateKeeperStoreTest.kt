/*
 * Checks GateKeeperStore per key: an unknown key gives null, setGates replaces the whole list, a
 * later duplicate name overrides an earlier one, and an empty list is stored as empty rather than
 * null.
 */
package app.gate

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GateKeeperStoreTest {
    @Test
    fun aNewListReplacesTheOldAndTheLaterDuplicateWins() {
        val store = GateKeeperStore()
        assertNull(store.getGates("app"))
        store.setGates("app", listOf(GateKeeper("a", true), GateKeeper("b", false), GateKeeper("a", false)))
        assertEquals(setOf(GateKeeper("a", false), GateKeeper("b", false)), store.getGates("app")!!.toSet())
        store.setGates("app", emptyList())
        assertTrue(store.getGates("app")!!.isEmpty())
        assertNull(store.getGates("other"))
    }
}
