/*
 * Uploads one local image file. It first fetches an upload token, then configures the uploader
 * with the token and the file path and starts it. The library's notifications are relayed to
 * UploadCallback as a stored URI or a failure code. If construction of the uploader throws,
 * onFailure fires from inside the constructor and startUpload does nothing. The uploader is closed
 * after a token failure, a success or a notified failure.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.sdk.module.account.personal.api.PersonalApi
import com.bytedance.ugame.sdk.module.account.personal.bean.GetTokenData
import com.ss.ttuploader.TTImageXInfo
import com.ss.ttuploader.TTImageXUploader
import com.ss.ttuploader.TTImageXUploaderListener

class ImageUploader(private val filePath: String, private val callback: UploadCallback): TTImageXUploaderListener {

    interface UploadCallback {
        fun onSuccess(uri: String)
        fun onFailure(code: Int, msg: String)
    }

    companion object {
        const val ERROR_CREATE_FAILED   = 1

        const val ERROR_UPLOAD_FAILED   = 2

        const val ERROR_UPLOAD_NOTIFY_FAILED = 3

        const val ERROR_UNKNOWN         = 4

        private const val NOTIFY_SUCCESS        = 3
    }

    /**
     * Null when construction failed.
     */
    private val uploader: TTImageXUploader?

    private var tokenRequested = false

    init {
        uploader = try {
            TTImageXUploader()
        } catch (e: Exception) {
            // Runs during construction, before the caller holds the instance.
            callback.onFailure(ERROR_CREATE_FAILED, "Create TTImageXUploader failed, ${e.message}")
            null
        }
    }

    fun startUpload() {
        if (uploader == null) return
        // Only the first call on an instance proceeds; later calls return.
        if (!tokenRequested) {
            tokenRequested = true
        } else {
            return
        }
        // 获取token
        PersonalApi.fetchUploadToken().observeForever(object : Observer<ApiResponse<DataResponse<GetTokenData>>> {
            override fun onChanged(apiResponse: ApiResponse<DataResponse<GetTokenData>>?) {
                val data = apiResponse?.body?.data
                val token = data?.uploadToken
                // Requires both API success and a non-null token.
                if (apiResponse.isApiSuccess() && token != null) {
                    // 开始上传
                    uploader?.apply {
                        setUploadToken(token)
                        // The count 1 matches the single path in the array.
                        setFilePath(1, arrayOf(filePath))
                        setImageUploadDomain("imagex.bytedanceapi.com")
                        setSliceReTryCount(2)
                        setFileRetryCount(1)
                        setSocketNum(1)
                        setSliceTimeout(40)
                        setListener(this@ImageUploader)
                        start()
                    }
                } else {
                    callback.onFailure(ERROR_UPLOAD_FAILED, "Get upload token failed.")
                    uploader?.close()
                }
            }
        })
    }

    override fun onNotify(what: Int, parameter: Long, info: TTImageXInfo?) {
        // Only 3 (success) and 2 (failure) are acted on; other codes are ignored.
        when (what) {
            NOTIFY_SUCCESS -> {
                if (info == null) {
                    // 没有返回文件信息
                    callback.onFailure(ERROR_UNKNOWN, "TTImageXInfo is null.")
                } else {
                    // In AvatarPicker this URI becomes the value passed to updateAvatar.
                    callback.onSuccess(info.mStoreUri)
                }
                uploader?.close()
            }
            2 -> {
                // For example, mErrcode 5 gives "Upload failed, code is 5", and a null info gives
                // "Upload failed.".
                val msg = info?.run {
                    "Upload failed, code is $mErrcode"
                } ?: "Upload failed."
                callback.onFailure(ERROR_UPLOAD_NOTIFY_FAILED, msg)
                uploader?.close()
            }
            else -> {
            }
        }
    }

}
