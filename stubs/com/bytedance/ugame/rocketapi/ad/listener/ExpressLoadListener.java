// Stand-in for the host's API: hears the load of banner and interaction ads.
package com.bytedance.ugame.rocketapi.ad.listener;

public interface ExpressLoadListener {
    void onAdLoad(int count);

    void onError(int code, String message);
}
