package com.cydelor.edit.music.bean

import com.cydelor.base.constance.Const

/** One row of the music source list: where the music comes from and its path. */
class BeatMusicItem(var source: String? = null, var path: String? = null, var name: String? = null) {

    fun displayName(): String? = name ?: source

    companion object {
        /** The fixed source rows; their paths name the source. */
        @JvmField
        val libraryItem = BeatMusicItem(Const.MUSIC_LIBRARY, "music_library")
        private val localItem = BeatMusicItem(Const.MUSIC_LOCAL, "music_local")
        private val extractedItem = BeatMusicItem(Const.MUSIC_EXTRACT, "music_extracted")
        private val noneItem = BeatMusicItem(Const.MUSIC_NONE, "music_none")

        @JvmStatic
        fun localItem(): BeatMusicItem = localItem

        @JvmStatic
        fun extractedItem(): BeatMusicItem = extractedItem

        @JvmStatic
        fun noneItem(): BeatMusicItem = noneItem
    }
}
