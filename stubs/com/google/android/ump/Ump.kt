// Stand-in for Google's User Messaging Platform (UMP consent SDK); not served by Maven Central. Consent is answered at once: obtained.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val errorCode: Int, val message: String) {
    override fun toString(): String = "FormError($errorCode, $message)"
}

class ConsentRequestParameters private constructor(val adMobAppId: String?, val tagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var appId: String? = null
        private var underAge = false
        fun setAdMobAppId(appId: String): Builder = apply { this.appId = appId }
        fun setTagForUnderAgeOfConsent(underAge: Boolean): Builder = apply { this.underAge = underAge }
        fun build(): ConsentRequestParameters = ConsentRequestParameters(appId, underAge)
    }
}

interface ConsentInformation {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    val consentStatus: Int
    val isConsentFormAvailable: Boolean

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        success: OnConsentInfoUpdateSuccessListener,
        failure: OnConsentInfoUpdateFailureListener,
    )

    fun canRequestAds(): Boolean
    fun reset()
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }

    fun show(activity: Activity, listener: OnConsentFormDismissedListener)
}

object UserMessagingPlatform {
    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(form: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(error: FormError)
    }

    private val information = object : ConsentInformation {
        @Volatile
        private var status = ConsentInformation.ConsentStatus.UNKNOWN

        override val consentStatus: Int get() = status
        override val isConsentFormAvailable: Boolean get() = status != ConsentInformation.ConsentStatus.UNKNOWN

        override fun requestConsentInfoUpdate(
            activity: Activity,
            params: ConsentRequestParameters,
            success: ConsentInformation.OnConsentInfoUpdateSuccessListener,
            failure: ConsentInformation.OnConsentInfoUpdateFailureListener,
        ) {
            // The user's consent is taken as already given.
            status = ConsentInformation.ConsentStatus.OBTAINED
            // Success is called at once on the calling thread and failure never, whereas the real
            // SDK asks its server and answers later.
            success.onConsentInfoUpdateSuccess()
        }

        override fun canRequestAds(): Boolean = status == ConsentInformation.ConsentStatus.OBTAINED ||
            status == ConsentInformation.ConsentStatus.NOT_REQUIRED

        override fun reset() {
            status = ConsentInformation.ConsentStatus.UNKNOWN
        }
    }

    private val form = object : ConsentForm {
        override fun show(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
            // Dismisses at once with no error and shows nothing, whereas the real form is
            // displayed to the user.
            listener.onConsentFormDismissed(null)
        }
    }

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = information

    @JvmStatic
    fun loadConsentForm(
        context: Context,
        success: OnConsentFormLoadSuccessListener,
        failure: OnConsentFormLoadFailureListener,
    ) {
        // Always succeeds at once, even though no form is configured.
        success.onConsentFormLoadSuccess(form)
    }
}
