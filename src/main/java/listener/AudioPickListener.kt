package listener

/** A page that tells its router path; the router attaches it to the next page's extras. */
interface AudioPickListener {
    fun getRouterPath(): String
}
