/*
 * Builds a two-button prompt from the dialog_bind_tip layout. Its btn_bind carries the cancel
 * string and its btn_enter carries the unbind-confirm string. create() inflates the view, sets the
 * caller's tip, and hooks both buttons to an UnbindTwoKeyDialogCallback. A click hides the dialog
 * with animation and then calls the matching callback method. The dialog is returned without being
 * shown.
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

public class TipsBindThreeAccountUnbindTwoKeyDialog extends LifecycleDialog {
    public TipsBindThreeAccountUnbindTwoKeyDialog(@NonNull Context context) {
        super(context);
    }

    public TipsBindThreeAccountUnbindTwoKeyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipsBindThreeAccountUnbindTwoKeyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static TipsBindThreeAccountUnbindTwoKeyDialog create(Context context, String tip, final UnbindTwoKeyDialogCallback unbindTwoKeyDialogCallback) {
        final TipsBindThreeAccountUnbindTwoKeyDialog dialog = new TipsBindThreeAccountUnbindTwoKeyDialog(context, R.style.lifecycle_dialog);
        View dialogBindTipView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_tip, null);

        final Button btnBind = dialogBindTipView.findViewById(R.id.btn_bind);
        // Strings are resolved with the app context held by SdkCoreData rather than with the
        // context argument.
        Context appContext = SdkCoreData.getInstance().getAppContext();
        btnBind.setText(appContext.getResources().getString(R.string.gsdk_account_cancel));
        final Button btnEnter = dialogBindTipView.findViewById(R.id.btn_enter);
        btnEnter.setText(appContext.getResources().getString(R.string.gsdk_account_permit_unbind_three_account_confirm));
        final TextView tvTip = dialogBindTipView.findViewById(R.id.tv_tip);
        tvTip.setText(tip);

        // Once EllipsisUtils reports the tip as ellipsized it is centered, and it stays centered
        // even if a later report is false.
        EllipsisUtils.observeEllipsis(tvTip, new EllipsisUtils.EllipsisListener() {
            @Override
            public void onEllipsisChanged(boolean isEllipsized) {
                if (isEllipsized) {
                    tvTip.setGravity(Gravity.CENTER);
                }
            }
        });

        // Without a callback the buttons get no listeners, so they cannot close the dialog.
        if (unbindTwoKeyDialogCallback != null) {
            btnBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.hideWithAnimation();
                    unbindTwoKeyDialogCallback.onCancel();
                }

            });

            btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.hideWithAnimation();
                    unbindTwoKeyDialogCallback.onConfirm();
                }

            });
        }

        dialog.setAnimView(dialogBindTipView);
        // The inflated root is registered as the animated view and then set as the content.
        dialog.setContentView(dialogBindTipView);
        return dialog;
    }

    /**
     * onConfirm comes from btn_enter and onCancel from btn_bind. Both are called only after
     * hideWithAnimation.
     */
    public interface UnbindTwoKeyDialogCallback {
        void onConfirm();

        void onCancel();
    }
}
