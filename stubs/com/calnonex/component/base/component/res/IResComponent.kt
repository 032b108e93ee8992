// Stand-in for the template engine's resource component interface (com.calnonex.component, not rebuilt).
package com.calnonex.component.base.component.res

import android.content.Context

interface IResComponent {
    /** True when the resource [name] of type [resTypeId] at [url] is missing or outdated locally. */
    fun isUpdateRes(context: Context?, url: String, resTypeId: Int, name: String): Boolean
}
