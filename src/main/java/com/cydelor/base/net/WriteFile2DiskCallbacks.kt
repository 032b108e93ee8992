/*
 * Each value is an extension lambda on FileWriteCallback that reports failure through onFailure:
 * fixed messages for a null body or unzip error, otherwise the exception's message, which may be
 * null.
 */
package com.cydelor.base.net

import java.io.FileNotFoundException
import java.io.IOException
import download.FileWriteCallback

private val writeFile2DiskNullBody: FileWriteCallback.() -> Unit = { onFailure("response.body()=null") }

private val writeFile2DiskUnzipError: FileWriteCallback.() -> Unit = { onFailure("\u89e3\u538b\u9519\u8bef\uff01") }

private val writeFile2DiskFileNotFound: FileWriteCallback.(FileNotFoundException) -> Unit = { e -> onFailure(e.message) }

private val writeFile2DiskIoError: FileWriteCallback.(IOException) -> Unit = { e -> onFailure(e.message) }
