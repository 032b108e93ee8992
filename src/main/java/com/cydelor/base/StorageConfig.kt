package com.cydelor.base

/**
 * Picks where AppSettings2 keeps its settings: the shared default store, or a store of its own.
 */
object StorageConfig {
    @JvmStatic
    fun useDefaultStorage(): Boolean = true
}
