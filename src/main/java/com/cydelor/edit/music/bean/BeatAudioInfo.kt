package com.cydelor.edit.music.bean

import com.calnonex.component.base.component.music.IAudioInfo

/** A picked music file: its name, path and duration (ms). */
class BeatAudioInfo : IAudioInfo {
    override var name: String? = null
    override var path: String? = null
    override var duration: Long = 0
}
