/*
 * Retrofit interface with one GET that fetches the red-dot list as a ReddotBean.
 */
package com.bytedance.ugame.module.reddot.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.ugame.module.reddot.ReddotBean;

public interface ReddotApi {
    @GET("usdk/main_interface/get_retpot")
    Call<ReddotBean> getReddot();
}
