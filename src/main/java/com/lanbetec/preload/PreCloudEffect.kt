/*
 * Applies a cloud image effect to one local image. applyEffect either returns the original path at
 * once or queues a background task. That task uploads the decoded image, saves the returned bitmap
 * into a cache folder, then updates the item's path and passes the path and error code to the
 * callback.
 */
package com.lanbetec.preload

import android.content.Context
import android.os.SystemClock
import com.cydelor.base.constance.Const
import com.cydelor.base.executors.threadpool.FilterTaskLog
import com.cydelor.base.executors.threadpool.task.Task
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.ScreenUtils
import v9.CloudConfig
import v9.CloudRequests

class PreCloudEffect(val context: Context, val mImagePath: String) {

    private val styleCachePath = "algo/v1/pic/style"

    /**
     * Decoded lazily with the screen width and height as size arguments; the first read happens
     * inside the task's run.
     */
    protected val imageBitmap by lazy {
        BitmapUtils.decodeBitmap(mImagePath, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
    }

    private val preEffectCacheFolderPath by lazy {
        return@lazy Const.getPreCloudEffectCachePath(context)
    }

    fun applyEffect(itemData: ItemData, callBack: (PreCloudResult) -> Unit) {
        if (itemData.isOriginal()) {
            itemData.updatePath(mImagePath)
            callBack(PreCloudResult(mImagePath, null))
            return
        }

        // Sets the host on the shared CloudConfig instance before every non-original request.
        CloudConfig.getInstance().setHost(ALGO_AUTO_BASE_URL)

        // A non-original item must have an action type, because the !! throws otherwise.
        val actionType = itemData.getActionType()!!
        val (key, params, category) = itemData.getCloudParams(actionType)

        FilterTaskLog.execute(object : Task<PreCloudResult>("doFilter") {
            override fun run(): PreCloudResult {
                val path = preEffectCacheFolderPath
                val response = CloudRequests.requestEffect(
                    context,
                    imageBitmap,
                    key,
                    params,
                    "$VERSIONED_PATH_STYLE_NEW/${context.packageName}/$key"
                )!!

                var imgPath: String? = null
                // On success the bitmap is written as the uptime in milliseconds plus .jpg, for
                // example 84000.jpg. On failure the original image path is returned, so the item
                // falls back to the source image.
                if (response.isSuccess()) {
                    FileUtils.prepareFolder(path)
                    try {
                        val saveFile = BitmapUtils.saveBitmap(
                            response.getBitmap(),
                            "$path/${SystemClock.uptimeMillis()}.jpg"
                        )
                        imgPath = saveFile
                    } catch (e: Exception) {
                        // A failed save leaves the result path null
                    }
                } else {
                    imgPath = mImagePath
                }
                return PreCloudResult(imgPath, response.getErrorCode())
            }

            // Runs after run returns, and the item's path is updated before the caller is
            // notified.
            override fun onSuccess(result: PreCloudResult) {
                itemData.updatePath(result.getPath())
                callBack(result)
            }
        })
    }

    companion object {
        private const val ALGO_AUTO_BASE_URL = "https://algo.example"
        private const val VERSIONED_PATH_STYLE_NEW = "algo/v1/pic/styleNew"
    }
}
