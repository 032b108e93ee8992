package route

/** A route table: load() puts its group loaders into the router's group registry. */
interface Route {
    fun load()
}
