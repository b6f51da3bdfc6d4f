/*
 * Retrofit interface for the payment endpoints: two form-encoded POST calls start a direct payment
 * or a bytecoin recharge, one GET returns suggested recharge items as LiveData, and one GET polls
 * an order's payment status. The Call-returning methods send their request only when the returned
 * Call is executed or enqueued.
 */
package com.bytedance.ugame.module.paycore.api;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.ugame.module.paycore.bean.DirectPayResponse;
import com.bytedance.ugame.module.paycore.bean.PayStatusResponse;
import com.bytedance.ralrino.module.paycore.bean.RechargeItem;
import com.bytedance.ugame.module.paycore.bean.SuggestPayResponse;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface PayApi {

  /**
   * Each argument goes out as a form field under the snake_case name in its Field annotation;
   * couponId is the only parameter marked nullable, and both the listed amount and the actual
   * amount are sent next to the bytecoin deduction.
   */
  @POST("gsdk/usdk/payment/direct_pay")
  @FormUrlEncoded
  Call<DirectPayResponse> directPay(
      @Field("cp_order_id") String cpOrderId,
      @Field("sdk_open_id") String sdkOpenId,
      @Field("mobile_access_token") String mobileToken,
      @Field("amount") int payAmount,
      @Field("actual_amount") int payAmountActual,
      @Field("coupon_id") @Nullable Long couponId,
      @Field("pay_channel") int channel,
      @Field("pay_subway") int paySubway,
      @Field("product_name") String productName,
      @Field("product_id") String productId,
      @Field("product_desc") String productDesc,
      @Field("callback_url") String payCallbackURl,
      @Field("extra_info") String extraInfo,
      @Field("bytecoin_deduction_amount") long bytecoinDeductionAmount);

  /**
   * 直接购买的接口
   */
  @POST("gsdk/usdk/bytecoin/direct_pay")
  @FormUrlEncoded
  Call<DirectPayResponse> directRecharge(
          @Field("request_sn") String orderId,
          @Field("mobile_access_token") String mMobileToken,
          @Field("acutal_amount") int payAmountActual,
          @Field("pay_channel") int channel,
          @Field("pay_subway") int paySubway,
          @Field("total_bytecoin_amount") int requestBiz
  );

  /**
   * Returns LiveData instead of a Call, so the result arrives by observing it, and the client
   * needs a LiveData call adapter to build this method.
   */
  @GET("gsdk/usdk/bytecoin/get_suggest_pay_counts")
  LiveData<SuggestPayResponse<List<RechargeItem>>> getSuggestPay(@Query("mobile_access_token") String mMobileToken);


  /**
   * Looks up one order by its CP order id and game id; the body is parsed into PayStatusResponse,
   * whose nested status value callers test through its helper methods.
   */
  @GET("gsdk/usdk/payment/pay_status")
  Call<PayStatusResponse> checkPayStatus(
      @Query("cp_order_id") String cpOrderId,
      @Query("order_app_id") String gameId);

}
