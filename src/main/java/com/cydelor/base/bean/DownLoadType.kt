package com.cydelor.base.bean

/**
 * How a downloaded file is handled: moved into place as it is, or unpacked from a 7z archive.
 */
enum class DownLoadType {
    NORMAL,
    ZIP,
    _7Z
}
