/*
 * Builds a non-cancellable two-button dialog for a bind conflict, showing the caller's message and
 * a caller-given confirm label. create inflates the conflict layout, wires cancel and confirm to
 * the listener if one is given, and returns the dialog for the caller to show. Each click hides
 * the dialog with animation before telling the listener.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui.dialog;


import g.channel.union.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.widget.LifecycleDialog;


public class ReBindUseCodeDialog extends LifecycleDialog {

    public ReBindUseCodeDialog(@NonNull Context context) {
        super(context);
    }

    public ReBindUseCodeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface ReBindUseCodeListener {
        void onCancel();

        void onConfirm();
    }

    public static ReBindUseCodeDialog create(Context context, String message, String confirmStr, final ReBindUseCodeListener listener) {
        final ReBindUseCodeDialog dialog = new ReBindUseCodeDialog(context, R.style.lifecycle_dialog);
        // A null inflation result returns the bare dialog without content or flags.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bindconflict_account, null);
        if (view == null) {
            return dialog;
        }
        final TextView tv_tip = view.findViewById(R.id.tv_tip);
        // The message is shown as given, with no default text for null or empty input.
        tv_tip.setText(message);
        final Button buttonCancel = view.findViewById(R.id.btn_cancel);
        final Button buttonConfirm = view.findViewById(R.id.btn_confirm);

        // With a null listener both buttons stay inert, and because back press and outside touch
        // are disabled below, only code can close the dialog.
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
                    dialog.hideWithAnimation();
                    listener.onConfirm();
                }
            });
        }
        // The confirm label is set whether or not a listener exists; the cancel button keeps the
        // layout's own label.
        buttonConfirm.setText(confirmStr);

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setAnimView(view);
        return dialog;
    }
}
