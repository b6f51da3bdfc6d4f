/*
 * Builds a full-screen welcome-back dialog that shows the returning user's login icon and
 * nickname, plus a button to switch accounts. create inflates the layout, wires the switch button
 * to the listener, and fills the icon and text from the user data or from visitor defaults. It
 * then sets the window and cancel behavior before returning the dialog, which the caller shows.
 */
package com.bytedance.ralrino.sdk.module.account.login.ui.dialog;


import g.channel.union.R;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.widget.LifecycleDialog;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;

import g.channel.union.LoginTypeHelper;

public class AutoLoginDialog extends LifecycleDialog {

    public interface OnChangeAccountListener {

        void onChangeAccount(DialogInterface dialog);
    }

    public AutoLoginDialog(@NonNull Context context) {
        super(context);
    }

    public AutoLoginDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static AutoLoginDialog create(final Context context, UserInfoData userInfoData,
                                         OnChangeAccountListener listener) {
        // If inflation yields null, the bare dialog is returned with no content, listener or
        // window setup.
        final AutoLoginDialog dialog = new AutoLoginDialog(context, R.style.auto_login_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_auto_login, null);
        if (view == null) {
            return dialog;
        }

        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        TextView tvText = view.findViewById(R.id.tv_text);
        Button buttonChange = view.findViewById(R.id.bt_change_account);
        // listener must be non-null: it is used on click without a check. It is told first, then
        // the dialog hides with animation.
        buttonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChangeAccount(dialog);
                dialog.hideWithAnimation();
            }
        });

        Drawable drawable;
        String text;
        // With null user data, the visitor icon is used and the same welcome string is filled with
        // an empty name.
        if (userInfoData != null) {
            drawable = LoginTypeHelper.getLoginIcon(context, userInfoData.userType);
            text = context.getString(R.string.union_sdk_welcome_back, userInfoData.nickname);
        } else {
            drawable = LoginTypeHelper.getVisitorIcon(context);
            text = context.getString(R.string.union_sdk_welcome_back, "");
        }
        ivIcon.setImageDrawable(drawable);
        tvText.setText(text);

        dialog.setContentView(view);
        // Back press may cancel the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setAnimView(view);

        Window window = dialog.getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT for width and height; with FLAG_FULLSCREEN the dialog covers the
            // whole screen and hides the status bar.
            window.setLayout(-1, -1);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        return dialog;
    }
}
