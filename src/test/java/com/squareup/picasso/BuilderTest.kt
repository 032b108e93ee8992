/*
 * Checks that the Builder takes one executor and one registration of a given request handler,
 * throws IllegalStateException on a second call of either, and that build then returns non-null.
 */
package com.squareup.picasso

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class BuilderTest {
    @Test
    fun settersTakeOneValueAndTheDefaultsFillTheRest() {
        val builder = Builder(ApplicationProvider.getApplicationContext())
        builder.executor(Executors.newSingleThreadExecutor())
        assertThrows(IllegalStateException::class.java) { builder.executor(Executors.newSingleThreadExecutor()) }
        // Matches no request and loads nothing; only its identity matters, because registering the
        // same instance a second time must throw.
        val handler = object : RequestHandler() {
            override fun canHandleRequest(data: Request) = false
            override fun load(request: Request, networkPolicy: Int): Result? = null
        }
        builder.addRequestHandler(handler)
        assertThrows(IllegalStateException::class.java) { builder.addRequestHandler(handler) }
        assertNotNull(builder.build())
    }
}
