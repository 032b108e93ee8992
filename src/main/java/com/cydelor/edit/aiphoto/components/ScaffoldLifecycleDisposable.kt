/*
 * Removes the given observer from the owner's lifecycle when disposed. Pair it with the code that
 * added that same observer to the same owner.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.runtime.y_2
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ScaffoldLifecycleDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : y_2 {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
