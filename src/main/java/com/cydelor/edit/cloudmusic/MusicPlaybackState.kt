package com.cydelor.edit.cloudmusic

/** Whether the cloud music screen's preview is running, and which music it plays. */
object MusicPlaybackState {
    private var running = false
    private var music: String? = null

    @JvmStatic
    fun isRunning(): Boolean = running

    @JvmStatic
    fun setRunning(running: Boolean) {
        this.running = running
    }

    @JvmStatic
    fun currentMusic(): String? = music

    @JvmStatic
    fun setCurrentMusic(music: String?) {
        this.music = music
    }

    @JvmStatic
    fun clear() {
        running = false
        music = null
    }
}
