// Stand-in for the host's API: hears the load of a reward or full-screen video ad.
package com.bytedance.ugame.rocketapi.ad.listener;

import com.bytedance.ugame.rocketapi.ad.ShowableAd;

public interface VideoLoadListener {
    void onVideoAdLoad(ShowableAd ad);

    void onVideoCached();

    void onError(int code, String message);
}
