// Stand-in for the host's API: the host SDK's own service, as the channel looks it up.
package com.bytedance.ugame.rocketapi;

import android.app.Activity;

import com.bytedance.ugame.rocketapi.account.IAccountCallback;
import com.bytedance.ugame.rocketapi.account.UserInfoResult;

public interface IRocketCnApi {
    String getChannelVersion();

    void logout(Activity activity, IAccountCallback<UserInfoResult> callback);
}
