/*
 * Builds an UploadApi on each invocation from DownloadHolder's current host.
 */
package com.cydelor.ai.downloader

private class ServiceFactory : () -> UploadApi {

    override fun invoke(): UploadApi {
        return DownloadHolder.createService(DownloadHolder.getHost())
    }

}
