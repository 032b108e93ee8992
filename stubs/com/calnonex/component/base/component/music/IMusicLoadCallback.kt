// Stand-in for the template engine's music component (com.calnonex.component, not rebuilt): the device music scan's reports.
package com.calnonex.component.base.component.music

interface IMusicLoadCallback {
    fun onLoadProgressChange(progress: Float)

    fun onLoadFinish(result: List<IAudioInfo>)
}
