// Stand-in for the maker's ad SDK: a banner (with a dislike button) or an interaction ad (shown in a dialog with a close button).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    static final String[] DISLIKE_REASONS = {"Not interested", "Seen too often"};

    private final AdSlot slot;
    private final View view;
    private AdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dialog;

    TTNativeExpressAd(Context context, AdSlot slot, boolean interaction) {
        this.slot = slot;
        View panel = LocalAd.panel(context, (interaction ? "Interaction ad " : "Banner ad ") + slot.codeId,
                interaction ? 0xFFEF6C00 : 0xFF1565C0);
        panel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(panel, 0);
            }
        });
        LocalAd.onShown(panel, () -> {
            if (listener != null) {
                listener.onAdShow(panel, 0);
            }
        });
        view = interaction ? LocalAd.withButton(panel, "close", v -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        }) : LocalAd.withButton(panel, "dislike", v -> askDislike());
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** The local ads offer no app, so the listener hears that nothing downloads. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    /**
     * Success is reported at once, within this call, and onRenderFail is never called, while the
     * real SDK renders the ad asynchronously and reports success or failure later.
     */
    public void render() {
        if (listener != null) {
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        }
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeActivity = activity;
        dislikeCallback = callback;
    }

    public void showInteractionExpressAd(Activity activity) {
        dialog = LocalAd.showFullScreen(activity, view, () -> {
            if (listener != null) {
                listener.onAdDismiss();
            }
        });
    }

    private void askDislike() {
        if (dislikeCallback == null) {
            return;
        }
        new AlertDialog.Builder(dislikeActivity)
                .setItems(DISLIKE_REASONS, (d, which) -> dislikeCallback.onSelected(which, DISLIKE_REASONS[which]))
                .setOnCancelListener(d -> dislikeCallback.onCancel())
                .show();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String message, int code);

        void onAdDismiss();
    }
}
