package config

/** Gallery switches set when a gallery opens. */
object AlbumConfig {
    /** Whether the album shows the diversion (other app) entry. */
    @JvmField
    var diversionOpen: Boolean = false
}
