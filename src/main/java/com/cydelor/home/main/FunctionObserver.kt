/*
 * Adapts a one-argument Kotlin function into a lifecycle Observer. Equality and hash come from the
 * wrapped function, so two wrappers of the same function match as one observer.
 */
package com.cydelor.home.main

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/** Observer that forwards every change to the wrapped function. */
internal class FunctionObserver(private val function: Function1<*, Unit>) : Observer<Any?>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
    /**
     * The cast lets any value pass to the function unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) = (function as Function1<Any?, Unit>).invoke(value)
}
