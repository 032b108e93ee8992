package com.cydelor.base.view

import android.app.Dialog
import android.content.Context
import com.cydelor.base.R

/**
 * A plain dialog in the app's DialogTheme (no title, transparent window); the caller sets the
 * content view.
 */
open class CommonDialog(context: Context) : Dialog(context, R.style.DialogTheme)
