/*
 * Declares a GET for goods with activity data: every map entry is sent as a query parameter, and
 * the body is parsed into RocketGoods.
 */
package com.bytedance.ugame.channel.pay.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.ugame.rocketapi.pay.RocketGoods;

import java.util.Map;

public interface IQueryProductApi {

    @GET("gsdk/payment/query_goods_with_activity")
    Call<RocketGoods> queryActivityGoods(@QueryMap Map<String, Object> params);
}
