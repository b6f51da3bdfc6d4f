/*
 * Second step of the stand-alone phone login. It takes the number from the "phone" argument,
 * requests an SMS code as soon as the view is ready, and hands a completed code to
 * PhoneLoginController.loginWithCode. phoneReady gates both sending and logging in: it becomes
 * true for a non-empty number, on get-code taps and on incomplete input, and false once the view
 * is destroyed. codeSent records whether the last send succeeded, which decides whether back needs
 * confirmation through SMSWaitDialog. The loading overlay is shown and hidden on the host
 * activity, cast to LoginActivity.
 */
package g.channel.union;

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

import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.ui.dialog.SMSWaitDialog;
import com.bytedance.ralrino.sdk.module.account.login.ui.view.VerificationCodeInput;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

import timber.log.Timber;

public class StandAlonePhoneLoginVerifyFragment extends BaseFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private boolean phoneReady = false;
    String phone;
    TextView codeSentView;
    private ApiClient loginSession;
    private VerificationCodeInput codeInput;
    private ImageView closeView;
    ImageView backView;
    TextView getCodeView;
    TextView titleView;
    /**
     * True only after a successful send callback, and reset by a failed one.
     */
    private boolean codeSent = false;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate so phone is set before onViewCreated formats the sent-to
        // text. A missing or empty number leaves phoneReady false, which blocks both sending and
        // submitting.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString("phone");
            if (!TextUtils.isEmpty(phone)) {
                phoneReady = true;
            }
        }
        loginSession = ServiceFactory.createRequestService(SdkCoreData.getInstance().getAppContext());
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
				// A full code is submitted only while phoneReady holds. Each completion builds a
				// new PhoneLoginController for the current number.
				if (phoneReady) {
					PhoneLoginController phoneCodeLogin = new PhoneLoginController(phone, getActivity());
					phoneCodeLogin.loginWithCode(content, codeInput);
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

		closeView.setVisibility(View.VISIBLE);

        // With isApplyVersion set, no code is requested. The sent-to line and the get-code link
        // are hidden and the title asks for a password, while completed input still goes to
        // loginWithCode.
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
     * Shows loading, then asks SmsCodeSender for a code of type 27, with true as the final
     * argument. Both callbacks hide loading and record the outcome in codeSent.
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
                            PhoneLoginController phoneCodeLogin = new PhoneLoginController(phone, getActivity());
                            // The countdown on getCodeView is started with 60 * 1000 = 60000 ms
                            // and a 1000 ms interval. It uses a fresh PhoneLoginController,
                            // separate from any used for login.
                            phoneCodeLogin.startCountDown(60 * 1000, 1000, getCodeView, getActivity());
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
                            // Failures are reported with a fixed -100002 and its string form,
                            // whatever errorCode was received. The message text is passed through.
                            LoginMonitor.reportPhoneCodeLoginFail(-100002, String.valueOf(-100002), msg, "phonecode_fail");
                            ToastUtils.show(SdkCoreData.getInstance().getAppContext(), msg);
                            codeSent = false;
                        }

                        @Override
                        public int getCodeType() {
                            // Fixed code type for this screen. The visitor-upgrade screen switches
                            // between this value and another.
                            return 27;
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
        // A get-code tap forces phoneReady true before sending, so a resend works even for a
        // screen that started without a ready number.
        if (id == R.id.tv_get_code) {
            phoneReady = true;
            sendCode();
        } else if (id == R.id.img_back) {
            // Before a successful send, back pops at once. After one, SMSWaitDialog asks first,
            // and only a choice not to wait pops the stack.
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

            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }

        }
    }

    /**
     * Required by RadioGroup.OnCheckedChangeListener; a change does nothing here.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing phoneReady makes later sendCode calls and code completions do nothing once the
        // view is gone.
        phoneReady = false;
    }

    private void goBack() {
        // Pops the navigation stack only while the activity is running. Any exception from the pop
        // is printed and logged under the gsdk_login tag instead of propagating.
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
