/*
 * Holds the settings for one download task, built through the nested Builder. The Builder
 * constructor requires context and url; the other values stay null unless their setter is called
 * before build. Each setter returns the same Builder for chaining. build copies the current values
 * once, so later setter calls leave an already built config unchanged, though its fields remain
 * var and can be reassigned directly.
 */
package com.bytedance.ugame.module.download.api

import android.content.Context

/**
 * 下载任务配置数据
 */
class DownloadConfig private constructor(builder: Builder) {
    var context: Context = builder.context
    var url: String = builder.url
    var fileName: String? = builder.mFileName
    var filePath: String? = builder.mFilePath
    var md5Value: String? = builder.mMD5Value
    /**
     * The array reference is shared with the Builder and the caller, not copied.
     */
    var urlList: Array<String>? = builder.mUrlList
    var mimeType: String? = builder.mMimeType

    class Builder(val context: Context, val url: String) {

        var mFileName: String? = null
            private set
        var mFilePath: String? = null
            private set
        var mMD5Value: String? = null
            private set
        var mUrlList: Array<String>? = null
            private set
        var mMimeType: String? = null
            private set

        fun setFileName(fileName: String): Builder {
            this.mFileName = fileName
            return this
        }

        fun setMD5(md5Value: String): Builder {
            this.mMD5Value = md5Value
            return this
        }

        fun setFilePath(filePath: String): Builder {
            this.mFilePath = filePath
            return this
        }

        fun setUrlList(urlList: Array<String>): Builder {
            this.mUrlList = urlList
            return this
        }

        fun setMimeType(mimeType: String): Builder {
            this.mMimeType = mimeType
            return this
        }

        fun build(): DownloadConfig = DownloadConfig(this)
    }
}
