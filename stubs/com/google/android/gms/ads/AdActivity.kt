// Stand-in for Google Mobile Ads' ad activity (ad network, not rebuilt): a plain activity class
// that the app's open-ad rules check for.
package com.google.android.gms.ads

import android.app.Activity

open class AdActivity : Activity()
