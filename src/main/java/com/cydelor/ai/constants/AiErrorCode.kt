package com.cydelor.ai.constants

/**
 * Codes the tasks themselves report through onError / onFailure (the server's own codes are
 * passed on unchanged).
 */
object AiErrorCode {
    /** An input file is missing or unreadable. */
    const val FILE_NOT_EXIST = 31600
    /** Nothing could be sent (no input part could be built). */
    const val INTERNAL_ERROR = 31700
    const val UPLOAD_FAILED = 31800
    const val CREATE_FAILED = 31900
    const val QUERY_FAILED = 32000
    /** The task did not finish within its polling time-out. */
    const val TIMEOUT = 32100
    const val DOWNLOAD_FAILED = 32200
    /** The task was cancelled. */
    const val CANCELLED = 32300
    /** The server answered done without a result URL. */
    const val NO_RESULT = 32400
}
