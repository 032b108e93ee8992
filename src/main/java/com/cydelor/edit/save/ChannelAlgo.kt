/*
 * Chooses which share targets the save screen shows. registerChannels must run first. It records
 * the enabled installed package names and indexes the supplied ChannelItems by lowercase name, and
 * fetchShareChannel reads both. fetchShareChannel filters the fixed table by region, template type
 * and the tiktok flag, and fills a fixed number of slots with installed channels first, then
 * uninstalled ones. Each group is sorted by ascending priority, and the result is mapped back to
 * the registered ChannelItems.
 */
package com.cydelor.edit.save

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.collection.ArrayMap
import com.cydelor.base.CountryCodeManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.save.view.ChannelItem
import java.util.Locale

/**
 * Description Share Channel Algorithm
 *
 */
@SuppressLint("QueryPermissionsNeeded")
internal object ChannelAlgo {

    /**
     * The first number is the priority that both comparators sort by (lower comes first). A
     * channel counts as installed when any one of its package names is present.
     */
    private val shareChannels = listOf(
        ShareChannel(0, "whatsapp", listOf("com.whatsapp")),
        ShareChannel(2, "moj", listOf("in.mohalla.video")),
        ShareChannel(3, "sharechat", listOf("in.mohalla.sharechat")),
        ShareChannel(
            4, "tiktok",
            listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")
        ),
        ShareChannel(
            5, "shorts",
            listOf("com.google.android.youtube")
        ),
        ShareChannel(8, "twitter", listOf("com.twitter.android")),
        ShareChannel(9, "messenger", listOf("com.facebook.orca"))
    )

    private val channelMap = ArrayMap<String, ChannelItem>()

    /**
     * Holds the enabled package names from the last registerChannels call. It is empty before that
     * call, which makes every channel count as uninstalled.
     */
    private val installedPackages: MutableList<String> = ArrayList()

    private fun isInstalled(channel: ShareChannel): Boolean {
        val hasPackage = channel.packages.any { installedPackages.contains(it) }
        if (!hasPackage) {
            return false
        }
        if ("reels" == channel.name) {
            val shareIntent = Intent("com.facebook.reels.SHARE_TO_REEL")
            shareIntent.type = "video/mp4"
            val result =
                AppContextHolder.get().packageManager.resolveActivity(shareIntent, 0)
            return result != null
        }
        return true
    }

    private fun toChannelItems(channels: List<ShareChannel>): List<ChannelItem> {
        return channels.map {
            LogUtil.info("ChannelAlgorithm", "transform ${it.name.lowercase(Locale.ROOT)}")
            // Throws if no ChannelItem with this name was passed to registerChannels, so every
            // channel that can survive the filters needs a registered item.
            channelMap[it.name.lowercase(Locale.ROOT)]!!
        }
    }

    /**
     * Business requirements:
     * - India region: 6 items, other regions: 4 items
     * - Not display moj and sharechat outside India
     * - Not display tiktok when [noTiktok] is set
     * - Not display shorts and reels in non-video template
     */
    fun fetchShareChannel(
        context: Context,
        noTiktok: Boolean,
        video: Boolean
    ): List<ChannelItem> {
        // A null manager or null country code compares unequal, so the non-India count of 4
        // applies.
        val isIndia = "IN".equals(CountryCodeManager.getInstance(context)?.getCountryCode(), ignoreCase = true)
        val defChannelCount = if (isIndia) 6 else 4
        // filter channels
        var channels: List<ShareChannel> = shareChannels
        if (!video) {
            channels = channels.filter { it.name != "shorts" && it.name != "reels" }
        }
        if (!isIndia) {
            channels = channels.filter { it.name != "moj" && it.name != "sharechat" }
        }
        if (noTiktok) {
            // Remove tiktok share channel
            channels = channels.filter { it.name != "tiktok" }
        }
        // check installed channels
        val (installed, unInstalled) = channels.partition { isInstalled(it) }
        // sort
        val installedChannels = installed.sortedWith(InstalledChannelOrder())
        LogUtil.info(
            "ChannelAlgorithm",
            "Installed channel = ${installedChannels.joinToString { it.name }}"
        )
        // 安装数量够了则只需要排序
        if (installedChannels.size >= defChannelCount) {
            return toChannelItems(installedChannels.subList(0, defChannelCount))
        }
        // 否则就是补充
        val channelList = ArrayList<ShareChannel>()
        channelList.addAll(installedChannels)
        val unInstalledChannels = unInstalled.sortedWith(UninstalledChannelOrder())
        LogUtil.info(
            "ChannelAlgorithm",
            "unInstalled channel = ${unInstalledChannels.joinToString { it.name }}"
        )
        // Outside India, on a non-video template with noTiktok set, only whatsapp, twitter and
        // messenger pass the filters. If none is installed, remainCount is 4 against 3 fallbacks,
        // take returns all 3, and the result is shorter than defChannelCount.
        val remainCount = (defChannelCount - channelList.size).coerceAtLeast(0)
        if (remainCount > unInstalledChannels.size) {
            LogUtil.warning(
                "ChannelAlgorithm",
                "Insufficient fallback share channels. remainCount=$remainCount, unInstalledSize=${unInstalledChannels.size}"
            )
        }
        channelList.addAll(unInstalledChannels.take(remainCount))
        return toChannelItems(channelList)
    }

    fun registerChannels(channels: List<ChannelItem>) {
        // Cleared first, so each call replaces the previous snapshot instead of adding to it. A
        // disabled app is left out and so counts as not installed.
        installedPackages.clear()
        @Suppress("DEPRECATION")
        val packages =
            AppContextHolder.get().packageManager.getInstalledApplications(
                PackageManager.GET_META_DATA
            )
        for (packageInfo in packages) {
            if (packageInfo.enabled) {
                installedPackages.add(packageInfo.packageName)
            } else {
                LogUtil.info("ChannelAlgorithm", "package ${packageInfo.packageName} is disabled.")
            }
        }
        channelMap.clear()
        for (channel in channels) {
            // Keys are lowercased with Locale.ROOT to match the lookup in toChannelItems. A later
            // item with the same lowercased name overwrites an earlier one.
            channelMap[channel.name.lowercase(Locale.ROOT)] = channel
        }
    }

    private class InstalledChannelOrder : Comparator<ShareChannel> {
        override fun compare(o1: ShareChannel, o2: ShareChannel): Int {
            return compareValues(o1.priority, o2.priority)
        }
    }

    private class UninstalledChannelOrder : Comparator<ShareChannel> {
        override fun compare(o1: ShareChannel, o2: ShareChannel): Int {
            return compareValues(o1.priority, o2.priority)
        }
    }
}
