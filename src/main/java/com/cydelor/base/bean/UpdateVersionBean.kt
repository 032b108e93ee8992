package com.cydelor.base.bean

/**
 * Answer of the upgrade-info request.
 */
data class UpdateVersionBean(
    var information: UpdateInformation? = null
)
