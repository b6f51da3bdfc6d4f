/*
 * Builds a tip dialog that prompts a visitor to link the guest account, reusing the bind-tip
 * layout with the tip text and the btn_enter label taken from the SDK application context. create
 * wires both buttons to the listener, where each click hides the dialog with animation before the
 * callback. The dialog's cancel flags and animation view are left as the constructor set them.
 * dismissIfShowing lets callers close it without checking its state first.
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

public class TipsAuthBindVisitorDialog extends LifecycleDialog {
    private static int stateBind = 0x1;
    private static int stateLater = 0x2;

    public TipsAuthBindVisitorDialog(@NonNull Context context) {
        super(context);
    }

    public TipsAuthBindVisitorDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipsAuthBindVisitorDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface AuthBindVisitorListener {
        void onCancel();

        void onBind();
    }

    public static TipsAuthBindVisitorDialog create(Context context,
                                                   final AuthBindVisitorListener listener) {
        // The passed context supplies the theme and inflater; the strings come from the
        // SdkCoreData application context.
        final TipsAuthBindVisitorDialog dialog = new TipsAuthBindVisitorDialog(context, R.style.lifecycle_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bind_tip, null);
        // A null inflation result returns the dialog with no content and no listeners.
        if (view == null) {
            return dialog;
        }
        final Button buttonBind = view.findViewById(R.id.btn_bind);
        // Only btn_enter is relabelled, with the link string; btn_bind keeps the layout's own
        // label.
        final Button buttonLater = view.findViewById(R.id.btn_enter);
        buttonLater.setText(SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_to_link));

        final TextView tv_tip = view.findViewById(R.id.tv_tip);
        tv_tip.setText(SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_bind_guest_account_tip));

        // An ellipsized tip is centered, and gravity is not restored if the ellipsis later
        // disappears.
        EllipsisUtils.EllipsisListener ellipsisListener = new EllipsisUtils.EllipsisListener() {
            @Override
            public void onEllipsisChanged(boolean isEllipsis) {
                if (isEllipsis) {
                    tv_tip.setGravity(Gravity.CENTER);
                }
            }
        };
        EllipsisUtils.observeEllipsis(tv_tip, ellipsisListener);

        // With a null listener neither button gets a handler.
        if (listener != null) {
            buttonBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.hideWithAnimation();
                    // The layout's btn_bind slot reports onCancel.
                    listener.onCancel();
                }
            });

            buttonLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.hideWithAnimation();
                    // btn_enter, the button relabelled with the link string, reports onBind.
                    listener.onBind();
                }
            });
        }

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Hides only when the dialog is showing, so a call on a hidden dialog does nothing.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            hideWithAnimation();
        }
    }
}
