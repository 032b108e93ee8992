package com.cydelor.base.bean

/**
 * The stitching task answer inside NetWorkResult.data: code 1000 is success; taskStatus is
 * "success", "fail" or still running; responseUrl is the stitched image once done.
 */
data class StitchingData(
    var code: Int = 0,
    var taskId: String? = null,
    var taskStatus: String? = null,
    var responseUrl: String? = null
)
