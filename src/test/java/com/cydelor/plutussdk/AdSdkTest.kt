/*
 * Tests the Plutus ad scenes and the waterfall loader under Robolectric. Scene tests load a scene
 * by id through Plutus and record the listener callbacks in order as strings. They then show,
 * close or destroy the scene and compare the event list and the isReady, isLoading and isShowing
 * flags. Waterfall tests build an AdWfLoader over FakeChannel, which fills, fails or never answers
 * each unit id as the test chooses and records every load request, so the order and prices of
 * requests can be checked. Plutus is reset before init and again after each test.
 */
package com.cydelor.plutussdk

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdUnitConfig
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.cydelor.plutussdk.loader.AdWfLoader
import com.cydelor.plutussdk.manager.AdAppInfo
import com.cydelor.plutussdk.manager.AdChlManager
import com.cydelor.plutussdk.manager.AdGoogleUMPManager
import com.cydelor.plutussdk.scene.AdCache
import com.cydelor.plutussdk.scene.AdSceneListener
import com.cydelor.plutussdk.scene.SceneInfo
import com.cydelor.plutussdk.scene.SlotInfo
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AdSdkTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // reset() runs first, so no scene state from an earlier test carries into init.
        Plutus.getInstance().reset()
        Plutus.getInstance().init(app)
    }

    @After
    fun tearDown() {
        Plutus.getInstance().reset()
    }

    /** Runs the main looper until the condition holds (loads run on background threads). */
    private fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One more idle after the loop runs callbacks that were posted at the moment the condition
        // turned true.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private class Recorder : AdSceneListener {
        /**
         * Synchronized because callbacks may arrive on the loader's background threads while the
         * test thread reads the list.
         */
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onLoaded() { events.add("loaded") }
        override fun onLoadFailed(error: String) { events.add("failed") }
        override fun onShown() { events.add("shown") }
        override fun onClicked() { events.add("clicked") }
        override fun onRewarded() { events.add("rewarded") }
        override fun onClosed() { events.add("closed") }
    }

    /**
     * Loads the scene and waits for the first callback; any outcome other than exactly one
     * "loaded" fails the calling test here.
     */
    private fun loadScene(sceneId: String) = Plutus.getInstance().getScene(sceneId).also { scene ->
        val recorder = Recorder()
        scene.load(app, recorder)
        waitUntil { recorder.events.isNotEmpty() }
        assertEquals(listOf("loaded"), recorder.events)
    }

    @Test
    fun sceneLoadsAndIsReady() {
        val scene = Plutus.getInstance().getScene("14")
        assertFalse(scene.isReady())
        val recorder = Recorder()
        scene.load(app, recorder)
        // isLoading is already true straight after load(), before the main looper has run.
        assertTrue(scene.isLoading())
        waitUntil { recorder.events.isNotEmpty() }
        assertEquals(listOf("loaded"), recorder.events)
        assertTrue(scene.isReady())
        assertFalse(scene.isLoading())
        // One scene object per id, whichever name the caller uses.
        assertTrue(scene === Plutus.Plutus2.getInstance().getAdSlot("14"))
    }

    @Test
    fun showReportsShownThenClosed() {
        val scene = loadScene("14")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recorder = Recorder()
        // show() returns true here for a ready scene; this test passes no container.
        assertTrue(scene.show(activity, null, recorder))
        waitUntil { recorder.events.contains("shown") }
        assertEquals(listOf("shown"), recorder.events)
        assertTrue(scene.isShowing())
        // Showing uses up the loaded ad, so the scene is not ready while it shows.
        assertFalse(scene.isReady())

        scene.close()
        waitUntil { recorder.events.contains("closed") }
        assertEquals(listOf("shown", "closed"), recorder.events)
        assertFalse(scene.isShowing())
        // Nothing left to show until the next load.
        assertFalse(scene.show(activity, null, Recorder()))
    }

    @Test
    fun rewardedSceneReportsTheRewardBeforeTheClose() {
        val scene = loadScene("7")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recorder = Recorder()
        assertTrue(scene.show(activity, null, recorder))
        waitUntil { recorder.events.contains("shown") }
        scene.close()
        waitUntil { recorder.events.contains("closed") }
        // The reward arrives between shown and closed, and comparing the whole list fixes that
        // order.
        assertEquals(listOf("shown", "rewarded", "closed"), recorder.events)
    }

    @Test
    fun nativeSceneShowsInTheContainer() {
        val scene = loadScene("88")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val recorder = Recorder()
        // The container is passed, so the ad view is added into it.
        assertTrue(scene.show(activity, container, recorder))
        waitUntil { recorder.events.contains("shown") }
        // One child while the ad shows and none after close: the scene removes the view it added.
        assertEquals(1, container.childCount)
        scene.close()
        waitUntil { recorder.events.contains("closed") }
        assertEquals(0, container.childCount)
    }

    @Test
    fun destroyedSceneIsNoLongerReady() {
        val scene = loadScene("14")
        assertTrue(scene.isReady())
        // destroy() clears both the ready and the showing state at once, with no close event
        // awaited.
        scene.destroy()
        assertFalse(scene.isReady())
        assertFalse(scene.isShowing())
    }

    // The waterfall loader over a channel that answers as the test says.

    private class FakeUnit(context: AdContext, param: AdParam) : AdUnit(context, param) {
        /**
         * Reports shown right inside show(), with nothing drawn; release has nothing to free.
         */
        override fun show(param: ShowParam) = onAdShown()
        override fun release() {}
    }

    /** Fills the unit ids in [fills]; never answers the ids in [silent]; fails the others. */
    private class FakeChannel(
        private val context: AdContext,
        private val fills: Set<String>,
        private val silent: Set<String> = emptySet(),
    ) : AdChannel {
        override val type = AdChannelType.Topon
        /**
         * Every request is recorded in call order, silent ones included.
         */
        val loaded: MutableList<AdLoadParam> = Collections.synchronizedList(mutableListOf())

        override fun load(param: AdLoadParam, callback: (AdUnit) -> Unit) {
            loaded.add(param)
            // Returns without calling back, so the loader gets no answer for this unit and must
            // end the group by its time-out.
            if (param.unitId in silent) return
            val unit = if (param.unitId in fills) FakeUnit(context, AdParam.create(param)) else FailedAdUnit(context, 3, "no fill")
            // A unit whose adType is NONE skips the load listener and reaches only the callback.
            if (unit.adType != AdType.NONE) param.listener?.onAdLoaded(unit)
            callback(unit)
        }
    }

    private fun loader(channel: FakeChannel, cache: AdCache, info: SceneInfo): AdWfLoader {
        val context = Plutus.getInstance().requireContext()
        // The manager hands back the same channel for every channel type, so Admob configs also go
        // to FakeChannel.
        val manager = object : AdChlManager(context) {
            override fun getChannel(type: AdChannelType): AdChannel = channel
        }
        return AdWfLoader(context, manager, cache).also {
            it.setupSlot(info)
            // Each unit the loader reports as loaded goes into the cache, which is where the tests
            // look for the winner.
            it.listener = object : com.cydelor.plutussdk.channel.AdLoadListener {
                override fun onAdLoaded(unit: AdUnit) = cache.add(unit)
            }
        }
    }

    @Test
    fun waterfallLoadsTheSecondTierByFloorPriceHighestFirstAndStopsAtTheFirstFill() {
        val context = Plutus.getInstance().requireContext()
        val channel = FakeChannel(context, fills = setOf("mid"))
        val cache = AdCache()
        // Worked order: "first" (5.0) is asked alone and fails. The second list then runs by floor
        // price: high 3.0, mid 2.0, low 1.0. With maxConcurrent 1 each is asked alone; "mid"
        // fills, so "low" is never requested.
        val info = SceneInfo(
            "500", AdType.IS,
            SlotInfo(
                500,
                primarySlots = listOf(AdUnitConfig(AdChannelType.Topon, AdType.IS, "first", 1, 5.0)),
                secondarySlots = listOf(
                    AdUnitConfig(AdChannelType.Topon, AdType.IS, "low", 2, 1.0),
                    AdUnitConfig(AdChannelType.Topon, AdType.IS, "high", 2, 3.0),
                    AdUnitConfig(AdChannelType.Topon, AdType.IS, "mid", 2, 2.0),
                ),
                maxConcurrent = 1,
            )
        )
        // loadAsync returns a Deferred that runBlocking awaits on the test thread; in these tests
        // it is true when a unit filled and false when none did.
        val success = runBlocking { loader(channel, cache, info).loadAsync(emptyList()).await() }
        assertTrue(success)
        assertEquals(listOf("first", "high", "mid"), channel.loaded.map { it.unitId })
        assertEquals("mid", cache.peek()?.param?.unitId)
    }

    @Test
    fun waterfallAsksAdmobForTheCachedPricePlusTheIncrement() {
        val context = Plutus.getInstance().requireContext()
        val channel = FakeChannel(context, fills = setOf("admob"))
        val cache = AdCache()
        // A cached ad worth 1.5 sets the floor of the next Admob request: 1.5 + 0.1.
        cache.add(FakeUnit(context, AdParam.create(AdLoadParam("501", AdChannelType.Topon, "old", AdType.IS, 1, 1.5))))
        // Set before the load, so the Admob request price can include it.
        context.priceIncrement = 0.1
        val info = SceneInfo(
            "501", AdType.IS,
            SlotInfo(501, primarySlots = listOf(AdUnitConfig(AdChannelType.Admob, AdType.IS, "admob", 1, 0.0)))
        )
        val success = runBlocking { loader(channel, cache, info).loadAsync(emptyList()).await() }
        assertTrue(success)
        assertEquals(1, channel.loaded.size)
        // The Admob config's floor is 0.0, yet the request asks 1.6: the cached 1.5 plus the 0.1
        // increment. The 1e-9 tolerance absorbs binary rounding in that sum.
        assertEquals(1.6, channel.loaded[0].requestPrice, 1e-9)
    }

    @Test
    fun waterfallGivesUpOnAGroupThatDoesNotAnswerAfterItsTimeOut() {
        val context = Plutus.getInstance().requireContext()
        val channel = FakeChannel(context, fills = emptySet(), silent = setOf("slow"))
        val info = SceneInfo(
            "502", AdType.IS,
            SlotInfo(502, primarySlots = listOf(AdUnitConfig(AdChannelType.Topon, AdType.IS, "slow", 1, 1.0)))
        )
        // Wall-clock time around the whole load, including the wait on the silent unit.
        val start = System.currentTimeMillis()
        val success = runBlocking { loader(channel, AdCache(), info).loadAsync(emptyList()).await() }
        val cost = System.currentTimeMillis() - start
        // With no fill and no answer, the load ends with false.
        assertFalse(success)
        // The group waits its 10 s and no longer; the whole load stays far below its 60 s limit.
        assertTrue("cost $cost", cost in 9_500L..20_000L)
    }

    @Test
    fun umpConsentIsObtained() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = UserMessagingPlatform.getConsentInformation(app)
        // reset() returns the consent state to UNKNOWN, so the test starts from no consent.
        info.reset()
        assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, info.consentStatus)
        val manager = AdGoogleUMPManager(Plutus.getInstance().requireContext())
        manager.initAdmobAppId(AdAppInfo())
        manager.showUMP(activity)
        // Polled with the main looper running, since the status changes only as showUMP's flow
        // completes.
        waitUntil { info.consentStatus == ConsentInformation.ConsentStatus.OBTAINED }
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, info.consentStatus)
        // With consent OBTAINED, canRequestAds must report true.
        assertTrue(info.canRequestAds())
    }
}
