/*
 * The style and the status view are created lazily from the intent. onCreate needs a style and at
 * least one photo path, and it uses only the first path. It creates one task on the shared AIGC
 * client and starts it. From then on the single listener drives the page: progress rewrites the
 * status, export opens the result page with the file, and an error shows a toast. Both export and
 * error end this activity. The task is kept only so that onDestroy can release it.
 */
package com.lanbetec.facefusion

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.base.AiTaskParams
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.base.AppSettings
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.MagicAiTemplate
import com.cydelor.base.constance.Const
import com.cydelor.base.util.CryptoUtil
import com.cydelor.base.view.aiface.AiFaceClientManager
import com.cydelor.common.utils.ToastUtils
import gallery.R
import listener.AiTaskListener
import tasklevel.TaskLevelProvider

/**
 * AIGC face page ("/gallery/faceaigc"): runs the AIGC style task of the style handed in as
 * [Const.ARG_FACEAIGC_PARAMS] (its style ids) on the photo handed in as "intent_photo_path",
 * showing its progress, and opens the result ("/gallery/aigcroopresult"); a failure says so and
 * leaves; back cancels the task.
 */
class FaceAigcActivity : BaseEditActivity() {
    private val style by lazy { intent.getParcelableExtra<MagicAiTemplate>(Const.ARG_FACEAIGC_PARAMS) }
    private val status by lazy { TextView(this).apply { gravity = Gravity.CENTER } }
    private var task: BaseAiTask? = null

    private val listener = object : AiTaskListener {
        override fun onProgress(progress: Float) {
            // Progress is a fraction, so 0.42 shows as 42%. toInt truncates, so 0.999 shows as
            // 99%.
            status.text = "${style?.getDisplayName()} ${(progress * 100).toInt()}%"
        }

        override fun onExportComplete(path: String?) {
            ArouterHelper.getInstance().build("/gallery/aigcroopresult")
                .withString(Const.FUSION_RESOURCE_PATH, path)
                .withBoolean(Const.ARG_FROM_FACEAIGC_RESULT, true)
                .navigation(this@FaceAigcActivity)
            // Finishing after navigating puts the result page in this page's place, so back from
            // the result never returns to a finished task.
            finish()
        }

        override fun onError(code: Int, msg: String?) {
            ToastUtils.showToast(this@FaceAigcActivity, R.string.str_ai_ref_generate_failed)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val style = style
        val photo = intent.getStringArrayListExtra(Const.INTENT_PHOTO_PATH)?.firstOrNull()
        // A missing style, a missing list or an empty list closes the page before any view is set
        // or any task is created.
        if (style == null || photo == null) return finish()
        status.text = style.getDisplayName()
        setContentView(status)
        // The client manager is set up before aigcClient() is asked for a task.
        AiFaceClientManager.init(this)
        // The ids are turned into strings once and used two ways: style ids [3, 7] give modelId
        // "3,7" and modelIds ["3", "7"].
        val ids = style.styleIdList.map { it.toString() }.toMutableList()
        task = AiFaceClientManager.aigcClient().createTask(AiTaskParams().apply {
            modelId = ids.joinToString(",")
            modelIds = ids
            // A missing user id is sent as an empty string.
            userId = AppSettings.getInstance().getUserId() ?: ""
            userSign = CryptoUtil().getDec("OLI6LfURr24=")
            saveDir = Const.getSaveDir(this@FaceAigcActivity, true)
            level = TaskLevelProvider.currentLevel()
        }).apply {
            // The listener is attached before start, so callbacks raised from start already reach
            // it.
            addListener(listener)
            start(AiTaskInput().apply { inputs = listOf(photo); modelIds = ids })
        }
    }

    override fun onDestroy() {
        // This covers finishing after a result and leaving with back alike; task is still null
        // when onCreate returned early.
        task?.release()
        super.onDestroy()
    }

    override fun getRoutePath(): String = "/gallery/faceaigc"
}
