/*
 * Declares a form-encoded POST that creates a payment order: the caller passes the form fields as
 * a map, and the boolean flag says whether common parameters are added.
 */
package com.bytedance.ugame.channel.pay.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;

import g.channel.union.ApiResponse2;

import java.util.Map;

public interface IOrderApi {

    @POST("gsdk/usdk/payment/order/create")
    @FormUrlEncoded
    Call<ApiResponse2> createOrder(@AddCommonParam boolean needCommonParams, @FieldMap Map<String, String> params);

}
