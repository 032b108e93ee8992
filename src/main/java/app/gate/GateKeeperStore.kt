/*
 * Keeps gates per app id in concurrent maps. setGates replaces an app's whole map, and a repeated
 * gate name keeps the last entry. getGates returns null for unknown ids.
 */
package app.gate

import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {
    private val appGates = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGates(appId: String): List<GateKeeper>? {
        return appGates[appId]?.values?.toList()
    }

    fun setGates(appId: String, gateKeeperList: List<GateKeeper>) {
        val gateMap = ConcurrentHashMap<String, GateKeeper>()
        gateKeeperList.forEach { gateKeeper ->
            gateMap[gateKeeper.name] = gateKeeper
        }
        appGates[appId] = gateMap
    }
}
