// Stand-in for Play Billing's BillingResult (com.android.billingclient.api), not served by a Maven registry.
package com.android.billingclient.api

/** The outcome code of a billing call; the stand-in's codes follow Play Billing's values. */
class BillingResult(val responseCode: Int = BillingResponseCode.OK, val debugMessage: String = "") {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ERROR = 6
    }

    override fun toString(): String = "BillingResult($responseCode, $debugMessage)"
}
