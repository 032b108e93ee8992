/*
 * Logs a fixed success message under the ServerRequestManager tag and ignores its string argument.
 */
package com.cydelor.base.net

import com.cydelor.common.utils.LogUtil

private val imageStyleListLogger: (String) -> Unit = {
    LogUtil.log("ServerRequestManager", "requestRefToImageStyleList Success")
}
