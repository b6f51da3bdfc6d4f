/*
 * Builds a confirm-or-cancel prompt from the dialog_bind_tip layout. create() inflates the view,
 * puts the cancel string on btn_bind and the conflict-permit string on btn_enter, shows the
 * caller's tip, and wires both buttons to a ConflictDialogCallback. A click first starts the
 * dialog's animated hide and then reports the choice. create() does not show the dialog, so the
 * caller must.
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

public class TipsBindThreeAccountConflictTwoKeyDialog extends LifecycleDialog {
    public TipsBindThreeAccountConflictTwoKeyDialog(@NonNull Context context) {
        super(context);
    }

    public TipsBindThreeAccountConflictTwoKeyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipsBindThreeAccountConflictTwoKeyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static TipsBindThreeAccountConflictTwoKeyDialog create(Context context, String tip, final ConflictDialogCallback conflictDialogCallback) {
        final TipsBindThreeAccountConflictTwoKeyDialog dialog = new TipsBindThreeAccountConflictTwoKeyDialog(context, R.style.lifecycle_dialog);
        View dialogBindTipView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_tip, null);

        final Button btnBind = dialogBindTipView.findViewById(R.id.btn_bind);
        // Button labels are read through the app context held by SdkCoreData, while the layout is
        // inflated with the passed context.
        Context appContext = SdkCoreData.getInstance().getAppContext();
        btnBind.setText(appContext.getResources().getString(R.string.gsdk_account_cancel));
        final Button btnEnter = dialogBindTipView.findViewById(R.id.btn_enter);
        btnEnter.setText(appContext.getResources().getString(R.string.gsdk_account_permit_bind_three_account_conflict));
        final TextView tvTip = dialogBindTipView.findViewById(R.id.tv_tip);
        tvTip.setText(tip);

        // Centers the tip once EllipsisUtils reports it as ellipsized. A later false report leaves
        // the gravity as it is, so the centering is never undone.
        EllipsisUtils.observeEllipsis(tvTip, new EllipsisUtils.EllipsisListener() {
            @Override
            public void onEllipsisChanged(boolean isEllipsized) {
                if (isEllipsized) {
                    tvTip.setGravity(Gravity.CENTER);
                }
            }
        });

        // With a null callback no click listener is set, so tapping either button does nothing.
        if (conflictDialogCallback != null) {
            btnBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hide starts before the callback runs, so onCancel sees a dialog that is
                    // already closing.
                    dialog.hideWithAnimation();
                    conflictDialogCallback.onCancel();
                }

            });

            btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.hideWithAnimation();
                    conflictDialogCallback.onConfirm();
                }

            });
        }

        dialog.setAnimView(dialogBindTipView);
        // The same inflated root is both the animated view and the content view.
        dialog.setContentView(dialogBindTipView);
        return dialog;
    }

    public interface ConflictDialogCallback {
        void onConfirm();

        void onCancel();
    }
}
