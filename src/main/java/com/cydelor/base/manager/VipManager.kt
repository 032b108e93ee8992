package com.cydelor.base.manager

import com.cydelor.base.AppSettings2
import java.util.Collections

/**
 * The VIP (subscription) state as the pages ask for it. The state itself is the stored "is_vip"
 * setting of [AppSettings2], which only a purchase (or a test's own [setVip] call) turns on; the
 * billing stand-in never reports one, so by default every user is unpaid.
 */
object VipManager {
    /** Play Billing's product type of a subscription. */
    private const val PRODUCT_TYPE_SUBS = "subs"

    private var listener: ((Boolean) -> Unit)? = null
    private var callback: (() -> Unit)? = null

    /** Templates unlocked for this session by a gift-box reward. */
    private val unlockedTemplates: MutableSet<Any> = Collections.synchronizedSet(HashSet())

    @JvmStatic
    fun isVip(defaultVip: Boolean): Boolean = AppSettings2.isVipOrDebug(defaultVip)

    @JvmStatic
    fun checkVip(defaultVip: Boolean): Boolean = isVip(defaultVip)

    @JvmStatic
    fun checkIsVip(defaultVip: Boolean): Boolean = isVip(defaultVip)

    /** Stores the state and tells the registered listener. */
    @JvmStatic
    fun setVip(vip: Boolean) {
        AppSettings2.setVip(vip)
        listener?.invoke(vip)
        callback?.invoke()
    }

    /** The product type of the active subscription, or null without one. */
    @JvmStatic
    fun getSubsType(): String? = if (isVip(false)) PRODUCT_TYPE_SUBS else null

    /** What is known of the active subscription; null for an unpaid user. */
    @JvmStatic
    val vipInfo: String?
        get() = getSubsType()

    /** A free use granted outside a subscription; none is granted in this build. */
    @JvmStatic
    fun hasFreeAccess(): Boolean = false

    @JvmStatic
    fun unlockTemplate(template: Any) {
        unlockedTemplates.add(template)
    }

    /**
     * VipManager keeps no preloaded ad of its own (ads are loaded through the ad manager), so the
     * pages that ask for one here always load a new one.
     */
    @JvmStatic
    fun getCurrentAd(): Any? = null

    @JvmStatic
    fun getInterstitialAd(): Any? = getCurrentAd()

    @JvmStatic
    fun getAdContainer(): Any? = getCurrentAd()

    @JvmStatic
    fun hasListener(): Boolean = listener != null

    @JvmStatic
    fun setListener(listener: ((Boolean) -> Unit)?) {
        this.listener = listener
    }

    @JvmStatic
    fun setCallback(callback: (() -> Unit)?) {
        this.callback = callback
    }
}
