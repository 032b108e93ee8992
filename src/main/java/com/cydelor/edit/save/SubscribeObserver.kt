/*
 * Hides the save screen's ad container once the VIP bus reports true; false values are only
 * logged.
 */
package com.cydelor.edit.save

import android.view.View
import androidx.lifecycle.Observer
import com.cydelor.common.utils.LogUtil

internal class SubscribeObserver(val activity: CombineSaveResActivity, val adContainer: View) :
    Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        LogUtil.log(activity.tag, "Subscribe success $t.")
        if (t) {
            adContainer.visibility = View.INVISIBLE
        }
    }
}
