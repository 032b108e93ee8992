package download

/**
 * Progress of one file download written to disk. onFinish("") is the failure signal used along the
 * download path; onFinish(path) hands over the finished file.
 */
interface FileWriteCallback {
    fun onStart()
    fun onProgress(url: String?, progress: Int)
    fun onFinish(url: String?)
    fun onFailure(error: String?)
}
