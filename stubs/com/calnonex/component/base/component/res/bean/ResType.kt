// Stand-in for the template engine's resource types (com.calnonex.component, not rebuilt).
package com.calnonex.component.base.component.res.bean

enum class ResType(val id: Int) {
    FILTER(1),
    FONT(2)
}
