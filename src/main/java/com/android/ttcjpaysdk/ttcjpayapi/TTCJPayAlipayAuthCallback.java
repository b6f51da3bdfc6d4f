package com.android.ttcjpaysdk.ttcjpayapi;

import java.util.Map;

/**
 * Hears the end of an Alipay authorization started through AlipayAuthService.
 */
public interface TTCJPayAlipayAuthCallback {
    void onAuthResult(Map<String, String> result);
}
