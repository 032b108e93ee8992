/*
 * Builds the dialog's content in code: a centered message above two equal-width buttons on a
 * white, padded panel. The views are created with the dialog, so setCancelText, setConfirmText and
 * their positive/negative aliases work before onCreate. onCreate keeps any text already set and
 * only fills empty buttons with the platform Cancel and OK strings.
 */
package dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.BaseDialog

/**
 * A message with Cancel and Confirm buttons; each button dismisses the dialog and tells the
 * listener (onCancel / onConfirm).
 */
class ConfirmDialog(private val message: String, context: Context) : BaseDialog(context) {

    private val messageText = TextView(context)
    private val cancelButton = Button(context)
    private val confirmButton = Button(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px, used on all four sides.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        messageText.text = message
        messageText.gravity = Gravity.CENTER
        if (cancelButton.text.isNullOrEmpty()) cancelButton.setText(android.R.string.cancel)
        if (confirmButton.text.isNullOrEmpty()) confirmButton.setText(android.R.string.ok)
        // dismiss runs before the listener call. dialogListener may be null, in which case a click
        // only dismisses.
        cancelButton.setOnClickListener {
            dismiss()
            dialogListener?.onCancel()
        }
        confirmButton.setOnClickListener {
            dismiss()
            dialogListener?.onConfirm()
        }
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // Both buttons use width 0 with weight 1, which splits the row evenly.
            addView(cancelButton, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(confirmButton, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(Color.WHITE)
            addView(messageText)
            addView(buttons)
        })
    }

    /**
     * Text set before onCreate survives, because onCreate only replaces empty button text.
     */
    fun setCancelText(text: String) {
        cancelButton.text = text
    }

    fun setConfirmText(text: String) {
        confirmButton.text = text
    }

    /** The AI editors' listener: onPositive for Confirm, onNegative for Cancel, onDismiss on dismiss. */
    fun setListener(listener: AdDialog.AdDialogListener) = setListener(object : Listener {
        override fun onConfirm() = listener.onPositive()
        override fun onCancel() = listener.onNegative()
        override fun onDismiss() = listener.onDismiss()
    })

    fun setPositiveText(text: String) = setConfirmText(text)

    fun setNegativeText(text: String) = setCancelText(text)
}
