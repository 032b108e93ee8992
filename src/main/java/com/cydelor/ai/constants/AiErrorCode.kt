package com.cydelor.ai.constants

/**
 * Codes the tasks themselves report through onError / onFailure (the server's own codes are
 * passed on unchanged).
 */
object AiErrorCode {
    // The negative codes are the ones the AI screens map to their dialogs (BaseAiPreLoadTask);
    // 31600 and 31700 are the codes the video task reports for a bad file and an internal error.
    /** An input file is missing or unreadable. */
    const val FILE_NOT_EXIST = 31600
    /** Nothing could be sent (no input part could be built). */
    const val INTERNAL_ERROR = 31700
    const val UPLOAD_FAILED = -4
    const val CREATE_FAILED = -7
    const val QUERY_FAILED = -8
    /** The task did not finish within its polling time-out. */
    const val TIMEOUT = -5
    const val DOWNLOAD_FAILED = -6
    /** The task was cancelled. */
    const val CANCELLED = -10
    /** The server answered done without a result URL. */
    const val NO_RESULT = -9
}
