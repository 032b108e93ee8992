// Stand-in for TopOn's (AnyThink) ad activity (ad network, not rebuilt): a plain activity class
// that the app's open-ad rules check for.
package com.anythink.expressad.activity

import android.app.Activity

open class ATBaseActivity : Activity()
