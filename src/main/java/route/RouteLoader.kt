package route

/** A route group: load() registers the group's paths with the router. */
interface RouteLoader {
    fun load()
}
