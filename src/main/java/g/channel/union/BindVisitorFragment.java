/*
 * Shows a prompt to bind a visitor account to the login way given in the fragment's arguments,
 * with that way's icon. Confirm asks a fragment-scoped BindVisitorViewModel to bind; cancel asks a
 * fragment-scoped LoginViewModel for user info instead. Each request shows the host's loading
 * indicator, and one of two observers registered in onViewCreated handles the result. On success
 * it stamps the response with the argument user id, pushes it into the activity-scoped
 * LoginViewModel, then saves and reports it; on failure it shows a toast and reports. Each outcome
 * also writes the auto-login preference, and the host must be a LoginActivity.
 */
package g.channel.union;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.BindVisitorViewModel;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

public class BindVisitorFragment extends BaseFragment implements View.OnClickListener {

    private Button cancelButton;
    private Button confirmButton;
    private ImageView loginTypeImage;

    private int bindWay;
    private BindVisitorViewModel bindVisitorViewModel;
    private ViewModelProvider.Factory bindFactory;
    private BindVisitorRepository bindVisitorRepository;

    private int secondBindWay = 1;
    private int defaultBindWay = 2;

    private ViewModelProvider.Factory loginFactory;
    private UserInfoRepository userInfoStore;
    private LoginViewModel loginViewModel;
    private long ttUserId;
    private ImageView backImage;

    private String bindTypeName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults, so ttUserId stays 0 and bindWay stays
        // 0, and getBindTypeName maps that 0 through LoginTypeHelper like any other way.
        if (getArguments() != null) {
            ttUserId = getArguments().getLong("tt_user_id");
            bindWay = getArguments().getInt("bind_way");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_guest, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        loginTypeImage = view.findViewById(R.id.img_login_type);
        // The icon depends on bindWay, which onCreate has already read from the arguments.
        loginTypeImage.setImageDrawable(LoginTypeHelper.getLoginIcon(getActivity(), bindWay));

        backImage = view.findViewById(R.id.img_back);
        backImage.setOnClickListener(this);

        bindVisitorRepository = new BindVisitorRepository();

        // The bind view model gets its data through the repository created just above, via the
        // factory returned by getInstance.
        bindFactory = BindVisitorViewModelFactory.getInstance(bindVisitorRepository);

        // The view model is scoped to this fragment, so a recreated view within the same fragment
        // reuses the existing view model and the factory is not consulted again.
        bindVisitorViewModel = ViewModelProviders.of(this, bindFactory).
                get(BindVisitorViewModel.class);

        userInfoStore = new UserInfoRepository();

        loginFactory = new LoginViewModelFactory(userInfoStore);

        // This fragment-scoped LoginViewModel only issues the cancel request; results meant for
        // the host go to the separate activity-scoped instance obtained inside the observers.
        loginViewModel = ViewModelProviders.of(this, loginFactory).
                get(LoginViewModel.class);


        // Both observers are attached here, before the buttons can start a request, and they
        // follow the fragment's lifecycle.
        observeLoginResult();
        observeBindResult();
        // Computed once and reused as the channel label in every login and bind report below.
        bindTypeName = getBindTypeName(bindWay);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Cancel skips binding and requests user info with 0 and the bind way; the outcome arrives
        // in observeLoginResult.
        if (viewId == R.id.btn_cancel) {
            // The cast assumes the host is a LoginActivity, and any other host would throw
            // ClassCastException; the finishing check avoids touching a closing activity.
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((LoginActivity) getActivity()).showLoading();
            }
            loginViewModel.requestUserInfo(0, bindWay);
        } else if (viewId == R.id.btn_confirm) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((LoginActivity) getActivity()).showLoading();
            }
            // Confirm starts the bind; the outcome arrives in observeBindResult, which hides the
            // loading indicator again.
            bindVisitorViewModel.setVisitorId(bindWay);
        } else if (viewId == R.id.img_back) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Back only pops the navigation stack and starts no request.
                getCurNavController().popBackStack();
            }
        }
    }

    /**
     * Handles the user-info result from the cancel path. A null value hides loading and stops.
     * SUCCESS with a successful response completes the login, while SUCCESS with a failed response
     * and ERROR both count as failure. Any other status does nothing here, so loading stays
     * visible until a later value arrives.
     */
    private void observeLoginResult() {
        loginViewModel.getUserInfoByParams().observe(this, new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> resource) {
                // Both timestamps are taken inside this callback, so the reported duration covers
                // only the time from entering the callback to reaching the SUCCESS branch.
                long startTime = System.currentTimeMillis();
                if (resource == null) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((LoginActivity) getActivity()).hideLoading();
                    }
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        long endTime = System.currentTimeMillis();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((LoginActivity) getActivity()).hideLoading();
                        }
                        UserInfoResponse response = resource.data;
                        if (response != null && response.isSuccess()) {
                            UserInfoData data = response.data;
                            if (data != null) {
                                // The user id from the fragment arguments overrides whatever the
                                // response carried, before the response is shared.
                                data.ttUserId = ttUserId;
                            }
                            response.data = data;
                            // Setting the value on the activity-scoped LoginViewModel is how the
                            // host learns the login finished; this step is skipped when the
                            // activity is gone or finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((LoginViewModel) ViewModelProviders.of(getActivity()).
                                        get(LoginViewModel.class)).getLoginResult().setValue(response);
                            }

                            // A successful outcome enables auto-login; both failure paths below
                            // set it to false.
                            SpUtil.setSharedPreferences("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
                            if (response.data != null) {
                                UserInfoRepository userInfoStore = new UserInfoRepository();
                                userInfoStore.saveUserInfo(response.data);
                            }
                            // Bind way 2 is reported as a phone-code login and any other way as an
                            // auth login labelled with bindTypeName; no success report is sent
                            // when data is null.
                            if (bindWay == 2 && data != null) {
                                LoginMonitor.reportPhoneCodeLoginSuccess(data.userId, endTime - startTime);
                            } else if (bindWay != 2 && data != null) {
                                if (data != null) {
                                    LoginMonitor.reportAuthLoginSuccess(data.userId, bindTypeName, endTime - startTime);
                                }
                            }
                        } else {
                            // A failed response shows its server message only when that message is
                            // non-empty, then auto-login is disabled.
                            if (response != null) {
                                String message = response.message;
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), message);
                                }
                            }
                            SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                            if (bindWay == 2 && response != null) {
                                LoginMonitor.reportPhoneCodeLoginFail(response.code, String.valueOf(response.code),
                                        response.message, "bsdk_bind_visitor_cancel_fail");
                            } else if (bindWay != 2 && response != null) {
                                // The auth-failure report carries the constant -100018 as its
                                // numeric code, the server's code only as text, and the
                                // cancel-fail label.
                                LoginMonitor.reportAuthLoginFail(
                                        -100018,
                                        String.valueOf(response.code), response.message, bindTypeName, "bsdk_bind_visitor_cancel_fail");
                            }
                        }
                        break;
                    // A transport error shows the generic network-error string and reports code
                    // -3000 with the resource message, labelled as a cancel failure.
                    case ERROR:
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((LoginActivity) getActivity()).hideLoading();
                        }
                        Context context = SdkCoreData.getInstance().getAppContext();
                        ToastUtils.showToast(context, context.getResources().getString(R.string.gsdk_account_network_error));
                        if (resource != null) {
                            LoginMonitor.reportAuthLoginFail(
                                    -3000,
                                    "-3000", resource.message, bindTypeName, "bsdk_bind_visitor_cancel_fail"
                            );
                        }
                        SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                        break;
                }
            }
        });
    }

    /**
     * Handles the bind result from the confirm path in the same shape as observeLoginResult.
     * Unlike it, success is always reported as an auth login whatever the bind way, and failures
     * go to reportAuthVisitorBindFail with the server code passed twice.
     */
    private void observeBindResult() {
        bindVisitorViewModel.getVisitorInfo().observe(this, new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> response) {
                long startTime = System.currentTimeMillis();
                if (response == null) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((LoginActivity) getActivity()).hideLoading();
                    }
                    return;
                }
                switch (response.status) {
                    case SUCCESS:
                        long endTime = System.currentTimeMillis();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((LoginActivity) getActivity()).hideLoading();
                        }
                        UserInfoResponse data = response.data;
                        if (data != null && data.isSuccess()) {
                            UserInfoData info = data.data;
                            if (info != null) {
                                // As in the login path, the argument user id replaces the
                                // response's id before the response is shared and saved.
                                info.ttUserId = ttUserId;
                            }
                            data.data = info;
                            // Publishing to the activity-scoped view model hands the completed
                            // login to the host activity.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((LoginViewModel) ViewModelProviders.of(getActivity()).
                                        get(LoginViewModel.class)).getLoginResult().setValue(data);
                            }

                            SpUtil.setSharedPreferences("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
                            if (data.data != null) {
                                UserInfoRepository userInfoStore = new UserInfoRepository();
                                userInfoStore.saveUserInfo(data.data);
                            }
                            if (info != null) {
                                LoginMonitor.reportAuthLoginSuccess(info.userId, bindTypeName, endTime - startTime);
                            }
                        } else {
                            // The server message is shown only when present; auto-login is
                            // disabled either way.
                            if (data != null && !TextUtils.isEmpty(data.message)) {
                                ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), data.message);
                            }

                            SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                            if (data != null) {
                                LoginMonitor.reportAuthVisitorBindFail(data.code, data.code, data.message, bindTypeName);
                            }
                        }
                        break;
                    case ERROR:
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((LoginActivity) getActivity()).hideLoading();
                        }
                        Context context = SdkCoreData.getInstance().getAppContext();
                        ToastUtils.showToast(context, context.getResources().getString(R.string.gsdk_account_network_error));
                        if (response != null) {
                            // Network failures report -3000 for both codes, together with the
                            // resource message.
                            LoginMonitor.reportAuthVisitorBindFail(
                                    -3000,
                                    -3000,
                                    response.message,
                                    bindTypeName
                            );
                        }
                        SpUtil.setSharedPreferences("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                        break;
                }
            }
        });
    }

    /**
     * Maps a login way to the label used in reports. For example, 2 gives verify_code, and any
     * other way gives its LoginChannel code, or an empty string when LoginTypeHelper returns no
     * platform for it.
     */
    private String getBindTypeName(int loginWay) {
        if (loginWay == 2) {
            return "verify_code";
        }
        LoginChannel platform = LoginTypeHelper.toLoginPlatform(loginWay);
        String name = platform != null ? platform.getChannelCode() : "";
        return name;
    }

    @Override
    public void onDestroyView() {
        // Hides the host's loading indicator when the view goes away, so the indicator does not
        // stay up if a request is still in flight.
        super.onDestroyView();
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((LoginActivity) getActivity()).hideLoading();
        }
    }
}
