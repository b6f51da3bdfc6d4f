/*
 * Mutable download result handed to listener callbacks; errorCode defaults to 0, strings to empty.
 */
package com.bytedance.ugame.module.download.api

/**
 * 下载结果数据
 */
class DownloadResult {
    var errorCode: Int = 0
    /**
     * Int状态码
     */
    var status: Int? = null
    var progress: Float? = 0f
    var currentUrl: String? = ""
    var filePath: String? = ""
    var errorMsg: String? = ""
}
