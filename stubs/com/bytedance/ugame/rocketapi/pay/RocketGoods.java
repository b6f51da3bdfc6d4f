// Stand-in for the host's API: the goods query's answer (the server's JSON, handed to the host).
package com.bytedance.ugame.rocketapi.pay;

public class RocketGoods {
    private int code;
    private String msg;
    private Object data;

    public RocketGoods(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "RocketGoods{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
