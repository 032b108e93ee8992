package com.cydelor.edit.filter

import com.cydelor.mediabridgelib.bean.Filter

/** One filter of the list: its remote package and, once unpacked, its [filter]. */
open class FilterItem {
    var id: Int = 0
    var resId: Int = 0
    var name: String? = null
    var originalName: String? = null
    var previewUrl: String? = null
    var packageUrl: String? = null
    var packageSize: Long = 0
    var filter: Filter? = null
    /** The suggested strength, 0..1. */
    var intensity: Float = 0.75f
    /** Index of the item's group in the filter list; -1 for none. */
    var groupIndex: Int = -1
}
