// Stand-in for the host's API: result callback of a switch-account call.
package com.bytedance.ugame.rocketapi.account;

public interface ISwitchCallback<T> {
    void onSuccess(T result);

    void onLogout(T result);

    void onFailed(T exception);
}
