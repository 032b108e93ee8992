/*
 * Runs the compress step of an image-to-video task and then either uploads files or creates the
 * video task directly. Each source path is compressed, or a cached compressed copy under 12 hours
 * old is reused, and the reporter may then swap in its own results. Each resulting file is then
 * looked up in an upload-URL cache keyed by its content hash. If any file lacks a fresh URL, the
 * uncached files are sent through the service's uploadFiles call. Otherwise the cached URLs go
 * straight to createAiVideoUnifiedTask. The task's status, listener and reporter are updated at
 * each phase change.
 */
package com.cydelor.ai.image2video

import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.util.FileValidator
import com.cydelor.common.utils.LogUtil
import helper.CacheHelper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MultipartBody

internal object StarAiVideoUnify {
    suspend fun runStarAiVideoUnify(
        task: Image2VideoTask,
        originPaths: List<String>,
        compressPaths: CopyOnWriteArrayList<String>,
        type: P2Type,
        firstOption: String,
        secondOption: String,
        thirdOption: String,
        fourthOption: String,
        width: Int,
        height: Int,
        maxSize: Long
    ) {
        val uploadFiles = ArrayList<Pair<String, String>>()
        // The loop reads compressPaths[i] beside originPaths[i], so the two lists line up only if
        // compressPaths is empty on entry.
        compressPaths.addAll(originPaths)
        Image2VideoTask.setStatus(task, BaseAiTask.STATE_COMPRESS)
        val taskStateListener = task.taskStateListener
        if (taskStateListener != null) {
            taskStateListener.invoke(task.status, task)
        }
        val reporter = Image2VideoTask.reporter(task)
        if (reporter != null) {
            reporter.onCompressStart()
        }
        // Stops here if the task is already failed after the listener and reporter have been
        // notified.
        if (task.status == BaseAiTask.STATE_FAILED) {
            return
        }
        // Visits indices 0 through last inclusive by breaking before the increment on the final
        // index; an empty list skips the loop entirely.
        var first = 0
        val last = compressPaths.size - 1
        if (!(last < 0)) {
            while (true) {
                val compressFile = File(compressPaths[first])
                // Entries that are not regular files are left unchanged and later pass through as
                // their own upload result.
                if (!compressFile.isFile) {
                    if (first == last) {
                        break
                    }
                    first++
                } else {
                    // A single invalid file fails the whole task and leaves the remaining entries
                    // unprocessed.
                    if (!FileValidator.isValid(compressFile)) {
                        Image2VideoTask.failTask(task, AiErrorCode.FILE_NOT_EXIST, "file does not exist!")
                        return
                    }
                    val appContext = Image2VideoTask.appContext(task)
                    val cacheCompressData = CacheHelper.getCache(appContext, CacheHelper.md5(originPaths[first]), BaseModel.CacheCompressData::class.java)
                    if (cacheCompressData != null) {
                        LogUtil.d("Image2VideoTask", " compress has cache:" + cacheCompressData.path + ",md5:" + CacheHelper.md5(originPaths[first]))
                        if (File(cacheCompressData.path).exists()) {
                            LogUtil.d("Image2VideoTask", " compress file is exists：" + cacheCompressData.path)
                        } else {
                            LogUtil.d("Image2VideoTask", " compress file not found：" + cacheCompressData.path)
                        }
                    } else {
                        LogUtil.d("Image2VideoTask", " compress no cache:,md5:" + CacheHelper.md5(originPaths[first]))
                    }
                    // A cached copy is reused only if it exists, is younger than 43,200,000 ms (12
                    // hours), has a non-empty path and that file still exists. For example, an
                    // entry saved 13 hours ago forces recompression.
                    if (cacheCompressData == null || System.currentTimeMillis() - cacheCompressData.t >= 43200000L || TextUtils.isEmpty(cacheCompressData.path) || !File(cacheCompressData.path).exists()) {
                        // The stale entry is removed before a new one is written under the same
                        // key.
                        if (cacheCompressData != null) {
                            LogUtil.d("Image2VideoTask", "expire,delete compress file")
                            CacheHelper.removeCache(Image2VideoTask.appContext(task), CacheHelper.md5(originPaths[first]))
                        }
                        val appContext2 = Image2VideoTask.appContext(task)
                        val file = File(compressPaths[first])
                        val compressOptions = AiVideoUnifyCompressOptions(width, height, maxSize)
                        val compressedImage = Compressor.compress(appContext2, file) { compressOptions(this) }
                        compressPaths[first] = compressedImage.absolutePath
                        // The key is the md5 of the origin path, the same key looked up above, so
                        // the next run with this source finds this compressed copy.
                        val md5CompressedPath = CacheHelper.md5(originPaths[first])
                        val appContext3 = Image2VideoTask.appContext(task)
                        val param = BaseModel.CacheCompressData(compressedImage.absolutePath, md5CompressedPath, System.currentTimeMillis())
                        CacheHelper.putCache(appContext3, md5CompressedPath, param)
                        LogUtil.d("Image2VideoTask", " compress add image path:" + compressedImage.absolutePath + ",md5:" + md5CompressedPath)
                    } else {
                        LogUtil.d("Image2VideoTask", "find compress image")
                        compressPaths[first] = cacheCompressData.path
                    }
                    if (first == last) {
                        break
                    }
                    first++
                }
            }
        }
        if (task.status == BaseAiTask.STATE_FAILED) {
            return
        }
        val resultReporter = Image2VideoTask.reporter(task)
        // The reporter may return replacement paths indexed like compressPaths. Only non-empty
        // entries naming an existing file replace the path at that index.
        val compressBoolList = if (resultReporter == null) null else resultReporter.onCompressFinish(compressPaths.toList())
        if (compressBoolList != null) {
            var index = 0
            val length = compressBoolList.size
            while (index < length) {
                if (!TextUtils.isEmpty(compressBoolList[index])) {
                    val resultFile = File(compressBoolList[index])
                    if (resultFile.exists()) {
                        compressPaths[index] = resultFile.absolutePath
                    }
                }
                index++
            }
        }
        // Adds exactly one pair per path, in order, so uploadResults stays aligned with
        // compressPaths.
        for (path in compressPaths) {
            val pathFile = File(path)
            if (!pathFile.isFile) {
                val key = CacheHelper.md5(path)
                Image2VideoTask.uploadResults(task).add(Pair(key, path))
            } else {
                // Keying by the file's content md5 plus "_fusion" lets identical images at
                // different paths share one uploaded URL.
                val key2 = CacheHelper.fileMd5(pathFile) + "_fusion"
                val fileCache = CacheHelper.getCache(Image2VideoTask.appContext(task), key2, BaseModel.CacheData::class.java)
                // A cached URL is used only if it is non-empty and younger than 12 hours.
                // Otherwise the file is queued for upload with an empty placeholder URL. With
                // three files where only the second is cached, uploadResults becomes (k1,""),
                // (k2,url), (k3,"") and uploadFiles becomes (k1,p1), (k3,p3).
                if (fileCache == null || System.currentTimeMillis() - fileCache.t >= 43200000L || TextUtils.isEmpty(fileCache.url)) {
                    if (fileCache != null) {
                        CacheHelper.removeCache(Image2VideoTask.appContext(task), key2)
                    }
                    uploadFiles.add(Pair(key2, path))
                    Image2VideoTask.uploadResults(task).add(Pair(key2, ""))
                } else {
                    Image2VideoTask.uploadResults(task).add(Pair(key2, fileCache.url))
                }
            }
        }
        task.currentTypeProp = null
        Image2VideoTask.maskFiles(task).clear()
        if (uploadFiles.size > 0) {
            val reqUploadFileBody = ArrayList<MultipartBody.Part>()
            // In each pair the first element is the cache key and the second is the local file
            // path.
            for ((propName, url) in uploadFiles) {
                try {
                    val multiPartFile = CacheHelper.createFilePart(url, "files", propName)
                    reqUploadFileBody.add(multiPartFile)
                } catch (e: NullPointerException) {
                    // files that cannot be turned into a part are skipped
                }
            }
            // If every queued file failed to become a part, there is nothing to send and the task
            // fails with INTERNAL_ERROR.
            if (reqUploadFileBody.isEmpty()) {
                Log.e("Image2VideoTask", "Image2VideoTask::Error! fun->requestAIGC params error, finish")
                Image2VideoTask.failTask(task, AiErrorCode.INTERNAL_ERROR, "internal error!")
                return
            }
            // On this branch the function ends after handing the parts to uploadFiles and never
            // calls createAiVideoUnifiedTask here.
            Image2VideoTask.setStatus(task, BaseAiTask.STATE_UPLOAD)
            val uploadListener = task.taskStateListener
            if (uploadListener != null) {
                uploadListener.invoke(task.status, task)
            }
            val uploadReporter = Image2VideoTask.reporter(task)
            if (uploadReporter != null) {
                uploadReporter.onUploadStart(originPaths, compressPaths.toList())
            }
            val eventReporter = Image2VideoTask.reporter(task)
            if (eventReporter != null) {
                eventReporter.onEvent("AIface_loadingPage_upload")
            }
            Image2VideoTask.service(task).uploadFiles(Image2VideoTask.appContext(task), task.userId, task.signKey, reqUploadFileBody)
        } else {
            // Every file already had a fresh cached URL or was passed through, so the upload phase
            // is skipped.
            Image2VideoTask.setStatus(task, BaseAiTask.STATE_CREATE)
            val createListener = task.taskStateListener
            if (createListener != null) {
                createListener.invoke(task.status, task)
            }
            // These are the cached URLs or pass-through paths, in compressPaths order.
            val uploadSignePaths = Image2VideoTask.uploadResults(task).map { it.second }
            val skipReporter = Image2VideoTask.reporter(task)
            if (skipReporter != null) {
                skipReporter.onUploadSkipped(originPaths, compressPaths.toList(), uploadSignePaths)
            }
            val maskUrl = Image2VideoTask.maskFiles(task).map { it.second }.getOrNull(0)
            LogUtil.d("Image2VideoTask", "mask used to create task directly= " + maskUrl)
            if (!TextUtils.isEmpty(maskUrl)) {
                task.extraParams.put("maskUrl", maskUrl!!)
            }
            // Only P2Type.AiVideoUnify creates a task. Any other type ends this branch without a
            // service call.
            when (type) {
                P2Type.AiVideoUnify -> {
                    Image2VideoTask.service(task).createAiVideoUnifiedTask(
                        Image2VideoTask.appContext(task),
                        task.userId,
                        task.signKey,
                        task.level,
                        task.deviceToken,
                        uploadSignePaths,
                        firstOption,
                        secondOption,
                        thirdOption,
                        fourthOption,
                        task.ifTest,
                        task.extraParams,
                        Image2VideoTask.requestParams(task)
                    )
                }
                else -> {
                }
            }
        }
    }
}
