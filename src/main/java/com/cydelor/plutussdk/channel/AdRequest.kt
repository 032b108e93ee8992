package com.cydelor.plutussdk.channel

import android.os.Bundle

/**
 * The extras one network request carries (consent flags and the like).
 */
interface AdRequest {
    val extras: Bundle
}

class AdRequestImpl(config: Bundle) : AdRequest {
    override val extras: Bundle = Bundle(config)
}
