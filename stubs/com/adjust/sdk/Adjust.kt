// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): only the default instance that the app reaches into by reflection.
package com.adjust.sdk

object Adjust {
    private val defaultInstance = AdjustInstance()

    @JvmStatic
    fun getDefaultInstance(): AdjustInstance = defaultInstance
}
