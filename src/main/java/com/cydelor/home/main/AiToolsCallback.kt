/*
 * Callback interface that delivers a single AiToolsResponse through onResult.
 */
package com.cydelor.home.main

import com.cydelor.base.bean.AiToolsResponse

interface AiToolsCallback {

    fun onResult(response: AiToolsResponse)

}
