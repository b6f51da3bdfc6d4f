/*
 * Drives phone verification-code login inside LoginActivity. The phone, profile key and login way
 * come from the fragment arguments. Unless the config is an apply version, opening the view sends
 * an SMS code. In that mode the code hint and resend button are hidden and the title asks for a
 * password instead. When the code input is complete, a request with type 36 returns a login code,
 * which goes to LoginManager.loginWithCode on the channel mapped from the login way. Results are
 * written to LoginViewModel's login result, and is_auto_login is updated to match. codeRequested
 * decides whether an SMS may be sent, and codeSent decides whether Back asks the user to wait.
 */
package g.channel.union;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.ui.dialog.SMSWaitDialog;
import com.bytedance.ralrino.sdk.module.account.login.ui.view.VerificationCodeInput;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

import timber.log.Timber;

public class VerifyCodeFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Used both as the login type of the code request and as the code type returned to
     * SmsCodeSender.
     */
    public static final int LOGIN_TYPE_VERIFY_CODE = 36;

    private VerificationCodeInput codeInputView;
    TextView codeSentToView;
    TextView getCodeView;
    TextView titleView;
    ImageView backView;
    private ImageView closeView;

    String phone;
    private String profileKey;
    /**
     * Gates sendVerificationCode. It becomes true for a non-empty phone argument, on a Get code
     * tap or in onIncomplete, and onDestroyView resets it.
     */
    private boolean codeRequested = false;
    /**
     * True only after an SMS send succeeds and false after a send error; Back shows the wait
     * dialog while it is true.
     */
    private boolean codeSent = false;
    /**
     * Bundle.getInt yields 0 when "login_way" is absent.
     */
    private int loginWay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            phone = getArguments().getString("phone");
            profileKey = getArguments().getString("profile_key");
            loginWay = getArguments().getInt("login_way");
            // With no phone argument the view opens without sending a code automatically.
            if (!TextUtils.isEmpty(phone)) {
                codeRequested = true;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_verification_code_login, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.tv_title);
        codeSentToView = view.findViewById(R.id.tv_code_has_been_sent_to);
        // phone is formatted into the hint as is; Java formats a null argument as the text "null".
        codeSentToView.setText(getString(R.string.union_sdk_has_send_code, phone));
        getCodeView = view.findViewById(R.id.tv_get_code);
        getCodeView.setOnClickListener(this);
        backView = view.findViewById(R.id.img_back);
        backView.setOnClickListener(this);
        closeView = view.findViewById(R.id.img_close);
        closeView.setOnClickListener(this);
        codeInputView = view.findViewById(R.id.msg_code_view);

        codeInputView.setOnCompleteListener(new VerificationCodeInput.CompleteListener() {
            @Override
            public void onComplete(String code) {
                // A new client is created for every completed code entry.
                ApiClient apiClient = ServiceFactory.createRequestService(SdkCoreData.getInstance().getAppContext());
                // The host is cast to LoginActivity here and in every callback, so this fragment
                // must run inside that activity.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((LoginActivity) getActivity()).showLoading();
                }

                // Sends the phone, the entered code, the profile key and type 36; the response's
                // code field later feeds loginWithCode.
                apiClient.get(phone, code, profileKey, LOGIN_TYPE_VERIFY_CODE, "user_info", null, new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse3 response) {
                        handleSuccess((CodeResponse) response);
                    }

                    @Override
                    public void onFailure(BaseResponse3 baseResponse3, int errorCode) {
                        handleFailure((CodeResponse) baseResponse3, errorCode);
                    }

                    public void handleSuccess(CodeResponse response) {
                        // A null response only hides loading, while an unsuccessful one also
                        // toasts its errorMsg; the entered code is not cleared on this path.
                        if (response == null || !response.success) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((LoginActivity) getActivity()).hideLoading();
                            }
                            if (response != null) {
                                ToastUtils.show(SdkCoreData.getInstance().getAppContext(), response.errorMsg);
                            }
                            return;
                        }
                        // loginWay goes through two mappings, auth type first and then login
                        // channel, to choose the platform.
                        LoginChannel loginType = LoginTypeHelper.toLoginPlatform(AuthTypeMapper.fromAuthType(loginWay));
                        LoginManager.getInstance().loginWithCode(getActivity(), loginType, new LoginPlatform.LoginCallback() {
                            @Override
                            public void onSuccess(UserInfoResponse userInfoResponse) {
                                // If the activity is gone, the result is dropped, loading is not
                                // hidden and is_auto_login stays unchanged.
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                ((LoginActivity) getActivity()).hideLoading();
                                if (userInfoResponse != null && userInfoResponse.data != null) {
                                    // Stamps the argument's login way on the data before it is
                                    // published.
                                    userInfoResponse.data.loginWay = loginWay;
                                }
                                LoginViewModel loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
                                // LiveData.setValue is a main-thread call, so this callback is
                                // expected on the main thread.
                                loginViewModel.getLoginResult().setValue(userInfoResponse);

                                Context context = SdkCoreData.getInstance().getAppContext();
                                if (context != null) {
                                    SpUtil.setSharedPreferences("is_auto_login", true, context);
                                }
                            }

                            // Only the two-argument onFailed below handles failures in this
                            // callback.
                            @Override
                            public void onFailed(int errCode, String errMsg, long duration) {
                            }

                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    ((LoginActivity) getActivity()).hideLoading();
                                }
                                // A response with only code and message is published so that
                                // observers of the login result see the failure.
                                final UserInfoResponse response1 = new UserInfoResponse();
                                response1.code = errCode;
                                response1.message = errMsg;

                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    LoginViewModel loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
                                    loginViewModel.getLoginResult().setValue(response1);
                                }
                                Context context = SdkCoreData.getInstance().getAppContext();
                                if (context != null) {
                                    SpUtil.setSharedPreferences("is_auto_login", false, context);
                                }
                                // Reported with the same loginWay that was used to choose the
                                // channel.
                                reportError(loginWay, errCode, errMsg);
                            }
                        }, response.code);
                    }

                    // The entered code is cleared so the user can type a new one.
                    public void handleFailure(CodeResponse response, int errorCode) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((LoginActivity) getActivity()).hideLoading();
                        }
                        if (codeInputView != null) {
                            codeInputView.clearCode();
                        }
                        Context context = SdkCoreData.getInstance().getAppContext();
                        if (context != null) {
                            SpUtil.setSharedPreferences("is_auto_login", false, context);
                        }
                        // A null response stops before the toast, the navigation and the error
                        // report; loading, the input and the flag are still reset above.
                        if (response == null) {
                            return;
                        }
                        ToastUtils.show(context, response.errorMsg);
                        // For these two error codes the user is sent back to LoginMainFragment
                        // instead of staying on this screen.
                        if (errorCode == 1041 || errorCode == 1039) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                LoginMainFragment loginMainFragment = new LoginMainFragment();
                                // Navigates to a new LoginMainFragment through the current nav
                                // controller instead of popping this one.
                                getCurNavController().navigate(loginMainFragment);
                            }
                        }

                        // Reports the server's errorMsg rather than a local message.
                        reportError(loginWay, errorCode, response.errorMsg);
                    }
                });

            }

            @Override
            public void onIncomplete() {
                // Marks a code as requested, so a later sendVerificationCode call is allowed.
                codeRequested = true;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((LoginActivity) getActivity()).hideLoading();
            }
        });

        // In apply-version mode no SMS is sent on open and the Get code control is hidden.
        if (SdkCoreData.getInstance().getConfig().isApplyVersion) {
            codeSentToView.setVisibility(View.GONE);
            getCodeView.setVisibility(View.GONE);
            titleView.setText(getString(R.string.union_sdk_enter_password));
        } else {
            sendVerificationCode();
        }
    }

    private void sendVerificationCode() {
        // Returns without doing anything unless a code was requested and the activity is still
        // alive.
        if (!codeRequested || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((LoginActivity) getActivity()).showLoading();
        }
        SmsCodeSender.sendCode(getActivity(), phone, new SmsCodeSender.SendCodeCallback() {
            @Override
            public void onCodeResult(String ticket, int code) {
            }

            @Override
            public void onSuccess() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((LoginActivity) getActivity()).hideLoading();
                }
                Context context = SdkCoreData.getInstance().getAppContext();
                // The Get code text turns to the hint color while the countdown runs.
                getCodeView.setTextColor(context.getResources().getColor(R.color.union_sdk_hint_color));
                PhoneLoginController countDownHelper = new PhoneLoginController(phone, getActivity());
                // Counts down 60000 ms in 1000 ms ticks, 60 ticks in all, updating getCodeView.
                countDownHelper.startCountDown(60000L, 1000L, getCodeView, getActivity());
                codeSent = true;
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {

                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((LoginActivity) getActivity()).hideLoading();
                }
                // -100002 is passed both as the code and, as a string, in the second argument,
                // together with the sender's message.
                LoginMonitor.reportPhoneCodeLoginFail(-100002, String.valueOf(-100002), errorMsg, "phonecode_fail");
                ToastUtils.show(SdkCoreData.getInstance().getAppContext(), errorMsg);
                // Clearing the flag lets Back leave without the wait dialog.
                codeSent = false;
            }

            @Override
            public int getCodeType() {
                return LOGIN_TYPE_VERIFY_CODE;
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Forcing the flag lets a tap resend even after onDestroyView has reset it.
        if (id == R.id.tv_get_code) {
            codeRequested = true;
            sendVerificationCode();
        } else if (id == R.id.img_back) {
            // Without a sent code, Back pops at once; otherwise the dialog asks the user first and
            // pops only if they choose not to wait.
            if (!codeSent) {
                navigateBack(v);
            } else {
                SMSWaitDialog.create(getActivity(), new SMSWaitDialog.SMSWaitListener() {
                    @Override
                    public void onWaitSelected(boolean waitOn) {
                        if (!waitOn) {
                            navigateBack(v);
                        }
                    }
                }).showDialog();
            }
        } else if (id == R.id.img_close) {
            // Close finishes the whole activity rather than popping this fragment.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreate does not run again when the view is recreated from the back stack, so this
        // reset stops onViewCreated from resending until Get code is tapped.
        codeRequested = false;
    }

    private void navigateBack(View v) {
        // Exceptions from the nav controller are logged and swallowed, so Back never crashes the
        // screen.
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getCurNavController().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.tag("gsdk_login").e(e);
        }
    }

    /**
     * Left empty; no radio group in this class registers this listener.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * Always passes false as the first argument, where the visitor helper passes true.
     */
    private void reportError(int loginWay, int errorCode, String errorMessage) {
        LoginEventReporter.reportLoginResult(false, loginWay, errorCode, errorMessage);
    }
}
