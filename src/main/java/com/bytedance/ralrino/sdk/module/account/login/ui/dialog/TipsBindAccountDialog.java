/*
 * Builds a tip dialog that warns before a visitor login, reusing the bind-tip layout with both
 * labels and the tip text taken from the SDK application context. create wires the two buttons to
 * the listener, where each click hides the dialog with animation and then calls back. The
 * animation view is registered before the content view is set. Cancel flags are left as the
 * constructor set them.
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

public class TipsBindAccountDialog extends LifecycleDialog {

    public TipsBindAccountDialog(@NonNull Context context) {
        super(context);
    }

    public TipsBindAccountDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipsBindAccountDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface BindAccountListener {
        void onChooseVisitorLogin();

        void onBind();
    }

    public static TipsBindAccountDialog create(Context context,
                                               final BindAccountListener listener) {
        // The passed context gives the theme and inflater; all text below comes from the app
        // context.
        final TipsBindAccountDialog dialog = new TipsBindAccountDialog(context, R.style.lifecycle_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bind_tip, null);
        // If inflation yields null, the bare dialog is returned without content or listeners.
        if (view == null) {
            return dialog;
        }
        // btn_bind is relabelled with the cancel string; the variable name does not match that
        // label.
        final Button buttonLater = view.findViewById(R.id.btn_bind);
        final Context appContext = SdkCoreData.getInstance().getAppContext();
        buttonLater.setText(appContext.getResources().getString(R.string.gsdk_account_cancel));
        // btn_enter is relabelled with the choose-visitor-login string.
        final Button buttonBind = view.findViewById(R.id.btn_enter);
        buttonBind.setText(appContext.getResources().getString(R.string.gsdk_account_chose_visitor_login));

        final TextView tv_tip = view.findViewById(R.id.tv_tip);
        tv_tip.setText(appContext.getResources().getString(R.string.gsdk_account_visitor_login_tip));

        // An ellipsized tip is centered, and the listener never resets gravity afterwards.
        EllipsisUtils.EllipsisListener ellipsisListener = new EllipsisUtils.EllipsisListener() {
            @Override
            public void onEllipsisChanged(boolean isEllipsis) {
                if (isEllipsis) {
                    tv_tip.setGravity(Gravity.CENTER);
                }
            }
        };
        EllipsisUtils.observeEllipsis(tv_tip, ellipsisListener);

        // With a null listener neither button has a click handler.
        if (listener != null) {
            buttonLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.hideWithAnimation();
                    // The button labelled with the cancel string reports onBind.
                    listener.onBind();
                }
            });

            buttonBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.hideWithAnimation();
                    // The button labelled with the visitor-login string reports
                    // onChooseVisitorLogin.
                    listener.onChooseVisitorLogin();
                }
            });
        }
        dialog.setAnimView(view);
        dialog.setContentView(view);
        return dialog;
    }

}
