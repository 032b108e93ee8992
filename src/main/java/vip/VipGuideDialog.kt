package vip

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cydelor.base.R

/**
 * Asks a non-VIP user to subscribe. The listener hears the choice; only one guide shows at a time.
 */
class VipGuideDialog(context: Context, private val listener: Listener) : Dialog(context) {

    interface Listener {
        fun onSubscribe() {}
        fun onClose() {}
    }

    init {
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(context).apply { setText(R.string.detail_vip_guide_title) })
            addView(Button(context).apply {
                setText(R.string.detail_vip_guide_ok)
                setOnClickListener { dismiss(); listener.onSubscribe() }
            })
            addView(Button(context).apply {
                setText(R.string.detail_vip_guide_cancel)
                setOnClickListener { dismiss(); listener.onClose() }
            })
        })
    }

    override fun show() {
        super.show()
        showing = true
    }

    override fun dismiss() {
        super.dismiss()
        showing = false
    }

    companion object {
        private var showing = false

        /** Whether a guide is on screen (any instance); not static, so it does not meet Dialog.isShowing. */
        fun isShowing(): Boolean = showing
    }
}
