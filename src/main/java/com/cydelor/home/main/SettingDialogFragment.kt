/*
 * Non-cancelable dialog with two buttons: one runs the registered callback and then closes, and
 * the other only closes. The callback lives only in this instance field. If setCallBackToSetting
 * was never called, the settings button simply dismisses.
 */
package com.cydelor.home.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cydelor.home.DialogStyles
import com.cydelor.home.GuideIds
import com.cydelor.home.HomeLayout

class SettingDialogFragment : DialogFragment() {

    private var callBackToSetting: ((Unit?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, DialogStyles.settingDialog)
        // Back presses and outside taps do not close the dialog; only the two buttons do.
        isCancelable = false
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            HomeLayout.settingDialog,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(GuideIds.toSetting).setOnClickListener {
            // The callback runs before dismissal; dismissAllowingStateLoss avoids the exception
            // that dismiss throws once state has been saved.
            callBackToSetting?.invoke(null)
            dismissAllowingStateLoss()
        }

        view.findViewById<View>(GuideIds.close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    fun setCallBackToSetting(callBackToSetting: (Unit?) -> Unit) {
        this.callBackToSetting = callBackToSetting
    }
}
