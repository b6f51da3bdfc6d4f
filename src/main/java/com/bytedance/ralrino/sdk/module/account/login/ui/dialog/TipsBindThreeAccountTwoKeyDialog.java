/*
 * Builds a bind-or-cancel prompt from the dialog_bind_tip layout. create() inflates the view,
 * labels btn_bind with the cancel string and btn_enter with the bind string, sets the caller's
 * tip, and routes both buttons to a TwoKeyDialogCallback. Each click starts the animated hide
 * before the callback runs. The dialog comes back unshown, so the caller must show it.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.widget.LifecycleDialog;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import g.channel.union.R;
import g.channel.union.EllipsisUtils;

public class TipsBindThreeAccountTwoKeyDialog extends LifecycleDialog {
    public TipsBindThreeAccountTwoKeyDialog(@NonNull Context context) {
        super(context);
    }

    public TipsBindThreeAccountTwoKeyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipsBindThreeAccountTwoKeyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static TipsBindThreeAccountTwoKeyDialog create(Context context, String tip, final TwoKeyDialogCallback twoKeyDialogCallback) {
        final TipsBindThreeAccountTwoKeyDialog dialog = new TipsBindThreeAccountTwoKeyDialog(context, R.style.lifecycle_dialog);
        View dialogBindTipView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_tip, null);

        final Button btnBind = dialogBindTipView.findViewById(R.id.btn_bind);
        // Labels come from the resources of the SdkCoreData app context, not from the context the
        // layout is inflated with.
        Context appContext = SdkCoreData.getInstance().getAppContext();
        btnBind.setText(appContext.getResources().getString(R.string.gsdk_account_cancel));
        final Button btnEnter = dialogBindTipView.findViewById(R.id.btn_enter);
        btnEnter.setText(appContext.getResources().getString(R.string.gsdk_account_bind));
        final TextView tvTip = dialogBindTipView.findViewById(R.id.tv_tip);
        tvTip.setText(tip);

        // An ellipsized tip switches to centered gravity. Nothing restores the old gravity when
        // the text fits again.
        EllipsisUtils.observeEllipsis(tvTip, new EllipsisUtils.EllipsisListener() {
            @Override
            public void onEllipsisChanged(boolean isEllipsized) {
                if (isEllipsized) {
                    tvTip.setGravity(Gravity.CENTER);
                }
            }
        });

        // If the callback is null, neither button has a listener and taps have no effect.
        if (twoKeyDialogCallback != null) {
            btnBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.hideWithAnimation();
                    twoKeyDialogCallback.onCancel();
                }

            });

            btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.hideWithAnimation();
                    // btn_enter reports onConfirm and btn_bind reports onCancel, matching the
                    // labels set above.
                    twoKeyDialogCallback.onConfirm();
                }

            });
        }

        dialog.setAnimView(dialogBindTipView);
        // One root view serves as both the animated view and the content.
        dialog.setContentView(dialogBindTipView);
        return dialog;
    }

    public interface TwoKeyDialogCallback {
        void onConfirm();

        void onCancel();
    }
}
