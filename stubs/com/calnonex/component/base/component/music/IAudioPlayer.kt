// Stand-in for the template engine's music component (com.calnonex.component, not rebuilt): the preview player.
package com.calnonex.component.base.component.music

import android.content.Context

interface IAudioPlayer {
    fun play(context: Context, path: String?)

    fun onPause()

    fun onResume()

    fun onDestroy()

    fun isPlaying(): Boolean
}
