// Stand-in for the Google Ad Manager request class of the Google Mobile Ads SDK; not served by Maven Central.
package com.google.android.gms.ads.admanager

import android.os.Bundle
import com.google.android.gms.ads.AdRequest

class AdManagerAdRequest private constructor(extras: Bundle) : AdRequest(extras) {
    class Builder : AdRequest.Builder() {
        override fun build(): AdManagerAdRequest = AdManagerAdRequest(extras)
    }
}
