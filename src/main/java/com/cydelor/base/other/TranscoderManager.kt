package com.cydelor.base.other

/** Media transcodes started from the gallery, so a closing gallery can cancel them. */
object TranscoderManager {
    /** A running transcode. */
    fun interface Transcoder {
        fun cancel()
    }

    private val transcoders = mutableMapOf<Transcoder, String>()

    /** The running transcodes, each with the path it works on. */
    @JvmStatic
    fun getTranscoders(): MutableMap<Transcoder, String> = transcoders
}
