package error

/**
 * An ad SDK error: a numeric code and a readable message (load or show failure).
 */
data class AdError(val code: Int, val msg: String) {
    override fun toString(): String = "AdError(code=$code, msg=$msg)"
}
