// Stand-in for the InMobi ad SDK's obfuscated class J1 (the ad network is not rebuilt).
package com.inmobi.media

class J1 {
    fun f(): Any? = null
}
