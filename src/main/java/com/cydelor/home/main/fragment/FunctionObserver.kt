/*
 * Adapts a one-argument function into a LiveData Observer.
 */
package com.cydelor.home.main.fragment

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(
    private val function: kotlin.jvm.functions.Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate() = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Two observers are equal when both wrap equal functions, so removeObserver can match an
     * observer rebuilt from the same function.
     */
    override fun equals(other: Any?) =
        other is Observer<*> &&
                other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode() = getFunctionDelegate().hashCode()
}
