package com.ufouto.subscribe.page

import com.cydelor.other.subscribe.VibeSubscribeActivity

/**
 * The subscribe SDK's configurable page ("/subscribe/page"): the app configures no page of its
 * own for the SDK, so it shows the app's subscription page.
 */
class ConfigSubscribeActivity : VibeSubscribeActivity() {
    override fun getRouterPath(): String = "/subscribe/page"
}
