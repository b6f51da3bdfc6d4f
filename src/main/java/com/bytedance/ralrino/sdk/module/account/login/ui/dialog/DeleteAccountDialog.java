/*
 * Builds a confirmation dialog for deleting an account. It reuses the bind-tip layout, replacing
 * its tip text and both button labels with strings resolved through the SDK application context
 * from SdkCoreData rather than the passed context. Each button first hides the dialog with
 * animation and then calls the listener. If the listener is null, no click handlers are attached
 * at all.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui.dialog;


import g.channel.union.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.widget.LifecycleDialog;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import g.channel.union.EllipsisUtils;

public class DeleteAccountDialog extends LifecycleDialog {
    public DeleteAccountDialog(@NonNull Context context) {
        super(context);
    }

    public DeleteAccountDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface DeleteAccountListener {
        void onCancel();

        void onConfirmDelete();
    }

    public static DeleteAccountDialog create(Context context, final DeleteAccountListener listener) {
        // The passed context only supplies the theme and the inflater; all text comes from the
        // application context below.
        final DeleteAccountDialog dialog = new DeleteAccountDialog(context, R.style.lifecycle_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bind_tip, null);
        if (view == null) {
            return dialog;
        }

        Context appContext = SdkCoreData.getInstance().getAppContext();
        final TextView tv_tip = view.findViewById(R.id.tv_tip);
        tv_tip.setText(appContext.getResources().getString(R.string.gsdk_account_delete_account_tip));
        // The layout's btn_bind slot becomes the cancel button and btn_enter becomes the delete
        // button. The view ids keep the layout's own names.
        final Button buttonCancel = view.findViewById(R.id.btn_bind);
        buttonCancel.setText(appContext.getResources().getString(R.string.gsdk_account_cancel));
        final Button buttonConfirm = view.findViewById(R.id.btn_enter);
        buttonConfirm.setText(appContext.getResources().getString(R.string.gsdk_account_delete_account));

        if (listener != null) {
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hiding happens before the callback, so the listener runs with the dialog
                    // already closing.
                    dialog.hideWithAnimation();
                    listener.onCancel();
                }
            });

            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.hideWithAnimation();
                    listener.onConfirmDelete();
                }
            });
        }
        // When the tip text gets ellipsized it is centered. Gravity is never reset if the ellipsis
        // later goes away, so the change sticks.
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
        // Back press and outside touch are both disabled. With a null listener the buttons do
        // nothing, so only code can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setAnimView(view);
        return dialog;
    }
}
