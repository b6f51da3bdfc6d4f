/*
 * Builds a single-button tip dialog that shows a caller-given message about a failed third-party
 * account bind. Its only button is relabelled from the SDK application context and, when a
 * listener exists, hides the dialog with animation and then reports onCancel. The animation view
 * is registered before the content view is set, and the dialog is returned for the caller to show.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui.dialog;


import g.channel.union.R;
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

import g.channel.union.EllipsisUtils;

public class TipsBindThreeAccountConflictOneKeyDialog extends LifecycleDialog {

    public TipsBindThreeAccountConflictOneKeyDialog(@NonNull Context context) {
        super(context);
    }

    public TipsBindThreeAccountConflictOneKeyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipsBindThreeAccountConflictOneKeyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface ConflictOneKeyListener {
        void onCancel();
    }

    public static TipsBindThreeAccountConflictOneKeyDialog create(Context context,
                                                                  String message,
                                                                  final ConflictOneKeyListener listener) {
        final TipsBindThreeAccountConflictOneKeyDialog dialog =
                new TipsBindThreeAccountConflictOneKeyDialog(context, R.style.lifecycle_dialog);
        // The inflated view is used with no null check, so a null result would throw
        // NullPointerException at the first lookup.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bind_three_fail_tip, null);
        final Button buttonLater = view.findViewById(R.id.btn_cancel);
        // The label comes from the SdkCoreData application context, not from the passed context.
        buttonLater.setText(SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_permit_bind_three_account_fail));

        final TextView tv_tip = view.findViewById(R.id.tv_tip);
        // The message is shown as given, with no default text for null or empty input.
        tv_tip.setText(message);

        // An ellipsized message is centered, and gravity stays centered even if the ellipsis later
        // goes away.
        EllipsisUtils.EllipsisListener ellipsisListener = new EllipsisUtils.EllipsisListener() {
            @Override
            public void onEllipsisChanged(boolean isEllipsis) {
                if (isEllipsis) {
                    tv_tip.setGravity(Gravity.CENTER);
                }
            }
        };
        EllipsisUtils.observeEllipsis(tv_tip, ellipsisListener);

        // With a null listener the only button has no click handler, so the dialog can close only
        // by back press, an outside touch, or code, depending on the constructor's defaults.
        if (listener != null) {
            buttonLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.hideWithAnimation();
                    listener.onCancel();
                }
            });
        }
        dialog.setAnimView(view);
        dialog.setContentView(view);
        return dialog;
    }

}
