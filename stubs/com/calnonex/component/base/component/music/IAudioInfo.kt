// Stand-in for the template engine's music component (com.calnonex.component, not rebuilt): one audio file.
package com.calnonex.component.base.component.music

import java.io.Serializable

interface IAudioInfo : Serializable {
    var name: String?
    var path: String?
    var duration: Long
}
