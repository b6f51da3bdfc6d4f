// Stand-in for the host's API: an account call's result as the host receives it (Gson JSON).
package com.bytedance.ugame.rocketapi.account;

public class UserInfoResult {
    public int code;
    public String message;
    public UserInfo data;
}
