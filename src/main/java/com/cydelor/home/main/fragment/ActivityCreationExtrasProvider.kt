/*
 * Supplies ViewModel creation extras from the given producer, and falls back to the host
 * activity's defaults when there is no producer or it returns null.
 */
package com.cydelor.home.main.fragment

import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: androidx.fragment.app.Fragment
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        val customExtras = extrasProducer?.invoke()
        return customExtras ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
