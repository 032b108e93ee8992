package com.cydelor.base.view

import android.app.Dialog
import android.content.Context
import com.cydelor.base.R

/** A plain dialog whose content the caller sets (a tip with close and retry). */
class TipDialog(context: Context) : Dialog(context, R.style.DialogTheme)
