package com.cydelor.plutussdk.channel

import android.os.SystemClock
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import error.AdError
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One loaded ad (or a failed load, whose adType is NONE): its params, its status through show,
 * click, reward and close, and the listeners told of each status change.
 */
abstract class AdUnit(
    private val adContext: AdContext,
    val param: AdParam,
) {

    enum class Status {
        None,
        Loaded,
        LoadFailed,
        Showing,
        ShowFailed,
        Clicked,
        Rewarded,
        Closed,
    }

    fun interface StatusListener {
        fun onStatusChanged(unit: AdUnit, status: Status)
    }

    private val listeners = CopyOnWriteArrayList<StatusListener>()

    @Volatile
    private var status: Status = if (param.adType == AdType.NONE) Status.None else Status.Loaded
    private var error: AdError? = null
    private val loadedAt = SystemClock.elapsedRealtime()

    /** The format this unit holds; NONE when it holds no ad. */
    val adType: AdType
        @JvmName("adTypeValue") get() = param.adType

    val channelType: AdChannelType
        get() = param.channelType

    /** The network that filled the ad (a mediated source), when the channel knows it. */
    var sourceName: String? = null

    val loadParam: AdLoadParam?
        get() = param.loadParam

    val price: Double
        get() = param.price

    val errorMsg: String?
        get() = error?.toString()

    /** True once the reward of this unit has been paid. */
    var rewarded: Boolean = false
        private set

    fun getAdContext(): AdContext = adContext
    fun getChannel(): AdChannelType = channelType
    fun getAdType(): AdType = adType
    fun getStatus(): Status = status
    fun getError(): AdError? = error

    fun setStatus(status: Status) {
        this.status = status
    }

    fun setError(error: AdError?) {
        this.error = error
    }

    fun addStatusListener(listener: StatusListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeStatusListener(listener: StatusListener) {
        listeners.remove(listener)
    }

    /** Tells the listeners the current status (on the main thread). */
    fun notifyStatusChanged() {
        val current = status
        adContext.launch {
            listeners.forEach { it.onStatusChanged(this, current) }
        }
    }

    /** How long a loaded ad may wait in the cache before it is stale. */
    open fun getTimeoutMillis(): Long = 55 * 60 * 1000L

    fun isExpired(): Boolean = SystemClock.elapsedRealtime() - loadedAt > getTimeoutMillis()

    /** Ready to show: it holds an ad, has not been shown and is not stale. */
    fun isReady(): Boolean = adType != AdType.NONE && status == Status.Loaded && !isExpired()

    abstract fun show(param: ShowParam)

    abstract fun release()

    /** Closes the ad while it shows (its placeholder's close); nothing by default. */
    open fun close() {}

    // Network events, called by the channel's ad wrappers.

    fun onAdShown() {
        setStatus(Status.Showing)
        notifyStatusChanged()
    }

    fun onAdClicked() {
        val before = status
        setStatus(Status.Clicked)
        notifyStatusChanged()
        setStatus(before)
    }

    fun onAdRewarded() {
        if (rewarded) return
        rewarded = true
        val before = status
        setStatus(Status.Rewarded)
        notifyStatusChanged()
        setStatus(before)
    }

    fun onAdClosed() {
        if (status == Status.Closed) return
        setStatus(Status.Closed)
        notifyStatusChanged()
    }

    fun onAdShowFailed(error: AdError) {
        setStatus(Status.ShowFailed)
        setError(error)
        notifyStatusChanged()
    }

    override fun toString(): String =
        "AdUnit(${channelType.value}-${adType.value}, unit=${param.unitId}, price=$price, status=$status)"
}
