// Stand-in for the template engine's music component (com.calnonex.component, not rebuilt): device music and its player.
package com.calnonex.component.base.component.music

import android.app.Activity

interface IMusicComponent {
    fun getAudioPlayer(): IAudioPlayer

    fun setMusicLoadCallback(callback: IMusicLoadCallback?)

    /** Lists the device's music (MediaStore) off the main thread and reports to the callback on it. */
    fun queryMusicList(activity: Activity)
}
