/*
 * Tests for the filter screen and its list cache. start() points HostConfig at a local StubServer,
 * sets the click interval to zero and gives the active network an internet capability, without
 * which the list is not fetched. The first test goes from CombineEditActivity with two photos to
 * FilterActivity for a result. It applies the second list item to the current photo only, lowers
 * the strength from 80 to 40, and checks the element list returned on OK. The second test checks
 * that FilterManager answers a repeat request from its cache without asking the server again.
 */
package com.cydelor.edit.filter

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.edit.CombineEditActivity
import com.cydelor.edit.R
import com.cydelor.storagesdk.StorageSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FilterActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        server.start()
        HostConfig.setHost(server.url)
        DoubleClickUtils.clickIntervalMs = 0
        // The filter list is fetched only with a network.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capability is set on the active network, the one a connectivity check reads.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets background download and network threads move between looper passes.
        Thread.sleep(25)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // Fails with the waited-for description once 20 s have passed.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle()
        }
    }

    private fun photo(name: String): String {
        val file = File(app.cacheDir, name)
        // Only a decodable file is needed; its content is not checked.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    /**
     * Walks the view tree depth-first, collecting every Button, so OK can be found anywhere under
     * the decor view.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun setsAFilterAndStrengthOnOnePhotoAndReturnsThem() {
        val editor = Robolectric.buildActivity(
            CombineEditActivity::class.java,
            Intent(app, CombineEditActivity::class.java)
                .putCharSequenceArrayListExtra("gallerylist", arrayListOf<CharSequence>(photo("a.jpg"), photo("b.jpg")))
        ).setup().get()
        // The request intent is kept to build FilterActivity and later to hand the result back.
        editor.findViewById<View>(R.id.edit_filter).performClick()
        val request = shadowOf(editor).nextStartedActivityForResult
        assertEquals(FilterActivity::class.java.name, request.intent.component!!.className)

        // Built from the request intent, so it gets the two photos the editor passed.
        val activity = Robolectric.buildActivity(FilterActivity::class.java, request.intent).setup().get()
        val list = activity.findViewById<MvFilterListView>(R.id.filterList)
        // "Origin", then the server's Warm and Cool.
        waitFor("the filter list") { list.adapter!!.itemCount == 3 && list.visibility == View.VISIBLE }
        // Only the current photo takes the filter.
        activity.findViewById<View>(R.id.filterTitleText).performClick()
        // Measured and laid out by hand so the list binds its rows; without it the view holder
        // lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 200)
        // Position 1 is the first server filter, Warm, after Origin at 0.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The package is downloaded and unpacked, then the filter applies.
        val seekBar = activity.findViewById<VideoProgressSeekBar>(R.id.filterProgressBar)
        waitFor("the filter") { activity.findViewById<MvFilterPhotoLayout>(R.id.filterPhotoLayout).currentElement?.filter != null }
        assertEquals(View.VISIBLE, seekBar.visibility)
        // The strength starts at 80, matching the 0.8 intensity the server gives the filter.
        assertEquals(80, seekBar.progress)
        seekBar.progress = 40
        // Setting progress from code does not count as a user change, so the listener is called
        // directly with fromUser true.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 40, true)

        buttons(activity.window.decorView).first { it.text == activity.getString(R.string.edit_ok) }.performClick()
        waitFor("the result") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        val elements = result.getParcelableArrayListExtra<StaticElement>("elementList")!!
        val filter = elements[0].filter!!
        assertEquals("Warm", filter.englishName)
        assertEquals(filter.path, elements[0].filterPath)
        // Progress 40 is stored as 0.4, keyed by the filter's path.
        assertEquals(0.4f, elements[0].intensityMap[filter.path]!!, 0.001f)
        // The second photo was not current, so it has no filter.
        assertNull(elements[1].filter)
        // A default of true makes a missing extra fail the check.
        assertEquals(false, result.getBooleanExtra("key_valide0", true))
        // Hands the result back so the editor's result handling runs too.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    @Test
    fun aFreshFilterListIsServedFromTheCacheWithoutAskingTheServer() {
        val results = ArrayList<List<FilterItem>>()
        val callback = object : FilterManager.FilterCallback {
            override fun onSuccess(filterGroups: List<FilterItem>) {
                results.add(filterGroups)
            }

            override fun onFailure(msg: String) {}
        }
        FilterManager.getInstance().requestFilters(app, callback)
        waitFor("the filter list") { results.isNotEmpty() }
        // Counts the requests made by the first, uncached fetch.
        val asked = server.requests.size
        FilterManager.getInstance().requestFilters(app, callback)
        // The second answer is already there right after the call, so the cache answers
        // synchronously.
        assertEquals(2, results.size)
        assertEquals(asked, server.requests.size)
        // The first entry is a group whose filters carry ids 101 and 102.
        val filters = (results[1][0] as FilterGroup).filterList!!
        assertEquals(listOf(101, 102), filters.map { it.resId })
        assertEquals(0.8f, filters[0].intensity, 0.001f)
    }
}
