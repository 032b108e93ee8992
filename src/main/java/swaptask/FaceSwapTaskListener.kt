package swaptask

import com.cydelor.ai.swapface.SwapFaceUrl
import listener.AiTaskListener

/**
 * What a face swap screen hears from its task, on top of the [AiTaskListener] events: the face
 * choices it makes before the export, and the finished swap with its result and mask URLs. Every
 * method has a default, so a listener overrides only what it needs.
 */
interface FaceSwapTaskListener : AiTaskListener {
    /** A chosen face image [url] (null = cleared) for the template face [key]. */
    fun setParam(key: String, url: String?) {}

    /** The input faces and the template faces they replace, pairwise. */
    fun applyFaceImages(inputFaces: List<String?>, configFaces: List<String?>) {}

    /** The export of [inputFaces] onto [configFaces] starts. */
    fun startExport(inputFaces: List<String?>, configFaces: List<String?>) {}

    /** The compressed inputs that go on to the upload; by default all of them. */
    fun filterPaths(compressedFilePath: List<String?>): List<String?> = compressedFilePath

    /** The swap was downloaded to [resultPath]; [maskUrl] holds the server's result and mask URLs. */
    fun onDownloadComplete(resultPath: String?, maskUrl: SwapFaceUrl) {}
}
