/*
 * Builds a non-cancellable tip dialog shown when an account is being cancelled, offering to cancel
 * or to contact customer service. It reuses the bind-tip layout: the caller's message or a default
 * tip goes in the text view, and both buttons are relabelled from app-context resources. Each
 * button hides the dialog with animation and then calls its listener method. A null listener
 * leaves both buttons without click handlers, and since back press and outside touch are disabled,
 * only code can close the dialog then.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui.dialog;


import g.channel.union.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.widget.LifecycleDialog;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import g.channel.union.EllipsisUtils;

public class LogOffTipsDialog extends LifecycleDialog {

    public LogOffTipsDialog(@NonNull Context context) {
        super(context);
    }

    public LogOffTipsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface LogOffTipsListener {
        void onCancel();

        void onContactService();
    }

    public static LogOffTipsDialog create(Context context, String message, final LogOffTipsListener listener) {
        // The passed context supplies the theme and inflater; labels and the default tip come from
        // the SdkCoreData application context.
        final LogOffTipsDialog dialog = new LogOffTipsDialog(context, R.style.lifecycle_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bind_tip, null);
        if (view == null) {
            return dialog;
        }
        Context appContext = SdkCoreData.getInstance().getAppContext();
        final TextView tv_tip = view.findViewById(R.id.tv_tip);
        // A null or empty message falls back to the default cancellation tip, e.g. "" shows the
        // default text.
        if (!TextUtils.isEmpty(message)) {
            tv_tip.setText(message);
        } else {
            tv_tip.setText(appContext.getResources().getString(R.string.gsdk_account_account_cancellation_tip));
        }
        // btn_bind is relabelled as cancel and btn_enter as contact-service; the ids keep the
        // layout's names.
        final Button buttonCancel = view.findViewById(R.id.btn_bind);
        buttonCancel.setText(appContext.getResources().getString(R.string.gsdk_account_cancel));
        final Button buttonConfirm = view.findViewById(R.id.btn_enter);
        buttonConfirm.setText(appContext.getResources().getString(R.string.gsdk_account_contact_service));

        if (listener != null) {
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.hideWithAnimation();
                    listener.onCancel();
                }
            });

            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hiding comes before the callback, so the dialog is already closing when the
                    // listener acts.
                    dialog.hideWithAnimation();
                    listener.onContactService();
                }
            });
        }
        // An ellipsized tip is centered, and the listener never resets the gravity afterwards.
        EllipsisUtils.EllipsisListener ellipsisListener = new EllipsisUtils.EllipsisListener() {
            @Override
            public void onEllipsisChanged(boolean isEllipsis) {
                if (isEllipsis) {
                    tv_tip.setGravity(Gravity.CENTER);
                }
            }
        };
        EllipsisUtils.observeEllipsis(tv_tip, ellipsisListener);

        dialog.setContentView(view);
        // Neither back press nor an outside touch closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setAnimView(view);
        return dialog;
    }
}
