/*
 * Called on the IO dispatcher by runFinishSetupData. Unless dialogs are suppressed it marks the
 * update shown, may preload ad "40" and shows the gift box notice on the main thread;
 * Designer.getDesigners runs in every case.
 */
package com.cydelor.home.main

import ads.AdManager
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.DesignerBean.Designer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun onFinishSetupData(activity: HomeActivity) {
    if (!activity.dialogSuppressed) {
        activity.isUpdateShown = true
        // Preload ad "40" if it is not loaded yet.
        if (!AppSettings2.priceChanged(false)) {
            if (!AdManager.isAdLoaded("40")) {
                AdManager.loadAd("40", null)
            }
        }

        withContext(Dispatchers.Main) {
            activity.showGiftBoxNotice()
        }
    }

    Designer.getDesigners()
}
