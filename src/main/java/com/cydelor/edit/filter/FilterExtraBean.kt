package com.cydelor.edit.filter

/** The extra settings a remote filter carries: its suggested strength. */
class FilterExtraBean {
    @JvmField
    var intensity: Float = 0.75f
}
