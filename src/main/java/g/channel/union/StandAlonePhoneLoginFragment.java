/*
 * Collects a phone number on a screen that can only be closed, not backed out of, and hands it to
 * StandAlonePhoneLoginVerifyFragment once the protocol checkbox is ticked. A text watcher enables
 * the Next button and shows the clear icon based on the trimmed input. The checkbox starts from
 * LoginPageHelper.isAgreedProtocol() and is written to SharedPrefs on each change. The fragment
 * also observes an activity-scoped LoginViewModel: a true login-success value ticks the box and
 * runs the same navigation as Next. The tips line shows the "hint" argument, or a default string
 * when none was given.
 */
package g.channel.union;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.SdkConfigManager;
import com.ralrino.ToastUtils;

/**
 * 手机号-免密登录
 */
public class StandAlonePhoneLoginFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText phoneInput;
    private Button nextButton;
    private ImageView logoView;
    private ImageView backView;
    private ImageView clearView;
    private CheckBox agreeCheckBox;
    private TextView protocolView;
    /**
     * Holds the optional "hint" argument. It stays null when there are no arguments, and
     * onViewCreated then falls back to a default tips string.
     */
    private String hint;
    private TextView tipsView;
    private ImageView closeView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor_upgrade, container, false);
        logoView = view.findViewById(R.id.img_logo);
        // The bundled logo, chosen by SdkCoreData.isMSdk(), is set first. The same drawable is
        // then passed to ImageLoader along with the configured logo URL.
        logoView.setImageResource(SdkCoreData.isMSdk() ? R.drawable.logo_m : R.drawable.logo);
        ImageLoader.loadImage(getActivity(), logoView, SdkConfigManager.getInstance().getLogoUrl(), SdkCoreData.isMSdk() ? R.drawable.logo_m : R.drawable.logo);
        // Arguments are read here so hint is set before onViewCreated uses it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            hint = bundle.getString("hint");
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeView = view.findViewById(R.id.img_close);
        closeView.setOnClickListener(this);
        backView = view.findViewById(R.id.img_back);
        nextButton = view.findViewById(R.id.btn_next_step);
        clearView = view.findViewById(R.id.img_clear);
        clearView.setOnClickListener(this);
        phoneInput = view.findViewById(R.id.et_phone_number);
        tipsView = view.findViewById(R.id.tv_tips);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only at exactly 11 characters. The count is taken after
                // trimming, matching the trimmed number that goToCodeLogin passes on.
                if (s.toString().trim().length() == 11) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                // The clear icon follows the trimmed text, so whitespace-only input hides it.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });
        backView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        agreeCheckBox = view.findViewById(R.id.cb_agree_protocol);
        // bindAgreeState runs before the checked-change listener is attached. Restoring the saved
        // state therefore does not write it straight back through onCheckedChanged.
        bindAgreeState();
        LoginPageHelper.expandTouchArea(agreeCheckBox);
        agreeCheckBox.setOnCheckedChangeListener(this);
        protocolView = view.findViewById(R.id.tv_content_protocol);
        LoginPageHelper.setProtocolText(getActivity(), protocolView, agreeCheckBox);
        // Back is hidden and close is shown, so the img_back branch of onClick only matters if
        // this visibility is changed.
        backView.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);

        tipsView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(hint)) {
            tipsView.setText(hint);
        } else {
            tipsView.setText(R.string.union_sdk_visitor_upgrade_tips_scene_pay_stand_alone);
        }
        tipsView.setTextColor(getResources().getColor(R.color.gsdk_account_color_999));

    }

    @Override
    public void onClick(View v) {
        // Handles clicks by view id. Next refuses to navigate until the protocol box is ticked,
        // and shows a toast through the application context instead.
        int id = v.getId();
        if (id == R.id.img_back) {
            getCurNavController().popBackStack();
        } else if (id == R.id.btn_next_step) {
            if (!agreeCheckBox.isChecked()) {
                Context context = SdkCoreData.getInstance().getAppContext();
                ToastUtils.show(context,
                        context.getResources().getString(R.string.union_sdk_agree_agreement_tip));
                return;
            }
            goToCodeLogin();
        } else if (id == R.id.img_close) {
            // Close finishes the whole hosting activity. The guard leaves a null or
            // already-finishing activity alone.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        } else if (id == R.id.img_clear) {
            // Clearing the text fires the watcher, which disables Next and hides this icon again.
            phoneInput.setText("");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the agreement as the string "true" or "false" under the "Login" group. This runs
        // on every change, including those made by the login-success observer.
        SharedPrefs.put("Login",
                "key_cb_agree_protocol", String.valueOf(isChecked));
    }

    /**
     * This is skipped when there is no activity or checkbox yet. The ViewModel is activity-scoped
     * and the observer follows this fragment's view lifecycle, so a login-success value posted
     * elsewhere in the activity reaches this screen while it is alive. A null value counts as
     * false.
     */
    private void bindAgreeState() {
        if (getActivity() != null && agreeCheckBox != null) {
            agreeCheckBox.setChecked(LoginPageHelper.isAgreedProtocol());
            ViewModelProviders
                    .of(getActivity())
                    .get(LoginViewModel.class)
                    .getLoginSuccess()
                    .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean value) {
                            applyAgreed(value);
                        }

                        public void applyAgreed(@Nullable Boolean value) {
                            if (value == null) {
                                value = false;
                            }

                            // setChecked fires onCheckedChanged, so a posted value is also saved
                            // to SharedPrefs.
                            agreeCheckBox.setChecked(value);
                            if (value) {
                                // A true value navigates directly. It skips both the agreement
                                // check in onClick and the 11-character check that gates the Next
                                // button.
                                goToCodeLogin();
                            }
                        }
                    });
        }
    }

    /**
     * Reports the login request before the activity and field checks, so the report is sent even
     * when navigation is skipped.
     */
    private void goToCodeLogin() {
        LoginEventReporter.reportLoginRequest(true, 2);
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && phoneInput != null) {
            // The trimmed number becomes the "phone" argument, which
            // StandAlonePhoneLoginVerifyFragment reads in onCreate.
            String phone = phoneInput.getText().toString().trim();
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            Fragment nextFragment = new StandAlonePhoneLoginVerifyFragment();
            nextFragment.setArguments(bundle);
            getCurNavController().navigate(nextFragment, "StandAlonePhoneLoginVerifyFragment");
        }
    }


}
