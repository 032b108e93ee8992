/*
 * Waits through callWaitTime, then clears and logs every unit in list still flagged as loading,
 * and returns the time callWaitTime gave.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdUnitConfig
import log.LogCategory

private suspend fun AdWfLoader.waitTimeout(
    timeout: Long,
    terminator: () -> Boolean,
    list: List<AdUnitConfig>,
): Long {
    val time = callWaitTime(timeout, terminator)
    for (group in list) {
        // E.g. channel "a", type 1, unit "u", level 2 gives "a_1_u_2".
        val key = "${group.channel}_${group.type}_${group.unitId}_${group.level}"
        val isLoading = loadStatusMap[key] ?: false
        if (isLoading) {
            context.logger.i("[Plutus]AdWfLoader", LogCategory.loader(), slotId, "[AdLoad][$type] cancel ad load timeout, $group")
            loadStatusMap[key] = false
        }
    }
    return time
}
