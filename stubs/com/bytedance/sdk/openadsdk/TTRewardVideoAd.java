// Stand-in for the maker's ad SDK: a reward video, played locally; the reward is verified when it runs to the end.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The local ads offer no app, so the listener hears that nothing downloads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    public void showRewardVideoAd(Activity activity) {
        LocalAd.playVideo(activity, "Reward video " + slot.codeId, new LocalAd.VideoEvents() {
            public void shown() {
                if (listener != null) listener.onAdShow();
            }

            public void barClicked() {
                if (listener != null) listener.onAdVideoBarClick();
            }

            public void completed() {
                if (listener != null) {
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                }
            }

            public void skipped() {
                if (listener != null) listener.onSkippedVideo();
            }

            public void closed() {
                if (listener != null) listener.onAdClose();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name);

        void onSkippedVideo();
    }
}
