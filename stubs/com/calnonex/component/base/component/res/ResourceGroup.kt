// Stand-in for the template engine's resource beans (com.calnonex.component, not rebuilt): one
// group of remote resources and one resource, as the resource list answers them.
package com.calnonex.component.base.component.res

class ResourceGroup {
    var groupName: String? = null
    var smallImgUrl: String? = null
    var resourceList: List<RemoteResource>? = null
}

class RemoteResource {
    var id: Int = 0
    var resId: Int = 0
    var resShowName: String? = null
    var v1PreviewUrl: String? = null
    var packageUrl: String? = null
    var packageSize: Long = 0
    /** JSON with extra settings of the resource, e.g. a filter's suggested intensity. */
    var extra: String? = null
}
