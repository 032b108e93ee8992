/*
 * Tracks each template package's load state in a concurrent map keyed by package name, which is
 * the item's fileName or, when that is null or empty, its resId as text. checkResource looks at
 * the unpacked directory on disk; loadResource downloads the zip, unpacks it into
 * files/template/<name> and writes the outcome into both the TemplateItem and the state map.
 */
package com.cydelor.base.manager

import android.content.Context
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.ResourceState
import com.cydelor.common.utils.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream

/**
 * Load state of the template packages, keyed by file name, and their download: a package is
 * fetched as a zip through ServerRequestManager and unpacked into files/template/<name>; the
 * template's layerPath then points there and isTemplateExist is set.
 */
class ResourceStateManager private constructor() {
    private val states = ConcurrentHashMap<String, ResourceState>()

    /**
     * A name never recorded reads as NOT_LOADED.
     */
    fun getResourceLoadState(fileName: String): ResourceState = states[fileName] ?: ResourceState.NOT_LOADED

    fun setResourceLoadState(fileName: String, state: ResourceState) {
        states[fileName] = state
    }

    /** Directory a template's package is unpacked into. */
    private fun getTemplateDir(context: Context, item: TemplateItem): File =
        File(File(context.filesDir, TEMPLATE_DIR), packageName(item))

    /**
     * Marks whether the template's package is already on disk (layerPath, isTemplateExist), then
     * runs [block].
     */
    fun checkResource(item: TemplateItem, context: Context, block: () -> Unit) {
        val dir = getTemplateDir(context, item)
        // A directory that exists but is empty counts as missing.
        val exists = dir.isDirectory && (dir.list()?.isNotEmpty() == true)
        item.isTemplateExist = exists
        // layerPath is set even when the package is absent, pointing where it would be unpacked.
        item.layerPath = dir.absolutePath
        // Only a positive check writes a state; a missing package keeps whatever state was
        // recorded before.
        if (exists) states[packageName(item)] = ResourceState.LOAD_SUCCESS
        block()
    }

    /** Downloads and unpacks the template's package unless it is loading or loaded already. */
    fun loadResource(item: TemplateItem, context: Context) {
        val name = packageName(item)
        val url = item.packageUrl
        // With no URL there is nothing to fetch, so the state goes straight to LOAD_FAILED.
        if (url.isNullOrEmpty()) {
            setResourceLoadState(name, ResourceState.LOAD_FAILED)
            return
        }
        val dir = getTemplateDir(context, item)
        ServerRequestManager.getInstance().downloadResourceZip(
            context, name, url,
            failBlock = { fileName, state, msg ->
                LogUtil.d(TAG, "load $fileName failed: $msg")
                setResourceLoadState(fileName, state)
            },
            successBlock = { resp ->
                val ok = try {
                    // A missing body yields false, the same as a failed unpack.
                    resp.body()?.byteStream()?.use { unzip(it, dir) } ?: false
                } catch (e: IOException) {
                    LogUtil.e(TAG, "unzip $name failed", e)
                    false
                }
                if (ok) {
                    item.layerPath = dir.absolutePath
                    item.isTemplateExist = true
                    setResourceLoadState(name, ResourceState.LOAD_SUCCESS)
                } else {
                    // A failed unpack wipes the partly filled directory so checkResource does not
                    // later take it as a present package.
                    dir.deleteRecursively()
                    setResourceLoadState(name, ResourceState.LOAD_FAILED)
                }
            }
        )
    }

    private fun unzip(input: java.io.InputStream, dir: File): Boolean {
        // Old contents are removed first so files of an earlier download cannot linger beside the
        // new ones.
        dir.deleteRecursively()
        dir.mkdirs()
        val rootPath = dir.canonicalPath + File.separator
        var count = 0
        ZipInputStream(input).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(dir, entry.name)
                // An entry whose canonical path leaves dir, such as "../x", stops the unpack with
                // false; the caller then deletes dir and marks the package LOAD_FAILED.
                if (!target.canonicalPath.startsWith(rootPath)) return false
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    FileOutputStream(target).use { zip.copyTo(it) }
                    count++
                }
                entry = zip.nextEntry
            }
        }
        // A zip holding only directories counts as a failure.
        return count > 0
    }

    /**
     * Example: fileName "" and resId 42 give "42".
     */
    private fun packageName(item: TemplateItem): String =
        item.fileName?.takeIf { it.isNotEmpty() } ?: item.resId.toString()

    companion object {
        private const val TAG = "ResourceStateManager"
        const val TEMPLATE_DIR = "template"
        private val instance = ResourceStateManager()

        @JvmStatic
        fun getInstance(): ResourceStateManager = instance
    }
}
