// Stand-in for the host's API: the host SDK's own IRocketCnApi, which the channel's settings page looks up;
// its logout hands on to the channel's logout, and its version is the channel's.
package com.bytedance.ugame.rocketapi;

import android.app.Activity;

import com.bytedance.ugame.channelapi.IChannel;
import com.bytedance.ugame.rocketapi.account.IAccountCallback;
import com.bytedance.ugame.rocketapi.account.UserInfoResult;
import com.google.gson.Gson;

import kotlin.Unit;

public class RocketCnApi implements IRocketCnApi {
    private final IChannel channel;

    public RocketCnApi(IChannel channel) {
        this.channel = channel;
    }

    @Override
    public String getChannelVersion() {
        return channel.getVersionName();
    }

    /** The channel answers 0 for a logout done, anything else for one that failed. */
    @Override
    public void logout(Activity activity, IAccountCallback<UserInfoResult> callback) {
        channel.logout(activity, (code, json) -> {
            UserInfoResult result = new Gson().fromJson(json, UserInfoResult.class);
            if (code == 0) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(result);
            }
            return Unit.INSTANCE;
        });
    }
}
