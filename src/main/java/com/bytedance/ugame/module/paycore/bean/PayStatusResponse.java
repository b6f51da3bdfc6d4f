package com.bytedance.ugame.module.paycore.bean;

import com.google.gson.annotations.SerializedName;

public class PayStatusResponse {
  public PayStatus data;
  public int code;
  public String message;
  @SerializedName("log_id")
  public String logId;

  /**
   * status mixes server states (0, 2, 5, 99) with 1001 to 1003. Each helper tests a single value,
   * so any other status, including 1001 to 1003, makes all four return false.
   */
  public static class PayStatus {
    /**
     * The order is created successfully.
     */
    public static final int ORDER_CREATE_SUCCESS = 0;

    /**
     * The query was canceled.
     */
    public static final int QUERY_CANCEL = 1001;

    /**
     * The response was empty.
     */
    public static final int EMPTY_RESPONSE = 1002;

    /**
     * Error when receiving the server result.
     */
    public static final int RECEIVE_ERROR = 1003;

    /**
     * The order has been paid.
     */
    public static final int PAY_SUCCESS = 2;

    /**
     * The order is canceled due to timeout.
     */
    public static final int CANCEL_DUE_TO_TIMEOUT = 5;

    public static final int PAY_FAILED = 99;

    public int status;
    @SerializedName("pay_time")
    public long payTime;

    public boolean isPaySuccessful() {
      return status == PAY_SUCCESS;
    }

    public boolean isOrderCreateSuccess() {
      return status == ORDER_CREATE_SUCCESS;
    }

    public boolean isTimeout() {
      return status == CANCEL_DUE_TO_TIMEOUT;
    }

    public boolean isPayError() {
      return status == PAY_FAILED;
    }
  }
}
