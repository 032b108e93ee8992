/*
 * Collects optional Picasso collaborators through chained calls and assembles the instance in
 * build. The executor, downloader, memory cache, listener and transformer setters each accept one
 * value and throw IllegalStateException on a second call, while request handlers accumulate and
 * duplicates are rejected. build fills each unset collaborator with a default, choosing cache and
 * thread-pool sizing by PicassoConfig.mode(), then wires Stats and a Dispatcher around the cache
 * and executor before constructing Picasso. Defaults are written back into the builder's fields,
 * so a repeated build reuses the same downloader, cache and executor.
 */
package com.squareup.picasso

import android.content.Context
import android.graphics.Bitmap
import config.PicassoConfig
import java.util.concurrent.ExecutorService

/** Fluent API for building an instance of [Picasso].  */
class Builder(context: Context) {
    private val context: Context
    private var downloader: com.squareup.picasso.Downloader? = null
    private var service: java.util.concurrent.ExecutorService? = null
    private var cache: com.squareup.picasso.Cache? = null
    private var listener: Picasso.Listener? = null
    private var transformer: Picasso.RequestTransformer? = null
    private var requestHandlers: MutableList<com.squareup.picasso.RequestHandler>? = null
    private var defaultBitmapConfig: Bitmap.Config? = null
    private var indicatorsEnabled = false
    private var loggingEnabled = false

    /**
     * Start building a new [Picasso] instance. Only the
     * [application context][Context.getApplicationContext] of `context` is kept.
     */
    init {
        // Holding only the application context keeps the builder and the Picasso it creates from
        // retaining an Activity.
        this.context = context.applicationContext
    }

    /** Specify the default [bitmap config][android.graphics.Bitmap.Config] to be used when
     * decoding images.  */
    fun defaultBitmapConfig(bitmapConfig: Bitmap.Config): Builder {
        // Unlike the single-assignment setters, this and the two flag setters may be called
        // repeatedly, and the last value wins.
        defaultBitmapConfig = bitmapConfig
        return this
    }

    /**
     * Specify the [executor service][ExecutorService] used for background tasks.
     */
    fun executor(executorService: ExecutorService): Builder {
        if (service != null) {
            throw java.lang.IllegalStateException("Executor service already set.")
        }
        service = executorService
        return this
    }

    /**
     * Specify the [downloader][Downloader] which will be used for fetching.
     */
    fun downloader(downloader: com.squareup.picasso.Downloader): Builder {
        if (this.downloader != null) {
            throw java.lang.IllegalStateException("Downloader already set.")
        }
        this.downloader = downloader
        return this
    }

    /** Specify the memory cache.  */
    fun memoryCache(memoryCache: com.squareup.picasso.Cache): Builder {
        if (cache != null) {
            throw java.lang.IllegalStateException("Memory cache already set.")
        }
        cache = memoryCache
        return this
    }

    /**
     * Specify a listener for interesting events.
     *
     * @param listener the listener instance
     * @return the same [Builder] instance
     */
    fun listener(listener: Picasso.Listener): Builder {
        if (this.listener != null) {
            throw java.lang.IllegalStateException("Listener already set.")
        }
        this.listener = listener
        return this
    }

    /** Specify a transformer for all incoming requests.  */
    fun requestTransformer(transformer: Picasso.RequestTransformer): Builder {
        if (this.transformer != null) {
            throw java.lang.IllegalStateException("Transformer already set.")
        }
        this.transformer = transformer
        return this
    }

    /** Add a [RequestHandler].  */
    fun addRequestHandler(requestHandler: com.squareup.picasso.RequestHandler): Builder {
        if (requestHandlers == null) {
            // The list is created lazily; if no handler is ever added it stays null and is passed
            // to Picasso as null.
            requestHandlers = mutableListOf()
        }
        // Duplicates are detected with contains, that is, by equals.
        if (requestHandlers?.contains(requestHandler) == true) {
            throw java.lang.IllegalStateException("RequestHandler already registered.")
        }
        requestHandlers?.add(requestHandler)
        return this
    }

    /**
     * Whether or not indicators are enabled.
     */
    fun indicatorsEnabled(enabled: Boolean): Builder {
        indicatorsEnabled = enabled
        return this
    }

    /**
     * Toggle whether or not logging is enabled.
     */
    fun loggingEnabled(enabled: Boolean): Builder {
        loggingEnabled = enabled
        return this
    }

    /** Create the [Picasso] instance.  */
    fun build(): Picasso {
        val context = context
        if (downloader == null) {
            downloader = com.squareup.picasso.OkHttp3Downloader(context)
        }
        if (cache == null) {
            // Mode 5 sizes the LRU cache from the context; any other mode takes an explicit size
            // from PicassoConfig, which must not be null there or the !! throws.
            if (PicassoConfig.mode() == 5) {
                cache = com.squareup.picasso.LruCache(context)
            } else {
                cache = com.squareup.picasso.LruCache(PicassoConfig.memoryCacheSize()!!.toInt())
            }
        }
        if (service == null) {
            val temp = com.squareup.picasso.PicassoExecutorService()
            if (PicassoConfig.mode() != 5) {
                val maximum = PicassoConfig.maximumPoolSize()!!
                // ThreadPoolExecutor rejects a maximum below the current core size or a core above
                // the current maximum. The maximum is therefore raised first only when allowed,
                // then the core is set and the maximum applied again. Example: with a current core
                // of 3 and a configured core and maximum of 2, the first step is skipped, the core
                // becomes 2, and the maximum then becomes 2.
                if (maximum >= temp.corePoolSize) temp.maximumPoolSize = maximum
                temp.corePoolSize = PicassoConfig.corePoolSize()!!
                temp.maximumPoolSize = maximum
            }
            service = temp
        }
        if (transformer == null) {
            // Without a transformer, requests pass through unchanged.
            transformer = com.squareup.picasso.Picasso.RequestTransformer.IDENTITY
        }
        // Stats and the Dispatcher share the same cache instance that Picasso receives.
        val stats = com.squareup.picasso.Stats(cache!!)
        val dispatcher = com.squareup.picasso.Dispatcher(
            context,
            service!!,
            com.squareup.picasso.Picasso.HANDLER,
            downloader!!,
            cache!!,
            stats
        )
        if (PicassoConfig.mode() != 5) {
            // Outside mode 5, the dispatcher's receiver is unregistered right after construction.
            dispatcher.receiver.unregister()
        }
        return com.squareup.picasso.Picasso(
            context,
            dispatcher,
            cache,
            listener,
            transformer,
            requestHandlers,
            stats,
            defaultBitmapConfig,
            indicatorsEnabled,
            loggingEnabled
        )
    }
}
