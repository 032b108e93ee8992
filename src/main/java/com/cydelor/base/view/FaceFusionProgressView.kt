/*
 * Custom ConstraintLayout that shows face fusion progress as an avatar, a progress value and a
 * tips text, each held in its own LiveData that the inflated data-binding layout reads. Callers
 * push values through the setters. The binding reacts to LiveData changes only after setOwner
 * gives it a lifecycle owner. The static binding helpers load the avatar as a circle with Glide
 * and replace the tips with the success string once progress reaches 100.
 */
package com.cydelor.base.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.cydelor.base.LayoutRes
import com.cydelor.base.StringRes
import com.cydelor.common.utils.LogUtil
import databinding.FaceFusionProgressBinding

open class FaceFusionProgressView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Assigned by setupBinding during init, so it is ready before any setter runs.
     */
    private lateinit var binding: FaceFusionProgressBinding

    private val successText by lazy {
        resources.getString(StringRes.face_fusion_success)
    }

    /**
     * Values set before setOwner are held by the LiveData and reach the layout once an owner is
     * attached.
     */
    private val progressLiveData = MutableLiveData<Int>()
    private val avatarLiveData = MutableLiveData<String>()
    private val tipsLiveData = MutableLiveData<String>()

    init {
        setupBinding()
    }

    private fun setupBinding() {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            LayoutRes.view_face_fusion_progress,
            this,
            true
        )
        elevation = 0f
        binding.progressData = progressLiveData
        binding.avatarData = avatarLiveData
        binding.tipsData = tipsLiveData
    }


    /**
     * 设置头像
     */
    fun setAvatar(avatar: String?) {
        LogUtil.log("FaceFusionProgressView", "dev::debug Avatar path=$avatar")
        // Null or empty paths are ignored, so the last avatar stays shown.
        if (!TextUtils.isEmpty(avatar)) {
            avatarLiveData.value = avatar
        }
    }

    fun setOwner(owner: LifecycleOwner) {
        binding.lifecycleOwner = owner
    }

    fun setProgress(progress: Int) {
        LogUtil.log("FaceFusionProgressView", "dev::debug progress $progress")
        // LiveData.setValue must be called on the main thread.
        progressLiveData.value = progress
    }

    /**
     * Writes the same tips LiveData as setTips.
     */
    fun setProgressMvTips(tip: String) {
        tipsLiveData.value = tip
    }

    fun setTips(tip: String) {
        tipsLiveData.value = tip
    }

    companion object {
        @JvmStatic
        fun loadAvatar(view: ImageView, url: String?) {
            // A null url leaves the ImageView unchanged.
            url?.let {
                Glide.with(view.context)
                    .load(it)
                    .circleCrop()
                    .into(view)
            }
        }

        @JvmStatic
        fun setTipsText(view: TextView, tips: String?, progress: Int) {
            // Any progress of 100 or more shows the success string instead of the tips; for
            // example, 99 shows the tips and 100 shows success.
            view.text = if (progress >= 100) view.context.resources.getString(StringRes.face_fusion_success) else tips
        }
    }
}
