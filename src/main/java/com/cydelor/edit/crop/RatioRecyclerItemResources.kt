/*
 * Supplies Resources on invoke by asking CropRatioAdapter.requireContext(null) for its context.
 */
package com.cydelor.edit.crop

import android.content.res.Resources

class RatioRecyclerItemResources: () -> Resources{
    override fun invoke(): Resources {
        return CropRatioAdapter.requireContext(null).resources
    }
}
