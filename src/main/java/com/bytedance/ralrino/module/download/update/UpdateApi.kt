/*
 * Declares one GET request to /usdk/pkg/query_update that sends the package name and current
 * version code as query parameters and returns the result as LiveData of ApiResponse.
 */
package com.bytedance.ralrino.module.download.update

import android.arch.lifecycle.LiveData
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query
import com.bytedance.ugame.framework.module.network.ApiResponse
import g.channel.union.UpdateResponse

interface UpdateApi {

    @GET("/usdk/pkg/query_update")
    fun checkUpdate(
            @Query("pkg_name") packageName: String,
            @Query("cur_version_code") versionCode: Int): LiveData<ApiResponse<UpdateResponse>>

}
