/*
 * Extension checks for ApiResponse results. A response succeeds only when it exists, isSuccessful
 * is true, its body is non-null and the body code is 0.
 */
package com.bytedance.ralrino.module.drawer.api

import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse

import g.channel.union.DataResponse

fun <T> ApiResponse<DataResponse<T>>?.isApiSuccess(): Boolean {
    return !(this == null
            || !isSuccessful
            || body == null
            || body!!.code != 0)
}

/**
 * A false result here does not mean success. A successful response with a null body or a non-zero
 * code counts as neither.
 */
fun <T> ApiResponse<DataResponse<T>>?.isNetworkError(): Boolean {
    return this == null || !isSuccessful
}

fun <T> ApiResponse<DataResponse<T>>?.getData(): T? {
    return this?.body?.data
}

fun <T: BaseResponse> ApiResponse<out T>?.isSuccess(): Boolean {
    return !(this == null
            || !isSuccessful
            || body == null
            || body!!.code != 0)
}
