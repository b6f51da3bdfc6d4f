// Stand-in for the host's API: hears a video ad's life.
package com.bytedance.ugame.rocketapi.ad.listener;

public interface VideoInteractionListener {
    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(boolean verify, int amount, String name);

    void onSkippedVideo();
}
