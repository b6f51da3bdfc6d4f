/*
 * Shows a welcome-back panel for an account being logged in automatically and lets the user switch
 * to another account instead. onCreate reads a UserInfoData from the "user_info" argument.
 * onCreateView inflates the layout and wires the change-account button. onViewCreated fills the
 * icon and greeting from that user, or uses the visitor icon and an empty name when none was
 * passed. Pressing the button clears the stored user info, asks the hosting LoginActivity to
 * switch accounts and dims the window behind it.
 */
package g.channel.union;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;

public class AutoLoginFragment extends Fragment implements View.OnClickListener {
    private ImageView iconView;
    private TextView messageView;
    private Button changeAccountButton;
    /**
     * Stays null when there are no arguments or no "user_info" entry, and onViewCreated then takes
     * the visitor branch.
     */
    private UserInfoData userInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            userInfo = (UserInfoData) arguments.getSerializable("user_info");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_auto_login, container, false);
        iconView = view.findViewById(R.id.iv_icon);
        messageView = view.findViewById(R.id.tv_text);
        changeAccountButton = view.findViewById(R.id.bt_change_account);
        changeAccountButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Context context = getContext();

        // Without a context no resources can be read, so the icon and text keep their layout
        // defaults.
        if (context == null) {
            return;
        }
        Drawable loginIcon;
        String message;
        if (userInfo != null) {
            loginIcon = LoginTypeHelper.getLoginIcon(context, userInfo.loginType);
            message = context.getString(R.string.union_sdk_welcome_back, userInfo.nickname);
        } else {
            loginIcon = LoginTypeHelper.getVisitorIcon(context);
            // The same greeting resource is formatted with an empty string in place of the
            // nickname.
            message = getResources().getString(R.string.union_sdk_welcome_back, "");
        }
        iconView.setImageDrawable(loginIcon);
        messageView.setText(message);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to hidden dims the window; becoming visible leaves the dim amount as it
        // is.
        if (!isVisibleToUser) {
            dimBackground();
        }
    }

    private void dimBackground() {
        FragmentActivity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // 0.5 sets the dim behind the window to half strength, which shows only when the window
        // uses FLAG_DIM_BEHIND.
        window.setDimAmount(0.5f);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.bt_change_account) {
            changeAccount();
        }
    }

    private void changeAccount() {
        FragmentActivity activity = getActivity();
        // The reset runs before the activity check, so the stored user info is cleared even when
        // the activity is gone or finishing.
        GameSdkConfig.resetUserInfo();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ((LoginActivity) activity).switchAccount();
        dimBackground();
    }
}
