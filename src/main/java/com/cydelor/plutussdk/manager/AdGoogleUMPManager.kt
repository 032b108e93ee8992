/*
 * Runs the Google User Messaging Platform consent flow for AdMob ads. initAdmobAppId must resolve
 * an app id before showUMP will do anything. showUMP starts one consent info update; on success
 * the form is loaded if available, stored, and the success lambda posts showConsentFormIfNeeded
 * through adContext.launch; every failure goes to the error lambda instead. umpRequested, umpDone
 * and formHandled are never reset, so the request and the form decision each happen at most once
 * per instance.
 */
package com.cydelor.plutussdk.manager

import android.app.Activity
import android.content.pm.PackageManager
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.config.AdAppIdBean

class AdGoogleUMPManager(context: AdContext) {
    private val adContext: AdContext
    private val consentInformation: ConsentInformation

    private var admobAppId: String
    private var umpRequested = false
    /**
     * Set by both the success and error lambdas given to requestConsentInfoUpdate, and read by
     * later showUMP calls to decide whether to go straight to the form.
     */
    @Volatile
    private var umpDone = false
    private var consentForm: ConsentForm? = null
    private var formHandled = false   // 防止重复弹窗

    init {
        this.adContext = context
        this.admobAppId = ""
        this.consentInformation = UserMessagingPlatform
            .getConsentInformation(adContext.ctx)
    }

    private fun hasAdmobAppId(): Boolean {
        return admobAppId != ""
    }

     fun initAdmobAppId(appInfo: AdAppInfo) {
        // An id already resolved is kept, so repeated calls leave it unchanged.
        if (hasAdmobAppId()) {
            LogUtil.e(TAG, "[UMP] admobAppKeyId is exist: $admobAppId")
            return
        }
        // Only the first entry whose channelType matches Admob is taken; if none matches, the
        // value stays empty.
        for (appIdBean: AdAppIdBean in appInfo.appIds) {
            if (appIdBean.channelType == AdChannelType.Admob.value) {
                admobAppId = appIdBean.appId
                LogUtil.d(TAG, "[UMP] find admobAppKeyId: $admobAppId")
                break
            }
        }
         // the manifest's AdMob application id replaces the configured one
         val info = adContext.ctx.packageManager.getApplicationInfo(adContext.ctx.packageName, PackageManager.GET_META_DATA);
         val appId = info.metaData.getString("com.google.android.gms.ads.APPLICATION_ID")
         // The manifest value overwrites the configured one, so with no manifest entry admobAppId
         // ends up empty and showUMP returns at its first check.
         admobAppId = appId ?: ""
    }

    fun showUMP(activity: Activity) {
        if (!hasAdmobAppId()) {
            LogUtil.e(TAG, "[UMP] show error, no admobAppKeyId")
            return
        }

        // Once the request has finished, even after an error, later calls go straight to the form
        // step, which formHandled turns into a no-op after its first run.
        if (umpRequested && umpDone) {
            showConsentFormIfNeeded(activity)
            return
        }

        // Requested but not yet done means a request is in flight, so the call does nothing.
        if (!umpRequested) {
            umpRequested = true

            requestConsentInfoUpdate(
                activity,
                {
                    umpDone = true
                    // Showing is skipped if the activity is finishing or destroyed by the time the
                    // launched block runs; formHandled is then still false, so a later showUMP
                    // call can show it.
                    adContext.launch {
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            showConsentFormIfNeeded(activity)
                        }
                    }
                },
                { code, msg ->
                    umpDone = true
                    LogUtil.e(TAG, "[UMP] show error, code:$code, msg:$msg")
                }
            )
        }
    }

    private fun showConsentFormIfNeeded(activity: Activity) {
        if (formHandled) return
        formHandled = true

        // Only REQUIRED leads to showing; OBTAINED and any other status are just logged.
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            LogUtil.e(TAG, "[UMP] consentForm status is REQUIRED, need show")
            // consentForm is null when loading failed or never ran, and the safe call then shows
            // nothing.
            consentForm?.show(activity) { e ->
                onConsentFormDismissed(e)
            }
        } else if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            LogUtil.e(TAG, "[UMP] consentForm status is OBTAINED, no need show")
        } else {
            LogUtil.e(TAG, "[UMP] consentForm show error, status: ${consentInformation.consentStatus}")
        }
    }

    private fun onConsentFormDismissed(e: FormError?) {
        LogUtil.d(TAG, "[UMP] consentForm show finish status: ${consentInformation.consentStatus}, err:$e")
        // Dismissal only logs; nothing else reacts to the final status.
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            LogUtil.e(TAG, "[UMP] dismissed, $e")
        }
    }

    private fun requestConsentInfoUpdate(
        activity: Activity,
        success: () -> Unit,
        error: (Int, String) -> Unit
    ) {
        if (!hasAdmobAppId()) return

        val params = ConsentRequestParameters.Builder()
            .setAdMobAppId(admobAppId)
            .setTagForUnderAgeOfConsent(false)
            .build()

        LogUtil.d(TAG, "[UMP] start requestConsentInfoUpdate")
        consentInformation.requestConsentInfoUpdate(activity, params,
            { onConsentInfoUpdated(error, success) },
            { e -> onConsentInfoUpdateFailed(error, e) })
    }

    private fun onConsentInfoUpdated(
        error: (Int, String) -> Unit,
        success: () -> Unit
    ) {
        LogUtil.d(TAG, "[UMP] success requestConsentInfoUpdate, isConsentFormAvailable: ${consentInformation.isConsentFormAvailable}")
        // Without an available form the flow ends through the error lambda with code -1, so
        // umpDone is set but no form is shown.
        if (consentInformation.isConsentFormAvailable) {
            UserMessagingPlatform.loadConsentForm(
                adContext.ctx,
                { form -> onConsentFormLoaded(success, form) },
                { e -> onConsentFormLoadFailed(error, e) }
            )
        } else
            error(-1, "consentForm is not Available")
    }

    private fun onConsentFormLoaded(
        success: () -> Unit,
        form: ConsentForm
    ) {
        LogUtil.d(TAG, "[UMP] success loadConsentForm")
        // Storing the form before calling success is what lets showConsentFormIfNeeded find it.
        consentForm = form
        success()
    }

    private fun onConsentFormLoadFailed(
        error: (Int, String) -> Unit,
        e: FormError
    ) {
        LogUtil.d(TAG, "[UMP] error loadConsentForm")
        // The FormError's code and message are passed on unchanged, as in
        // onConsentInfoUpdateFailed.
        error(e.errorCode, e.message)
    }

    private fun onConsentInfoUpdateFailed(
        error: (Int, String) -> Unit,
        e: FormError
    ) {
        LogUtil.e(TAG, "[UMP] error requestConsentInfoUpdate")
        error(e.errorCode, e.message)
    }

    companion object {
        private const val TAG = "[Plutus]AdGoogleUMPManager"
    }
}
