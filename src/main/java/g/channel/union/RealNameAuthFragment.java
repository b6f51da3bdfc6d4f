/*
 * Collects a real name and an ID number and submits them through RealNameVerifier. Arguments read
 * in onCreate choose the layout, which buttons show, the hint text and the LoginStatusEvent to
 * post on exit. onViewCreated then wires the fields, the clear buttons and the customer service
 * link; for game types other than 0 it also adds a logo and an agreement checkbox. Text watchers
 * keep the OK button enabled only while both fields hold non-blank text. On success or close, the
 * stored status is posted on EventBus and the activity finishes.
 */
package g.channel.union;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.SdkConfigManager;
import com.ralrino.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 实名认证的 Fragment
 */
public class RealNameAuthFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView serviceView;
    private CheckBox agreeBox;
    private TextView protocolView;
    private Button okButton;
    private ImageView backButton;
    private ImageView closeButton;
    private ImageView logoView;
    private EditText nameField;
    private EditText idField;
    private ImageView clearIdButton;
    private ImageView clearNameButton;
    /**
     * Read from allow_close with a default of true, and also passed to the customer service
     * screen.
     */
    private boolean allowClose;
    /**
     * 为 3 时不显示关闭按钮
     */
    private int identifyId;
    private LoginStatusEvent loginStatus;
    /**
     * The back button shows only when allow_back is true, which defaults to false.
     */
    private boolean allowBack;
    /**
     * Shown in the health tip view when the inflated layout contains one.
     */
    private String hint;
    /**
     * Selects the health layouts in onCreateView.
     */
    private boolean fromHealth;
    /**
     * Passed to RealNameVerifier; defaults to other.
     */
    private String enterFrom;
    /**
     * Both flags start true to match the empty fields, and each watcher reads the other field's
     * flag before enabling OK.
     */
    private boolean nameEmpty = true;
    private boolean idEmpty = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments none of these run, so allowClose stays false and enterFrom stays
            // null rather than taking the defaults given here.
            identifyId = getArguments().getInt("identify_Id");
            allowClose = getArguments().getBoolean("allow_close", true);
            allowBack = getArguments().getBoolean("allow_back", false);
            hint = getArguments().getString("hint");
            fromHealth = getArguments().getBoolean("is_from_health", false);
            enterFrom = getArguments().getString("enter_from", "other");
            if (getArguments().getSerializable("login_status") != null) {
                loginStatus = (LoginStatusEvent) getArguments().getSerializable("login_status");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Chooses among four layouts: health or regular, each split by game type 0 versus any
        // other type. For example, fromHealth false with type 2 gives the stand-alone layout.
        if (fromHealth) {
            if (SdkConfigManager.getInstance().getGameType() == 0) {
                return inflater.inflate(R.layout.fragment_health_real_name_auth,container,false);
            } else {
                return inflater.inflate(R.layout.fragment_health_stand_alone_real_name_auth, container, false);
            }
        }
        if (SdkConfigManager.getInstance().getGameType() == 0) {
            return inflater.inflate(R.layout.fragment_real_name_authentication, container, false);
        }
        return inflater.inflate(R.layout.fragment_stand_alone_real_name_auth, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameField = (EditText) view.findViewById(R.id.et_real_name);
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence string, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence string, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes input of only spaces count as empty, which disables OK.
                String str = editable.toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    nameEmpty = false;
                    clearNameButton.setVisibility(View.VISIBLE);
                    // Enables OK only when the ID field is also non-empty; emptying either field
                    // disables it whatever the other holds.
                    if (!idEmpty) {
                        okButton.setEnabled(true);
                    }
                } else {
                    nameEmpty = true;
                    clearNameButton.setVisibility(View.GONE);
                    okButton.setEnabled(false);
                }
            }
        });
        idField = (EditText) view.findViewById(R.id.et_real_id);
        idField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence string, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    idEmpty = false;
                    clearIdButton.setVisibility(View.VISIBLE);
                    // Mirrors the name watcher with the roles of the two fields swapped.
                    if (!nameEmpty) {
                        okButton.setEnabled(true);
                    }
                } else {
                    clearIdButton.setVisibility(View.GONE);
                    idEmpty = true;
                    okButton.setEnabled(false);
                }
            }
        });
        clearIdButton = (ImageView) view.findViewById(R.id.img_clear_id);
        LoginPageHelper.expandTouchArea(clearIdButton);
        clearIdButton.setOnClickListener(this);
        clearNameButton = (ImageView) view.findViewById(R.id.img_clear_name);
        LoginPageHelper.expandTouchArea(clearNameButton);
        clearNameButton.setOnClickListener(this);

        backButton = view.findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        if (allowBack) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        closeButton = view.findViewById(R.id.img_close);
        // Either condition hides close; for example, identifyId 2 with allowClose true shows it.
        if (identifyId == 3 || !allowClose) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(this);
        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        // Focus changes show a clear icon only for the focused field with non-blank text.
        setupFocusListeners();
        serviceView = (TextView) view.findViewById(R.id.real_name_service);
        setupServiceText();
        // Only non-zero game types get the logo, the agreement checkbox and the protocol text. For
        // type 0, agreeBox stays null and onClick skips the agreement check.
        if (SdkConfigManager.getInstance().getGameType() != 0) {
            logoView = view.findViewById(R.id.img_logo);
            if (logoView != null) {
                ImageLoader.loadImage(getActivity(), logoView, SdkConfigManager.getInstance().getLogoUrl()
                        ,SdkCoreData.isMSdk()? R.drawable.logo_m: R.drawable.logo);
            }
            agreeBox = (CheckBox) view.findViewById(R.id.cb_agree_protocol);
            // The initial checked state is set before the change listener is attached, so
            // restoring it does not write back to SharedPrefs.
            bindAgreementCheck();
            agreeBox.setOnCheckedChangeListener(this);
            protocolView = (TextView) view.findViewById(R.id.tv_content_protocol);
            LoginPageHelper.setProtocolText(getActivity(), protocolView, agreeBox);
        }
        // The inflated layout may lack this view, so the lookup can return null.
        TextView tips = view.findViewById(R.id.tv_health_tip);
        if (tips != null) {
            tips.setText(hint);
        }
        // The show event is reported once each time the view is created.
        LoginEventReporter.reportRealNameVerifyShow();
    }

    private void setupServiceText() {
        // Turns the customer service phrase inside the existing text into a link; empty or missing
        // text leaves the view unchanged.
        if (serviceView != null && !TextUtils.isEmpty(serviceView.getText())) {
            String service = getString(R.string.gsdk_account_customer_service);
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(serviceView.getText());
            // The layout text must contain the phrase. For example, text "Contact customer
            // service" with the phrase "customer service" gives start 8 and end 24.
            int start = serviceView.getText().toString().indexOf(service);
            int end = start + service.length();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The status and close setting are forwarded, so that screen can post the same
                    // status on close and shows close only if allow_close permitted it here.
                    bundle.putSerializable("login_status", loginStatus);
                    bundle.putBoolean("allow_close", allowClose);
                    CustomerServiceFragment fragment = new CustomerServiceFragment();
                    fragment.setArguments(bundle);
                    getCurNavController().navigate(fragment, "CustomerServiceCenterFragment");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Overriding without calling super drops ClickableSpan's default underline and
                    // link color, so the link is drawn only in this color.
                    ds.setColor(getServiceLinkColor());
                }
            }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            serviceView.setText(spannable);
            // LinkMovementMethod lets the span receive taps, and the transparent highlight removes
            // the pressed-state background.
            serviceView.setMovementMethod(LinkMovementMethod.getInstance());
            serviceView.setHighlightColor(SdkCoreData.getInstance().getAppContext().getResources().getColor(
                    android.R.color.transparent));
        }
    }

    private int getServiceLinkColor() {
        return SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.gsdk_account_real_name_service_link);
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.img_back) {
            getCurNavController().popBackStack();
        } else if (vId == R.id.img_clear_name) {
            // Clearing fires the watcher, which hides the clear icon and disables OK.
            nameField.getText().clear();
        } else if (vId == R.id.img_clear_id) {
            idField.getText().clear();
        } else if (vId == R.id.img_close) {
            Activity activity = getActivity();
            if (activity != null) {
                // Close posts the status and a cancel login event with code -1 before finishing.
                postLoginStatus(loginStatus);
                LoginEventPoster.postLoginEvent(-1, getString(R.string.gsdk_account_real_name_authentication_cancel));
                activity.finish();
            }
        } else if (vId == R.id.btn_ok) {
            // The agreement is checked only when the checkbox exists, which means a non-zero game
            // type.
            if (agreeBox != null && !agreeBox.isChecked()) {
                SdkCoreData data = SdkCoreData.getInstance();
                Context context = data.getAppContext();
                ToastUtils.show(context, context.getResources().getString(R.string.union_sdk_agree_agreement_tip));
                return;
            }
            // Clicks stay blocked until a callback arrives, which prevents duplicate submissions;
            // both callbacks restore them if the fragment is still attached.
            okButton.setClickable(false);
            RealNameVerifier.verifyRealName(getActivity(), enterFrom, nameField.getText().toString(), idField.getText().toString(),
                    new ICallback<Object>() {
                        @Override
                        public void onSuccess(@Nullable Object data) {
                            // A callback that arrives after the fragment detaches does nothing,
                            // because there is no activity to finish.
                            if (getActivity() != null) {
                                okButton.setClickable(true);
                                postLoginStatus(loginStatus);
                                ToastUtils.show(getActivity(),
                                        getString(R.string.union_sdk_real_name_authentication_success));
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFailed(@Nullable Object data) {
                            if (getActivity() != null) {
                                okButton.setClickable(true);
                            }
                        }
                    });
        }
    }

    /**
     * Losing focus hides a field's clear icon; gaining focus shows it only when the trimmed text
     * is non-empty.
     */
    private void setupFocusListeners() {
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(nameField.getText().toString().trim())) {
                    clearNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearNameButton.setVisibility(View.GONE);
                }
            }
        });
        idField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(idField.getText().toString().trim())) {
                    clearIdButton.setVisibility(View.VISIBLE);
                } else {
                    clearIdButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void bindAgreementCheck() {
        if (getActivity() != null && agreeBox != null) {
            // The saved agreement state sets the checkbox before the observer can replace it.
            agreeBox.setChecked(LoginPageHelper.isAgreedProtocol());
            // The ViewModel is scoped to the activity, so its login-success value is shared with
            // other fragments there. The observer follows this fragment's view lifecycle.
            LoginViewModel loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
            loginViewModel.getLoginSuccess().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean isAgreed) {
                    applyAgreed(isAgreed);
                }
            });
        }
    }

    private void applyAgreed(@Nullable Boolean isAgreed) {
        agreeBox.setChecked(isAgreed);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle, whether made by the user or by the login-success observer, is saved as the
        // string true or false in the Login store.
        SharedPrefs.put("Login", "key_cb_agree_protocol", String.valueOf(isChecked));
    }

    /**
     * Does nothing for a null status, so screens opened without one only finish.
     */
    private void postLoginStatus(LoginStatusEvent status) {
        if (status != null) {
            EventBus.getDefault().post(status);
        }
    }
}
