/*
 * Builds a non-cancellable dialog that asks whether to keep waiting for an SMS or quit anyway.
 * Each of its two buttons hides the dialog with animation and then reports the choice as a single
 * boolean to the listener.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui.dialog;


import g.channel.union.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bytedance.ugame.framework.module.widget.LifecycleDialog;


public class SMSWaitDialog extends LifecycleDialog {

    public SMSWaitDialog(@NonNull Context context) {
        super(context);
    }

    public SMSWaitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface SMSWaitListener {
        void onWaitSelected(boolean isOnWait);
    }

    public static SMSWaitDialog create(Context context, final SMSWaitListener listener) {
        final SMSWaitDialog dialog = new SMSWaitDialog(context, R.style.lifecycle_dialog);
        // If inflation yields null, the bare dialog is returned with no content or cancel flags.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sms_wait, null);
        if (view == null) {
            return dialog;
        }
        final Button buttonStillQuit = view.findViewById(R.id.btn_still_quit);
        final Button buttonWait = view.findViewById(R.id.btn_wait);

        // Without a listener neither button has a click handler. Since back press and outside
        // touch are disabled below, only code can close the dialog then.
        if (listener != null) {
            buttonStillQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.hideWithAnimation();
                    // The quit button reports false and the wait button reports true.
                    listener.onWaitSelected(false);
                }
            });

            buttonWait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.hideWithAnimation();
                    listener.onWaitSelected(true);
                }
            });
        }

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setAnimView(view);
        return dialog;
    }
}
