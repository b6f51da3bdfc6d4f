// Stand-in for the maker's ad SDK: a full-screen video, played locally.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private final AdSlot slot;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The local ads offer no app, so the listener hears that nothing downloads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    /**
     * Where the real SDK plays the video ad it loaded, this shows a local black text panel with a
     * close button for LocalAd.VIDEO_MS.
     */
    public void showFullScreenVideoAd(Activity activity) {
        LocalAd.playVideo(activity, "Full-screen video " + slot.codeId, new LocalAd.VideoEvents() {
            public void shown() {
                if (listener != null) listener.onAdShow();
            }

            public void barClicked() {
                if (listener != null) listener.onAdVideoBarClick();
            }

            public void completed() {
                if (listener != null) listener.onVideoComplete();
            }

            public void skipped() {
                if (listener != null) listener.onSkippedVideo();
            }

            public void closed() {
                if (listener != null) listener.onAdClose();
            }
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
