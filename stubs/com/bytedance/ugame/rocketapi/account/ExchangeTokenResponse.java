// Stand-in for the host's API: the server's answer to an auth-code exchange.
package com.bytedance.ugame.rocketapi.account;

public class ExchangeTokenResponse {
    public int code;
    public String message;
    public ExchangeData data;

    public boolean isSuccess() {
        return code == 0;
    }
}
