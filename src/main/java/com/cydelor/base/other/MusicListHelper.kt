package com.cydelor.base.other

import android.content.Context
import com.cydelor.base.bean.MusicCateBean
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.AssetUtils
import com.google.gson.reflect.TypeToken
import json.JsonUtil
import java.io.File

/**
 * The cloud music list's local side: each bean's package unpacks into its own folder under
 * files/cloud_music (rootPath), which holds one music file named like the folder.
 */
object MusicListHelper {
    private const val DEFAULT_LIST_ASSET = "music/default_music.json"

    private fun musicDir(context: Context): File = File(context.filesDir, "cloud_music")

    /** The music shipped in assets that the server list does not already hold. */
    @JvmStatic
    fun getDefaultMusicList(svrList: List<MusicCateBean>?): MutableList<MusicCateBean?> {
        val text = AssetUtils.readAsset(AppContextHolder.getContext(), DEFAULT_LIST_ASSET)
        if (text.isNullOrEmpty()) return ArrayList()
        val list: List<MusicCateBean> = JsonUtil.fromJson(text, object : TypeToken<List<MusicCateBean>>() {}.type)
        val ids = svrList.orEmpty().map { it.id }.toSet()
        return list.filter { it.id !in ids }.toMutableList()
    }

    /** Points each bean's rootPath at its local folder when [local] is set. */
    @JvmStatic
    fun updateMusicState(list: List<MusicCateBean?>, local: Boolean) {
        if (!local) return
        val dir = musicDir(AppContextHolder.getContext())
        for (bean in list) {
            if (bean == null) continue
            val name = AssetUtils.getFileName(bean.packageUrl ?: bean.id).substringBefore('.')
            bean.rootPath = File(dir, name).path
        }
    }

    /** The music file inside a bean's folder. */
    @JvmStatic
    fun getMusicPath(bean: MusicCateBean): String =
        bean.rootPath + File.separator + AssetUtils.getFileName(bean.rootPath)

    /** Deletes the unpacked music of cached beans that the new list no longer holds. */
    @JvmStatic
    fun saveMusicCache(context: Context, cachedBeans: List<MusicCateBean?>, newList: List<MusicCateBean?>) {
        val ids = newList.mapNotNull { it?.id }.toSet()
        cachedBeans.filter { it != null && it.id !in ids && !it.rootPath.isNullOrEmpty() }
            .forEach { AssetUtils.deleteFile(it!!.rootPath) }
    }
}
