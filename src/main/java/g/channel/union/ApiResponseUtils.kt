/*
 * Extension checks on nullable API responses. Success needs both HTTP success and a body that
 * reports success.
 */
package g.channel.union

import com.bytedance.ugame.framework.module.network.ApiResponse

fun <T> ApiResponse <DataResponse<T>>?.isApiSuccess(): Boolean {
    return this?.isSuccessful == true && this.body?.isSuccess == true
}

fun <T> ApiResponse <DataResponse<T>>?.isNetworkError(): Boolean {
    // A null response falls back to -1, so it counts as a network error, like any status outside
    // 200–299.
    val httpStatusCode = this?.httpStatusCode ?: -1
    return httpStatusCode < 200 || httpStatusCode >= 300
}
