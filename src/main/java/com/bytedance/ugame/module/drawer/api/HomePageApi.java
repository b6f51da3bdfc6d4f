/*
 * Declares the GET for home screen info: the orientation integer is sent as the screen_orientation
 * query, and the result arrives as LiveData wrapping an ApiResponse of HomeInfo data.
 */
package com.bytedance.ugame.module.drawer.api;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.ugame.framework.module.network.ApiResponse;

import g.channel.union.DataResponse;
import g.channel.union.HomeInfo;

public interface HomePageApi {
    @GET("usdk/main_interface/get_info")
    LiveData<ApiResponse<DataResponse<HomeInfo>>> getHomeInfo(@Query("screen_orientation") int orientation);
}
