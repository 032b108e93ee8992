package com.cydelor.edit.save.view

import java.util.Locale

/** A share button: the channel's name (as ChannelAlgo knows it) and the app that receives the share. */
class ChannelItem(val name: String, val packageName: String?) {
    val label: String
        get() = name.replaceFirstChar { it.titlecase(Locale.ROOT) }

    companion object {
        /** Every channel the share page knows, one per name ChannelAlgo lists. */
        @JvmStatic
        fun all(): List<ChannelItem> = listOf(
            ChannelItem("whatsapp", "com.whatsapp"),
            ChannelItem("moj", "in.mohalla.video"),
            ChannelItem("sharechat", "in.mohalla.sharechat"),
            ChannelItem("tiktok", "com.zhiliaoapp.musically"),
            ChannelItem("shorts", "com.google.android.youtube"),
            ChannelItem("twitter", "com.twitter.android"),
            ChannelItem("messenger", "com.facebook.orca")
        )

        /** The system share sheet, offered after the channels. */
        @JvmStatic
        val more = ChannelItem("more", null)
    }
}
