package com.cydelor.base.view.banner

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.cydelor.base.R
import com.cydelor.base.bean.TemplateGroup

/** A home banner's detail image as a dialog; [showDialog]'s callback runs once it is closed. */
class BannerDialog : DialogFragment() {
    private var onClosed: Runnable? = null

    companion object {
        private const val KEY_GROUP = "banner_group"

        @JvmStatic
        fun newInstance(group: TemplateGroup) = BannerDialog().apply {
            arguments = Bundle().apply { putParcelable(KEY_GROUP, group) }
        }
    }

    fun showDialog(manager: FragmentManager, callback: Runnable?) {
        onClosed = callback
        show(manager, "BannerDialog")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val image = ImageView(requireContext()).apply { adjustViewBounds = true }
        @Suppress("DEPRECATION")
        val group = arguments?.getParcelable<TemplateGroup>(KEY_GROUP)
        Glide.with(this).load(group?.detailImgUrl).into(image)
        image.setOnClickListener { dismiss() }
        return Dialog(requireContext(), R.style.DialogTheme).apply { setContentView(image) }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        onClosed?.run()
        onClosed = null
    }
}
