// Stands in for the video encoder's watermark settings (com.cydelor.faceanimtool.encoder), which
// is not rebuilt: it only holds what the app sets.
package com.cydelor.faceanimtool.encoder

class WatermarkParam {
    var identifier: String? = null
        private set
    var x = 0
        private set
    var y = 0
        private set
    var width = 0
        private set
    var height = 0
        private set
    var previewImageWidth = 0
        private set
    var previewImageHeight = 0
        private set

    fun setIdentifier(identifier: String) {
        this.identifier = identifier
    }

    fun setRectInfo(x: Int, y: Int, width: Int, height: Int, previewImageWidth: Int, previewImageHeight: Int) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
        this.previewImageWidth = previewImageWidth
        this.previewImageHeight = previewImageHeight
    }
}
