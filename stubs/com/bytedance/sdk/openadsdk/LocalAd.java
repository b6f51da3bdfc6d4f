// Stand-in for the maker's ad SDK: the plain views and the full-screen dialog the local ads show in.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class LocalAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final long VIDEO_MS = 5000;

    /** What a played video tells its ad. */
    interface VideoEvents {
        void shown();

        void barClicked();

        void completed();

        void skipped();

        void closed();
    }

    private LocalAd() {
    }

    /** The ad itself: a coloured panel with its text. */
    static TextView panel(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    /** The panel with a small button in its top right corner; the button's tag is its text. */
    static FrameLayout withButton(View panel, String text, View.OnClickListener onClick) {
        FrameLayout frame = new FrameLayout(panel.getContext());
        frame.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView button = panel(panel.getContext(), text, Color.DKGRAY);
        button.setTag(text);
        button.setOnClickListener(onClick);
        frame.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return frame;
    }

    static void onShown(View view, Runnable shown) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    static Dialog showFullScreen(Activity activity, View content, Runnable dismissed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> dismissed.run());
        dialog.show();
        return dialog;
    }

    /** Plays a video of VIDEO_MS: complete when it runs out, skipped when closed before. */
    static void playVideo(Activity activity, String text, VideoEvents events) {
        TextView video = panel(activity, text, Color.BLACK);
        video.setOnClickListener(v -> events.barClicked());
        boolean[] complete = {false};
        Runnable end = () -> {
            complete[0] = true;
            events.completed();
        };
        Dialog[] dialog = {null};
        View frame = withButton(video, "close", v -> dialog[0].dismiss());
        dialog[0] = showFullScreen(activity, frame, () -> {
            MAIN.removeCallbacks(end);
            if (!complete[0]) {
                events.skipped();
            }
            events.closed();
        });
        events.shown();
        MAIN.postDelayed(end, VIDEO_MS);
    }
}
