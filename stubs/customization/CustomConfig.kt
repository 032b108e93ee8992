// Stands in for the short-video Glide extension's settings (customization.CustomConfig): the
// default build type, with no cache size or thread count of its own, so Glide keeps its defaults.
package customization

object CustomConfig {
    @JvmStatic
    fun getCustomType(): Int = 0

    @JvmStatic
    fun getGlideCacheSize(): Long? = null

    @JvmStatic
    fun getGlideThreadCount(): Int? = null
}
