/*
 * An open, mutable ItemModel subtype whose id, path, thumbnail, ratio, time and template fields
 * all have defaults.
 */
package com.cydelor.base.bean

import androidx.annotation.Keep
import model.ItemModel

@Keep
open class MvClt : ItemModel {
    var category: Int = 0
    var id: Int = 0
    var path: String = ""
    var thumb: String = ""
    var ratio: String = ""
    var dateTime: Long? = 0
    var templateGroup: String? = ""
    var templateId: String? = ""
}
