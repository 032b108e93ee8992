package com.cydelor.base.bean

/**
 * The designers of templates; a detail screen reports a [Designer] by name.
 */
data class DesignerBean(
    var designers: List<Designer>? = null
) {
    data class Designer(
        var designerName: String? = null
    )
}
