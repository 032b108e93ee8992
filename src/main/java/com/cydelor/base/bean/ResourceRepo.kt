package com.cydelor.base.bean

/**
 * Answer of the resource list request (cloud music): body.list holds the items.
 */
data class ResourceRepo(
    var code: Int = 0,
    var message: String? = null,
    var body: Body? = null
) {
    data class Body(
        var list: List<MusicCateBean> = emptyList()
    )
}
