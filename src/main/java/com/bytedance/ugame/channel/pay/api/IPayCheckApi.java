/*
 * Declares a form-encoded POST for payment benefits: each map entry becomes a form field, the flag
 * controls common parameters, and the reply is parsed into BenefitsResponse.
 */
package com.bytedance.ugame.channel.pay.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;

import g.channel.union.BenefitsResponse;

import java.util.Map;

public interface IPayCheckApi {

    @POST("gsdk/usdk/payment/pay_benefits")
    @FormUrlEncoded
    Call<BenefitsResponse> checkPay(@AddCommonParam boolean needCommonParams, @FieldMap Map<String, String> params);

}
