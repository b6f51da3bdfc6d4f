// Stand-in for Alipay's RPC client (names as the callers use them): a service's call settings, here the app key.
package com.alipay.android.phone.mrpc.core;

public class aa {
    String appKey;

    public void a(String appKey) {
        this.appKey = appKey;
    }
}
