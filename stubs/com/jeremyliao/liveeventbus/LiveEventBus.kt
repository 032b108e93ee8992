// Stands in for LiveEventBus (com.jeremyliao:live-event-bus), which no registry serves: a small
// event bus over LiveData, with only the members the app calls.
package com.jeremyliao.liveeventbus

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * One channel per key. Events reach observers on the main thread. observe and observeForever are
 * not sticky: an observer only receives events posted after it was added.
 */
object LiveEventBus {
    private val channels = HashMap<String, Observable<Any?>>()

    /** The untyped channel, for callers that only post. */
    @JvmStatic
    fun get(key: String): Observable<Any?> = channel(key)

    @JvmStatic
    @JvmName("getTyped")
    fun <T> get(key: String): Observable<T> = channel(key)

    @JvmStatic
    fun <T> get(key: String, type: Class<T>): Observable<T> = channel(key)

    @Suppress("UNCHECKED_CAST")
    private fun <T> channel(key: String): Observable<T> = synchronized(channels) {
        channels.getOrPut(key) { Observable() } as Observable<T>
    }

    class Observable<T> internal constructor() {
        private val mainHandler = Handler(Looper.getMainLooper())
        private val liveData = MutableLiveData<Event<T>>()
        private var version = 0
        private val wrappers = HashMap<Observer<*>, Observer<Event<T>>>()

        /** Sends [value] to the observers; from another thread it is handed to the main thread. */
        fun post(value: T) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dispatch(value)
            } else {
                mainHandler.post { dispatch(value) }
            }
        }

        private fun dispatch(value: T) {
            version++
            liveData.value = Event(version, value)
        }

        /** Observes while [owner] is at least started; removed when it is destroyed. */
        fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            runOnMain { liveData.observe(owner, wrap(observer)) }
        }

        fun observeForever(observer: Observer<in T>) {
            runOnMain { liveData.observeForever(wrap(observer)) }
        }

        fun removeObserver(observer: Observer<in T>) {
            runOnMain {
                val wrapper = synchronized(wrappers) { wrappers.remove(observer) }
                if (wrapper != null) liveData.removeObserver(wrapper)
            }
        }

        private fun wrap(observer: Observer<in T>): Observer<Event<T>> {
            val since = version
            val wrapper = Observer<Event<T>> { event ->
                if (event != null && event.version > since) observer.onChanged(event.value)
            }
            synchronized(wrappers) { wrappers.put(observer, wrapper) }?.let { liveData.removeObserver(it) }
            return wrapper
        }

        private fun runOnMain(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
        }
    }

    internal class Event<T>(val version: Int, val value: T)
}
