/*
 * Verification-code screen for two flows chosen by the "is_visitor_upgrade" argument. The upgrade
 * flow binds a visitor account to the phone through PhoneLoginController.bindVisitor, and the
 * other flow logs in with loginWithCode. As on the stand-alone screen, a code is sent when the
 * view is ready, phoneReady gates sending and submitting, and codeSent decides whether back needs
 * SMSWaitDialog confirmation. The flow flag also picks the SMS code type and what closing does:
 * the upgrade flow finishes the activity and sets LoginState's in-progress flag, while the other
 * posts a cancelled result to the activity-scoped LoginViewModel. "force_not_close" hides the
 * close icon.
 */
package g.channel.union;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.ui.dialog.SMSWaitDialog;
import com.bytedance.ralrino.sdk.module.account.login.ui.view.VerificationCodeInput;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

import timber.log.Timber;

public class VisitorUpgradeVerifyFragment extends BaseFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private boolean phoneReady = false;
    String phone;
    TextView codeSentView;
    private VerificationCodeInput codeInput;
    private ImageView closeView;
    ImageView backView;
    TextView getCodeView;
    TextView titleView;
    private boolean codeSent = false;
    /**
     * Set from "is_visitor_upgrade", default false. It selects bindVisitor or loginWithCode on
     * completion, the code type (35 or 27) and the close behaviour.
     */
    private boolean isVisitorUpgrade = false;
    private boolean forceNotClose;
    /**
     * Passed only to bindVisitor in the upgrade flow.
     */
    private String enterFrom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString("phone");
            isVisitorUpgrade = bundle.getBoolean("is_visitor_upgrade", false);
            forceNotClose = bundle.getBoolean("force_not_close", false);
            enterFrom = bundle.getString("enter_from");
            // The "other" default applies only when a bundle exists. Without arguments, enterFrom
            // stays null and phoneReady stays false.
            if (enterFrom == null) {
                enterFrom = "other";
            }
            if (!TextUtils.isEmpty(phone)) {
                phoneReady = true;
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
        codeSentView = view.findViewById(R.id.tv_code_has_been_sent_to);
        codeSentView.setText(getString(R.string.union_sdk_has_send_code,phone));
        getCodeView = view.findViewById(R.id.tv_get_code);
        getCodeView.setOnClickListener(this);
        backView = view.findViewById(R.id.img_back);
        backView.setOnClickListener(this);
		closeView = view.findViewById(R.id.img_close);
        closeView.setOnClickListener(this);
        codeInput = view.findViewById(R.id.msg_code_view);
        codeInput.setOnCompleteListener(new VerificationCodeInput.CompleteListener() {
            @Override
            public void onComplete(String content) {
				if (phoneReady) {
					// The upgrade path binds the visitor (passing enterFrom), the plain path logs in.
					if (isVisitorUpgrade) {
                        PhoneLoginController phoneCodeLogin = new PhoneLoginController(phone, getActivity());
						phoneCodeLogin.bindVisitor(content, codeInput, enterFrom);
					} else {
						PhoneLoginController phoneCodeLogin = new PhoneLoginController(phone,getActivity());
						phoneCodeLogin.loginWithCode(content, codeInput);
					}
				}
            }

            @Override
            public void onIncomplete() {
                // Input that drops back below full length re-arms phoneReady and hides the
                // activity's loading overlay.
                phoneReady = true;
                if (getActivity() != null && !getActivity().isFinishing()) {
                     ((LoginActivity) getActivity()).hideLoading();
                }
            }
        });

		// With force_not_close the close icon is gone, leaving back as the only on-screen exit.
		if (forceNotClose) {
			closeView.setVisibility(View.GONE);
		} else {
			closeView.setVisibility(View.VISIBLE);
		}

        // With isApplyVersion set, no code is sent and the title asks for a password. Completed
        // input still goes to bindVisitor or loginWithCode as the flow dictates.
        if (SdkCoreData.getInstance().getConfig().isApplyVersion){
            /*不发送验证码，提示输入密码*/
            codeSentView.setVisibility(View.GONE);
            getCodeView.setVisibility(View.GONE);
            titleView.setText(getString(R.string.union_sdk_enter_password));
        }else {
            /*正常获取验证码流程*/
            sendCode();
        }
    }

    /**
     * Shows loading and requests a code through SmsCodeSender. Success starts the resend countdown
     * and sets codeSent, and failure clears it.
     */
    private void sendCode() {
        if (phoneReady && getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((LoginActivity) getActivity()).showLoading();
            }
            SmsCodeSender.sendCode(getActivity(), phone,
                    new SmsCodeSender.SendCodeCallback() {
                        @Override
                        public void onSuccess() {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((LoginActivity) getActivity()).hideLoading();
                            }
                            getCodeView.setTextColor(SdkCoreData.getInstance().getAppContext().getResources()
                                    .getColor(R.color.union_sdk_hint_color));
                            PhoneLoginController phoneCodeLogin = new PhoneLoginController(phone,getActivity());
                            // The countdown on getCodeView runs for 60 * 1000 = 60000 ms with a
                            // 1000 ms interval.
                            phoneCodeLogin.startCountDown(60 * 1000, 1000, getCodeView,getActivity());
                            ToastUtils.show(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance()
                                    .getAppContext().getResources()
                                    .getString(R.string.union_sdk_captcha_sent));
                            codeSent = true;
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ((LoginActivity) getActivity()).hideLoading();
                            }
                            // Failures are reported with a fixed -100002, whatever errorCode was
                            // received.
                            LoginMonitor.reportPhoneCodeLoginFail(-100002, String.valueOf(-100002), msg, "phonecode_fail");
                            ToastUtils.show(SdkCoreData.getInstance().getAppContext(), msg);
                            codeSent = false;

                            // Besides the toast, error code 1001 pops back to the previous screen
                            // through goBack.
                            if (errorCode == 1001){
                                goBack();
                            }

                        }

                        @Override
                        public int getCodeType() {
                            // An upgrade flow requests code type 35. A plain login requests 27,
                            // the same as the stand-alone screen.
                            return isVisitorUpgrade ? 35 : 27;
                        }

                        @Override
                        public void onMessage(String message, int code) {
                        }
                    }, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A get-code tap forces phoneReady true before sending again.
        if (id == R.id.tv_get_code) {
            phoneReady = true;
            sendCode();
        } else if (id == R.id.img_back) {
            // Before a successful send, back pops immediately. After one, the wait dialog pops
            // only when the user chooses not to wait.
            if (!codeSent) {
                goBack();
            } else {
                SMSWaitDialog.create(getActivity(), new SMSWaitDialog.SMSWaitListener() {
                    @Override
                    public void onWaitSelected(boolean isWaiting) {
                        if (!isWaiting) {
                            goBack();
                        }
                    }
                }).showDialog();
            }
        } else if (id == R.id.img_close) {
			FragmentActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				if (isVisitorUpgrade) {
					activity.finish();
				} else {
					// The plain flow does not finish the activity here. It posts a
					// UserInfoResponse with code -100030 and a cancel message to getLoginResult
					// for its observers.
					UserInfoResponse userInfoResponse = new UserInfoResponse();
					userInfoResponse.code = -100030;
					userInfoResponse.message = "the user cancel login";
					LoginViewModel loginViewModel =
							(LoginViewModel) ViewModelProviders.of(activity).get(LoginViewModel.class);
					loginViewModel.getLoginResult().setValue(userInfoResponse);
				}
			}
			// This flag is set in the upgrade flow even when the activity was null or finishing
			// and nothing else happened.
			if (isVisitorUpgrade) {
				LoginState.setLoginInProgress(true);
			}
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing phoneReady makes later sendCode calls and code completions do nothing after the
        // view is destroyed.
        phoneReady = false;
    }

    private void goBack() {
        // Pops only while the activity is running. Exceptions from the pop are printed and logged
        // under gsdk_login rather than thrown.
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getCurNavController().popBackStack();
            }
        }catch (Exception e){
            e.printStackTrace();
            Timber.tag("gsdk_login").e(e);
        }
    }

}
