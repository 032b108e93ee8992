/*
 * Holds a style's id plus an optional display name and group name.
 */
package com.cydelor.home.guide

internal data class StyleBean(
    var id: Int,
    var showName: String?,
    var groupName: String?
)
