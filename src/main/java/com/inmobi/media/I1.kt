/*
 * Adapts a J1 into a zero-argument function that returns a.f().
 */
package com.inmobi.media

class I1(@JvmField val a: J1) : () -> Any? {
    override fun invoke(): Any? = a.f()
}
