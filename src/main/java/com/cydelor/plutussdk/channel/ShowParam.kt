package com.cydelor.plutussdk.channel

import android.app.Activity
import android.view.ViewGroup

/**
 * Where and how to show a unit: the activity, the container (banner / native) and the native
 * style.
 */
class ShowParam @JvmOverloads constructor(
    val sceneId: String,
    val activity: Activity? = null,
    val container: ViewGroup? = null,
    val nativeConfig: NativeAdConfig? = null,
)
