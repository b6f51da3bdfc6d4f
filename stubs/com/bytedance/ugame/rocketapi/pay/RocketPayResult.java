// Stand-in for the host's API: a payment's result as the host receives it (Gson JSON).
package com.bytedance.ugame.rocketapi.pay;

public class RocketPayResult {
    public int code;
    public String message;
    private String gameOrderId;
    private String channelCode;
    private String channelMsg;

    public RocketPayResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static RocketPayResult newSuccessPayResult() {
        return new RocketPayResult(0, "success");
    }

    /** A failure the pay channel reported. */
    public static RocketPayResult newChannelErrorPayResult(int code, String message) {
        return new RocketPayResult(code, message);
    }

    /** A failure of the SDK's own order step. */
    public static RocketPayResult newRocketErrorPayResult(int code, String message) {
        return new RocketPayResult(code, message);
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setChannelMsg(String channelMsg) {
        this.channelMsg = channelMsg;
    }
}
