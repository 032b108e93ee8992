package listener

/**
 * What an AI task (and the uploader) reports. Every method has an empty default, so a listener
 * overrides only what it needs. Calls arrive on the main thread.
 */
interface AiTaskListener {
    fun onStart() {}
    fun onStateChanged(state: Int) {}
    fun onProgress(progress: Float) {}
    /** The inputs were uploaded: [data] and [hd] the uploaded URLs, [keepPaths] the URLs to use. */
    fun onUploadComplete(data: MutableList<String>?, hd: MutableList<String>?, keepPaths: MutableList<String>?) {}
    fun onTaskCreated(taskId: String) {}
    /** The result was downloaded to [path] (or, without download, [path] is the result URL). */
    fun onExportComplete(path: String?) {}
    /** The task failed with the server's or the task's [code]. */
    fun onError(code: Int, msg: String?) {}
    /** The upload failed. */
    fun onFailure(errCode: Int, msg: String?) {}
    fun onCancel() {}
}
