// Stand-in for AppLovin's full-screen ad activity (ad network, not rebuilt): a plain activity class
// that the app's open-ad rules check for.
package com.applovin.adview

import android.app.Activity

open class AppLovinFullscreenActivity : Activity()
