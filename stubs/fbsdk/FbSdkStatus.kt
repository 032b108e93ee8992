// Stand-in for the Facebook SDK's initialisation status: no Facebook SDK is started here, so it is never initialised.
package fbsdk

object FbSdkStatus {
    fun isInitialized(): Boolean = false
}
