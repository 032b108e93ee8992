// Stand-in for the template engine's resource component interface (com.calnonex.component, not rebuilt).
package com.calnonex.component.base.component.res

import android.content.Context

interface IResComponent {
    /** True when the resource [name] of type [resTypeId] at [url] is missing or outdated locally. */
    fun isUpdateRes(context: Context?, url: String, resTypeId: Int, name: String): Boolean

    /**
     * Fetches the resource groups of type [resTypeId] for [country]; [onFailure] or [onSuccess] is
     * called on the main thread. [resourcePath] is the folder resources are kept in.
     */
    fun getRemoteResGroupList(
        context: Context, resTypeId: Int, resourcePath: String, country: String,
        onFailure: (String) -> Unit, onSuccess: (List<ResourceGroup>) -> Unit
    )
}
