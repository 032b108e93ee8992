// Stand-in for the deep-link SDK's data (deeplink.DeepLinkData): what a deferred deep link points the home screen at.
package deeplink

data class DeepLinkData(
    val category: String? = null,
    val resId: String? = null,
    val deeplinkId: String? = null,
    val sourceName: String? = null,
    val time: Long = 0L
)
