/*
 * A phone-number entry page used while binding a phone during login. It reads profile_key and
 * login_way from its arguments and enables the next button only once the input holds exactly 11
 * characters. Next hands the trimmed number, with the same profile_key and login_way, to a
 * VerifyCodeFragment through the container's navigator. Back pops the page and shows a
 * bind-failure toast. Close posts a cancel result to the activity-scoped LoginViewModel, so
 * whatever observes the login result in that activity receives it.
 */
package g.channel.union;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.ToastUtils;

public class AuthBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private ImageView logoView;

    private EditText phoneInputView;
    private ImageView clearView;
    private ImageView backView;
    private ImageView closeView;
    private Button nextButton;
    /**
     * Both stay at their defaults (null and 0) when the fragment has no arguments, and are
     * forwarded to the next page as they are.
     */
    private String profileKey;
    private int loginWay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            profileKey = getArguments().getString("profile_key");
            loginWay = getArguments().getInt("login_way");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_bind_phone, container, false);
        logoView = view.findViewById(R.id.img_logo);
        // The drawable passed after the URL is chosen by isMSdk: logo_m when it is true, logo
        // otherwise.
        ImageLoader.loadImage(getActivity(),logoView, SdkCoreData.getInstance().getLogoUrl(),
                SdkCoreData.isMSdk() ? R.drawable.logo_m : R.drawable.logo);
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
        phoneInputView = view.findViewById(R.id.et_phone_number);
        phoneInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length is taken before trimming, so spaces count: 10 or 12 characters leave
                // next unclickable, and so do 11 spaces.
                if (s.toString().length() == 11) {
                    nextButton.setClickable(true);
                } else {
                    nextButton.setClickable(false);
                }
                // Unlike the length check, this uses the trimmed text, so input made only of
                // whitespace hides the clear icon.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });

        backView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Attaching a click listener makes a view clickable again, so this call must follow it to
        // keep next disabled until 11 characters are typed.
        nextButton.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            // The toast uses the application context, so it still shows after this page has left
            // the back stack.
            getCurNavController().popBackStack();
            ToastUtils.show(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.union_sdk_auth_bind_fail));
        } else if (id == R.id.btn_next_step) {
            // A finishing or detached activity ends the click here, so no navigation is started on
            // a page that is going away.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Bundle bundle = new Bundle();
            // The number is trimmed here, but the 11-character check above ran on the untrimmed
            // text.
            bundle.putString("phone", phoneInputView.getText().toString().trim());
            bundle.putString("profile_key", profileKey);
            bundle.putInt("login_way", loginWay);
            VerifyCodeFragment fragment = new VerifyCodeFragment();
            fragment.setArguments(bundle);
            getCurNavController().navigate(fragment, "AuthBindPhoneVerifyFragment");
        } else if (id == R.id.img_close) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Cancelling is reported as a normal login result with code -100030 rather than as an
            // error. Because the view model comes from the activity, every fragment in that
            // activity that observes getLoginResult sees it.
            UserInfoResponse response = new UserInfoResponse();
            response.code = -100030;
            response.message = "the user cancel login";
            LoginViewModel loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
            loginViewModel.getLoginResult().setValue(response);
        } else if (id == R.id.img_clear) {
            phoneInputView.setText("");
        }
    }
}
