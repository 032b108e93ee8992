/*
 * Shows one image path full screen: showImage stores the path and shows the fragment, onCreateView
 * loads it with Glide into a black, fit-centred ImageView that dismisses on tap, and the path goes
 * through the saved state so a recreated dialog shows the same image.
 */
package com.cydelor.base.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide

/**
 * Full-screen preview of one photo of an AI editor's slot; a tap closes it.
 */
class ImagePreviewDialog : DialogFragment() {

    private var path: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // A path set by showImage before creation wins; only a recreated fragment, whose field
        // starts null, reads it back from the saved bundle.
        path = path ?: savedInstanceState?.getString(KEY_PATH)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(inflater.context).apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { dismissAllowingStateLoss() }
            Glide.with(this).load(path).into(this)
        }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PATH, path)
    }

    /** Shows [path]; a second call while the preview is up is ignored. */
    fun showImage(manager: FragmentManager, path: String) {
        // Returns when this instance is already added, or when the manager has saved its state,
        // since a show then would commit after onSaveInstanceState.
        if (isAdded || manager.isStateSaved) return
        this.path = path
        show(manager, TAG)
    }

    fun showPreview(manager: FragmentManager, path: String) = showImage(manager, path)

    private companion object {
        const val TAG = "ImagePreviewDialog"
        const val KEY_PATH = "path"
    }
}
