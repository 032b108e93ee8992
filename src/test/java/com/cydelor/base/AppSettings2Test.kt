/*
 * Checks AppSettings2 against the app's default SharedPreferences once StorageSdk.init has run.
 * Values written through its setters are stored under plain keys and read back, keys that were
 * never set read as 0, and the once-a-day and limited checks answer true only for the calls they
 * allow. Robolectric gives each test a fresh application, so every test starts with empty
 * preferences.
 */
package com.cydelor.base

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cydelor.storagesdk.StorageSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettings2Test {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        // Must run before any AppSettings2 call, because that storage is where the settings are
        // read and written.
        StorageSdk.init(context)
    }

    @Test
    fun settingsAreStoredInThePreferencesAndReadBack() {
        AppSettings2.setLanguageCode("fr")
        AppSettings2.setDailyTimes("aiPhoto", 3)
        AppSettings2.setGoogleDynamicFloor(0.25)
        // packageName plus "_preferences" is Android's default preferences file, so this reads the
        // stored value directly, without going through AppSettings2.
        val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        assertEquals("fr", prefs.getString("language_code", null))
        // The stored "fr" wins over the "en" fallback.
        assertEquals("fr", AppSettings2.getLanguageCode("en"))
        assertEquals(3, AppSettings2.getDailyTimes("aiPhoto"))
        // A key that was never set reads as 0.
        assertEquals(0, AppSettings2.getDailyTimes("aiVideo"))
        assertEquals(0.25, AppSettings2.getGoogleDynamicFloor(), 0.0)
    }

    @Test
    fun onceADayChecksAnswerOnlyTheFirstTime() {
        assertTrue(AppSettings2.isLaunchSubsDue())
        // The first call records today, so a second call on the same day returns false.
        assertFalse(AppSettings2.isLaunchSubsDue())
        assertTrue(AppSettings2.checkMultiProcessEnable())
        assertFalse(AppSettings2.checkMultiProcessEnable())
    }

    @Test
    fun theFullscreenDialogShowsOnTheFirstTwoLaunchesOfTheFirstDay() {
        assertTrue(AppSettings2.shouldShowFullscreenDialog())
        assertTrue(AppSettings2.shouldShowFullscreenDialog())
        // Allowed twice, then refused from the third call on.
        assertFalse(AppSettings2.shouldShowFullscreenDialog())
    }

    @Test
    fun onlyOneTurnsTheSplashGuideAdTestOn() {
        AppSettings2.setSplashGuideAdAbTest(1)
        assertTrue(AppSettings2.isSplashGuideAdAbTest())
        AppSettings2.setSplashGuideAdAbTest(2)
        // Only the value 1 turns the test on; 2 turns it off again.
        assertFalse(AppSettings2.isSplashGuideAdAbTest())
    }
}
