// Stand-in for the maker's ad SDK: a splash ad, a panel shown for SHOW_MS with a skip button.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    static final long SHOW_MS = 3000;

    private View view;
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> {
        if (listener != null) {
            listener.onAdTimeOver();
        }
    };

    /**
     * The ad is a local green panel rather than one the real SDK loaded, and onAdShow and
     * onAdClicked always pass type 0, where the real SDK passes the ad's interaction type.
     */
    TTSplashAd(Context context, String codeId) {
        View panel = LocalAd.panel(context, "Splash ad " + codeId, 0xFF2E7D32);
        panel.setOnClickListener(v -> {
            LocalAd.MAIN.removeCallbacks(timeOver);
            if (listener != null) {
                listener.onAdClicked(view, 0);
            }
        });
        view = LocalAd.withButton(panel, "skip", v -> {
            LocalAd.MAIN.removeCallbacks(timeOver);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
        LocalAd.onShown(view, () -> {
            if (listener != null) {
                listener.onAdShow(view, 0);
            }
            LocalAd.MAIN.postDelayed(timeOver, SHOW_MS);
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** The local ads offer no app, so the listener hears that nothing downloads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
