/*
 * Wraps a Boolean supplier as a function object; each call re-reads the flag.
 */
package com.cydelor.plutussdk.loader

private class CostFlagCheck(val flag: () -> Boolean) : () -> Boolean {
    override fun invoke() = flag()
}
