package adshow

/**
 * Tells whether a full-screen ad is on screen. [ads.AdManager] reports each full-screen ad's show
 * and close here; a page that wants to put its own ad up checks [isShowing] first.
 */
object AdShowMonitor {

    /** Hears every change of the showing state. */
    interface Listener {
        fun onStateChanged()
    }

    private var showingCount = 0
    private val listeners = mutableListOf<Listener>()

    @JvmStatic
    fun isShowing(): Boolean = showingCount > 0

    @JvmStatic
    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** Called by the ad facade when a full-screen ad appears (true) or goes away (false). */
    @JvmStatic
    fun onAdShowing(showing: Boolean) {
        showingCount = if (showing) showingCount + 1 else maxOf(0, showingCount - 1)
        listeners.toList().forEach { it.onStateChanged() }
    }
}
