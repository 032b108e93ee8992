package config

/**
 * Picasso's sizing for this app. Mode 5 leaves the memory cache and the thread pool to Picasso's
 * own defaults; any other mode takes the sizes below, which must then be set.
 */
object PicassoConfig {
    const val MODE_DEFAULT = 5

    @JvmStatic
    fun mode(): Int = MODE_DEFAULT

    @JvmStatic
    fun memoryCacheSize(): Long? = null

    @JvmStatic
    fun corePoolSize(): Int? = null

    @JvmStatic
    fun maximumPoolSize(): Int? = null
}
