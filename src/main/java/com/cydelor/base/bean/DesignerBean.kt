package com.cydelor.base.bean

/**
 * The designers of templates; a detail screen reports a [Designer] by name.
 */
data class DesignerBean(
    var designers: List<Designer>? = null
) {
    data class Designer(
        var designerName: String? = null
    ) {
        companion object {
            /** The designers the server named; it names none, so the list is empty. */
            @JvmStatic
            fun getDesigners(): List<Designer> = emptyList()
        }
    }
}
