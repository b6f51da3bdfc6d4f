/*
 * Handles the server's reply to the avatar update. On success it hands outputFile to the callback;
 * otherwise it reports ERROR_HTTP with the HTTP and API codes. Either way it clears both
 * references.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import com.bytedance.ugame.framework.module.network.ApiResponse

internal object AvatarUploadObserver : Observer<ApiResponse<DataResponse<Any>>> {
    override fun onChanged(apiResponse: ApiResponse<DataResponse<Any>>?) {
        if (apiResponse.isApiSuccess()) {
            AvatarPicker.callbackRef?.get()?.onSuccess(AvatarPicker.outputFile)
        } else {
            AvatarPicker.reportError(AvatarPicker.ERROR_HTTP, "Http code = ${apiResponse?.httpStatusCode ?: 0}, api return " +
                    "code = ${apiResponse?.body?.code ?: "null"}")
        }
        // On success this is the only reset; after reportError the reset has already happened.
        AvatarPicker.callbackRef = null
        AvatarPicker.fragmentRef = null
    }
}
