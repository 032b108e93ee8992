/*
 * A Dialog subclass with a protected no-argument constructor; dismiss throws.
 */
package com.cydelor.base.dialog

import android.app.Dialog

class PlaceholderDialog protected constructor(): Dialog(null) {

    override fun dismiss() {
        throw NullPointerException()
    }
}
