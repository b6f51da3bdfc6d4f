/*
 * Collects a phone number from a visitor account and moves on to a verification page once the
 * number is 11 characters long and the protocol box is ticked. Arguments read in onCreate decide
 * whether back is shown, whether close is hidden and back is blocked in the activity, and which
 * tip text appears. It shares an activity-scoped LoginViewModel: user info results go to
 * LoginPageHelper and LoginResultHandler, and a login-success signal ticks the box and navigates
 * on. Closing the page marks login as still in progress, and destroying it sets the
 * visitor-upgrade destroyed flag.
 */
package g.channel.union;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

/**
 * Screen where a visitor account enters a phone number to upgrade. The number, scene, entry source
 * and close lock are passed on to VerifyCodeFragment.
 */
public class VisitorUpgradeFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ViewModelProvider.Factory viewModelFactory;
    private UserInfoRepository loginRepository;
    private LoginViewModel viewModel;
    private ImageView backButton;
    private ImageView closeButton;
    private ImageView logoView;
    private ImageView clearButton;
    private Button nextStepButton;
    private EditText phoneEditText;
    private CheckBox agreeCheckBox;
    private TextView protocolText;
    //关联游客升级蒙层显示文案
    private TextView tipsText;
    private boolean needShowBack;
    /**
     * This defaults to -1 when no scene is given, which updateTips treats as "hide the tips".
     */
    private int mScene;
    private UserInfoData userInfo;
    private String enterFrom;
    private boolean forceNotClose;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // These argument keys must match what callers write. goToVerify writes the same scene,
            // enter_from and force_not_close keys for VerifyCodeFragment, so renaming one of them
            // breaks both ends.
            needShowBack = getArguments().getBoolean("is_need_shou_back", false);
            mScene = getArguments().getInt("visitor_upgrade_scene", -1);
            enterFrom = getArguments().getString("enter_from");
            forceNotClose = getArguments().getBoolean("force_not_close", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor_upgrade, container, false);
        logoView = view.findViewById(R.id.img_logo);
        // The logo drawable is chosen by isMSdk, and the same drawable is passed to ImageLoader as
        // its default image for the logo URL.
        logoView.setImageResource(SdkCoreData.isMSdk()? R.drawable.logo_m :R.drawable.logo);
        ImageLoader.loadImage(getActivity(), logoView, SdkCoreData.getInstance().getLogoUrl(), SdkCoreData.isMSdk()? R.drawable.logo_m :R.drawable.logo);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
        backButton = view.findViewById(R.id.img_back);
        nextStepButton = view.findViewById(R.id.btn_next_step);
        clearButton = view.findViewById(R.id.img_clear);
        clearButton.setOnClickListener(this);
        phoneEditText = view.findViewById(R.id.et_phone_number);
        tipsText = view.findViewById(R.id.tv_tips);
        //输入框监听
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only at exactly 11 characters of raw text, with spaces
                // counted. "12345678901" enables it, but the same digits plus a trailing space
                // make 12 and disable it, even though goToVerify trims later.
                if (s.toString().length() == 11) {
                    nextStepButton.setEnabled(true);
                } else {
                    nextStepButton.setEnabled(false);
                }
                // The clear icon is hidden both for empty text and for text that is only
                // whitespace.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        backButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);

        loginRepository = new UserInfoRepository();
        viewModelFactory = new LoginViewModelFactory(loginRepository);
        // The ViewModel is scoped to the activity, so other fragments in the same activity share
        // it and its LiveData. This requires the fragment to be attached.
        viewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(LoginViewModel.class);
        //获取用户信息
        viewModel.getUserInfoResult().observe(this, new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> userInfoResponseResource) {
                LoginPageHelper.handleUserInfoResource(getActivity(), loginRepository, userInfoResponseResource);
            }
        });
        viewModel.getUserInfoByParams().observe(this, new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> userInfoResponseResource) {
                LoginResultHandler.handleLoginResult(getActivity(), userInfoResponseResource, userInfo);
            }
        });
        //协议勾选
        agreeCheckBox = view.findViewById(R.id.cb_agree_protocol);
        // This call must come after agreeCheckBox is found, because it returns early on null. It
        // also runs before the checked listener is attached, so restoring the saved state does not
        // write it back to SharedPrefs.
        observeAgreeState();
        LoginPageHelper.expandTouchArea(agreeCheckBox);
        agreeCheckBox.setOnCheckedChangeListener(this);

        protocolText = view.findViewById(R.id.tv_content_protocol);
        LoginPageHelper.setProtocolText(getActivity(), protocolText, agreeCheckBox);

        if (needShowBack) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        // A forced page hides close and blocks back in LoginActivity. Otherwise back is explicitly
        // unblocked, which lifts a lock left by an earlier forced page in the same activity.
        if(forceNotClose){
            closeButton.setVisibility(View.GONE);
            lockActivity();
        }else{
            closeButton.setVisibility(View.VISIBLE);
            unlockActivity();
        }
        updateTips(mScene);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_back) {
            getCurNavController().popBackStack();
        } else if (viewId == R.id.btn_next_step) {
            // Next does nothing but show a toast until the box is ticked. The toast uses the
            // application context, so it does not depend on the fragment's context.
            if (!agreeCheckBox.isChecked()) {
                Context context = SdkCoreData.getInstance().getAppContext();
                ToastUtils.show(context,
                        context.getResources().getString(R.string.union_sdk_agree_agreement_tip));
                return;
            }
            goToVerify();
        } else if (viewId == R.id.img_close) {
            // Finishing is skipped when the activity is gone or already finishing. As on the code
            // page's close, the login stays in progress, and the activity's destroy completes it.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
            LoginState.setLoginInProgress(true);
        } else if (viewId == R.id.img_clear) {
            phoneEditText.setText("");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is stored as the string "true" or "false" under the "Login" group, so it
        // persists across pages.
        SharedPrefs.put("Login",
                "key_cb_agree_protocol", String.valueOf(isChecked));
    }

    private void observeAgreeState() {
        if (getActivity() == null) {
            return;
        }
        if (agreeCheckBox == null) {
            return;
        }
        agreeCheckBox.setChecked(
                LoginPageHelper.isAgreedProtocol());
        LoginViewModel loginViewModel = ViewModelProviders.of(getActivity())
                .get(LoginViewModel.class);
        // This observer is removed when the view is destroyed. A null or false value unticks the
        // box, and true ticks it and goes straight to verification. This path checks neither the
        // 11-character rule nor the box state.
        loginViewModel.getLoginSuccess().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                boolean mIsLoginSuccess = aBoolean != null && aBoolean;
                agreeCheckBox.setChecked(mIsLoginSuccess);
                if (mIsLoginSuccess) {
                    goToVerify();
                }
            }
        });
    }

    private void goToVerify() {
        Activity activity = getActivity();
        // Navigation is skipped when the activity is gone or finishing, or when the view has not
        // been created yet.
        if (activity != null && !activity.isFinishing() && phoneEditText != null) {
            String phoneNumber = phoneEditText.getText().toString().trim();
            Bundle args = new Bundle();
            args.putString("phone", phoneNumber);
            // The scene, entry source and close lock are forwarded unchanged, so the next page
            // shows the same scene and keeps the same lock. is_visitor_upgrade marks the
            // verification as part of this flow.
            args.putBoolean("is_visitor_upgrade", true);
            args.putInt("visitor_upgrade_scene", mScene);
            args.putString("enter_from", enterFrom);
            args.putBoolean("force_not_close", forceNotClose);

            Fragment verifyFragment = new VisitorUpgradeVerifyFragment();
            verifyFragment.setArguments(args);
            getCurNavController().navigate(verifyFragment, "VerifyCodeFragment");
        }
    }

    private void updateTips(int scene) {
        if (tipsText == null) {
            return;
        }
        // Scenes 0, 1, 2 and 3 each show their own text, and scene 2 alone uses the coral color.
        // Scene 3 switches to the stand-alone text when isStandAlone is true. Any other value,
        // including the default -1, hides the tip.
        switch (scene) {
            case 0:
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.union_sdk_visitor_upgrade_tips_scene_auto_login);
                tipsText.setTextColor(getResources().getColor(R.color.gsdk_account_color_999));
                break;
            case 3:
                tipsText.setVisibility(View.VISIBLE);
                if (SdkCoreData.getInstance().isStandAlone()) {
                    tipsText.setText(R.string.union_sdk_visitor_upgrade_tips_scene_pay_stand_alone);
                } else {
                    tipsText.setText(R.string.union_sdk_visitor_upgrade_tips_scene_pay);
                }
                tipsText.setTextColor(getResources().getColor(R.color.gsdk_account_color_999));
                break;
            case 1:
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.union_sdk_visitor_upgrade_tips_scene_get_welfare);
                tipsText.setTextColor(getResources().getColor(R.color.gsdk_account_color_999));
                break;
            case 2:
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.union_sdk_visitor_upgrade_tips_scene_health);
                tipsText.setTextColor(getResources().getColor(R.color.gsdk_account_color_coral));
                break;
            default:
                tipsText.setVisibility(View.GONE);
                break;
        }
    }

    private void lockActivity(){
        FragmentActivity activity = getActivity();
        // Back is blocked only when the host is LoginActivity; other hosts are left unchanged.
        if(activity instanceof LoginActivity){
            ((LoginActivity)activity).blockBack();
        }
    }

    private void unlockActivity(){
        FragmentActivity activity = getActivity();
        if(activity instanceof LoginActivity){
            ((LoginActivity)activity).unblockBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set every time this fragment is destroyed, whether it was closed or
        // replaced.
        VisitorUpgradeState.setDestroyed(true);
    }
}
