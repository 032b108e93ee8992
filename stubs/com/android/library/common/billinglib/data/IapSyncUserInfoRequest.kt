// Stand-in for the billing SDK's user-info sync request (com.android.library.common.billinglib), not served by any registry.
package com.android.library.common.billinglib.data

/**
 * The device, system and user fields sent with the billing user report; Gson serialises the fields.
 */
class IapSyncUserInfoRequest {
    private var deviceInfo: String? = null
    private var systemInfo: String? = null
    private var uid: String? = null

    fun setDeviceInfo(value: String?) { deviceInfo = value }
    fun setSystemInfo(value: String?) { systemInfo = value }
    fun setUid(value: String?) { uid = value }
    fun getDeviceInfo(): String? = deviceInfo
    fun getSystemInfo(): String? = systemInfo
    fun getUid(): String? = uid
}
