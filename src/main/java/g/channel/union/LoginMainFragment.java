/*
 * Builds the main login screen: a phone-number field, an agreement checkbox, a horizontal list of
 * other login ways, and back and close buttons. onViewCreated wires the views, restores the saved
 * agreement state, gets the activity-scoped LoginViewModel and fills the login-way list before the
 * adapter is created. Both login paths, next step and a list item, require the agreement checkbox
 * and then delegate to LoginPageHelper. Closing, or pressing back at the navigation root,
 * publishes a cancel result on the LoginViewModel login result.
 */
package g.channel.union;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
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

import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.ui.view.CustomEditText;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.DouyinCompatibilityViewModel;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.SdkConfigManager;
import com.ralrino.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginMainFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LoginActivity.BackInterceptor {

    /**
     * 登录输入手机号码
     */
    private  EditText phoneInput;
    private  ImageView backButton;
    private ImageView closeButton;
    private  Button nextStepButton;
    private  ImageView logoView;
    private  CheckBox agreeCheckBox;
    private  TextView protocolTextView;
    /**
     * Read once from the "is_need_shou_back" argument in onCreate; it is false when there are no
     * arguments, and it decides whether the back arrow is shown.
     */
    private boolean showBackButton;

    /**
     * Filled by loadLoginWays before initRecyclerView hands it to the adapter; item click
     * positions are looked up in this list.
     */
    private List<LoginWayKey> loginWays = new ArrayList<>();
    private RecyclerView loginWayList;
    private LoginWayAdapter loginWayAdapter;

    private ViewModelProvider.Factory viewModelFactory;
    private LoginViewModel loginViewModel;

    private UserInfoRepository loginRepository;

    private CustomEditText phoneEditText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showBackButton = getArguments().getBoolean("is_need_shou_back", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_main, container, false);
        logoView = view.findViewById(R.id.img_logo);
        // The image comes from the configured logo URL; the drawable passed last is picked by
        // SdkCoreData.isMSdk().
        ImageLoader.loadImage(getActivity(),logoView, SdkConfigManager.getInstance().getLogoUrl(), SdkCoreData.isMSdk() ? R.drawable.logo_m : R.drawable.logo);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = view.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
        backButton = view.findViewById(R.id.img_back);
        nextStepButton = view.findViewById(R.id.btn_next_step);
        phoneEditText = view.findViewById(R.id.et_phone_number);

        if (SdkCoreData.getInstance().getConfig().isApplyVersion) {
            //审核版才需要修改文案
            phoneEditText.getEtInput().setHint(R.string.gsdk_account_hint_enter_account);
        }
        // The inner EditText of CustomEditText; its text, trimmed, is what the next-step button
        // and way 2 pass to the verify screen.
        phoneInput = phoneEditText.getEtInput();
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 手机号为11位时才可下一步
                if(s.toString().length() == 11){
                    // The count is taken on the raw text, spaces included, and trimming happens
                    // only later; 10 or 12 characters disable the button again.
                    nextStepButton.setEnabled(true);
                }else{
                    nextStepButton.setEnabled(false);
                }
            }
        });

        backButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);


        // ViewModelProviders.of(activity).get returns the activity's stored LoginViewModel when
        // one exists, so this factory only matters for the first creation in that activity.
        loginRepository = new UserInfoRepository();
        viewModelFactory = new LoginViewModelFactory(loginRepository);

        loginViewModel = ViewModelProviders.of(getActivity(), viewModelFactory)
                .get(LoginViewModel.class);

        //我同意协议
        agreeCheckBox = view.findViewById(R.id.cb_agree_protocol);
        // Restored before the listener is attached, so setting the saved state does not fire
        // onCheckedChanged and write the preference back.
        restoreAgreeState();
        LoginPageHelper.expandTouchArea(agreeCheckBox);
        agreeCheckBox.setOnCheckedChangeListener(this);
        //协议
        protocolTextView = view.findViewById(R.id.tv_content_protocol);
        LoginPageHelper.setProtocolText(getActivity(), protocolTextView, agreeCheckBox);

        //返回按钮
        if (showBackButton) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        loginWayList = view.findViewById(R.id.recyclerview);
        // Order matters: the list must be filled before initRecyclerView builds the adapter from
        // it.
        loadLoginWays();
        initRecyclerView();
        // Runs on every view creation, so coming back to this screen reports the window again.
        LoginEventReporter.reportLoginWindowShow();
    }

    private void initRecyclerView() {
        loginWayAdapter = new LoginWayAdapter(loginWays);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        loginWayList.setLayoutManager(mLinearLayoutManager);
        loginWayList.setAdapter(loginWayAdapter);
        loginWayAdapter.setItemClickListener(new LoginWayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int loginWayPosition) {
                // The position only picks the entry; its integer way id is what decides the branch
                // in performLogin.
                LoginWayKey loginWay =  loginWays.get(loginWayPosition);
                onLoginWaySelected(loginWay.loginWay);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {
            getCurNavController().popBackStack();
        } else if (id == R.id.btn_next_step) {
            // Same agreement gate as onLoginWaySelected: without the tick only a toast is shown
            // and nothing navigates.
            if (!agreeCheckBox.isChecked()) {
                Context appContext = SdkCoreData.getInstance().getAppContext();
                ToastUtils.show(appContext, appContext.getResources().getString(R.string.union_sdk_agree_agreement_tip)     );
                return;
            }
            LoginPageHelper.showVerifyFragment(getActivity(), phoneInput.getText().toString().trim());

        } else if (id == R.id.img_close) {
            // cancelLogin only runs while the activity exists and is not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                cancelLogin();

            }
        } else if (id == R.id.img_clear) {
            phoneInput.setText("");
        }
    }

    private void onLoginWaySelected(int loginWay){
        if (!agreeCheckBox.isChecked()) {
            Context appContext = SdkCoreData.getInstance().getAppContext();
            ToastUtils.show(appContext, appContext.getResources().getString(R.string.union_sdk_agree_agreement_tip));
            return;
        }
        // Way 4 sets the activity-scoped compatibility flag before performLogin, so the flag is
        // already true when that login begins.
        if(loginWay == 4){
            DouyinCompatibilityViewModel douyinCompatibilityViewModel = ViewModelProviders.of(getActivity()).get(DouyinCompatibilityViewModel.class);
            douyinCompatibilityViewModel.setDouyinCompatible(true);
        }
        performLogin(loginWay);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored as the string "true" or "false" under "Login"/"key_cb_agree_protocol", the same
        // key ProtocolFragment writes from its agree and disagree buttons.
        SharedPrefs.put("Login", "key_cb_agree_protocol", String.valueOf(isChecked));
    }

    private void loadLoginWays() {
        // Cleared first so a recreated view does not append the same ways again.
        loginWays.clear();
        Context context = SdkCoreData.getInstance().getAppContext();
        List<Integer> loginWayList = SdkConfigManager.getInstance().getLoginList();
        // With no configured list the default order is way 1 (only for visitors), then 4, then 3.
        if (loginWayList == null || loginWayList.size() == 0) {
            if (VisitorHelper.isVisitor()) {
                addLoginWay(loginWays, new LoginWayKey(1, context.getResources().getString(R.string.gsdk_account_visitor_login)));
            }
            addLoginWay(loginWays, new LoginWayKey(4, context.getResources().getString(R.string.gsdk_account_dy_login)));
            addLoginWay(loginWays,new LoginWayKey(3, context.getResources().getString(R.string.gsdk_account_tt_login)));
        } else {
            int item;
            // Configured order is kept and values without a case are skipped; for example [3, 7,
            // 4] yields 3 then 4, and 1 is added only when VisitorHelper.isVisitor() is true.
            for (int index = 0; index < loginWayList.size(); index++) {
                item = loginWayList.get(index);
                switch (item) {
                    case 1:
                        if (VisitorHelper.isVisitor()) {
                            addLoginWay(loginWays, new LoginWayKey(1, context.getResources().getString(R.string.gsdk_account_visitor_login)));
                        }
                        break;
                    case 3:
                        addLoginWay(loginWays,new LoginWayKey(3, context.getResources().getString(R.string.gsdk_account_tt_login)));
                        break;
                    case 4:
                        addLoginWay(loginWays, new LoginWayKey(4, context.getResources().getString(R.string.gsdk_account_dy_login)));
                        break;
                }
            }
        }
    }

    private void restoreAgreeState() {
        if (getActivity() == null || agreeCheckBox == null) {
            return;
        }
        agreeCheckBox.setChecked(LoginPageHelper.isAgreedProtocol());
    }

    /**
     * Dispatches on the way id; ways 2 to 4 check the host activity first, while way 1 checks only
     * loginViewModel and passes an empty string.
     */
    private void performLogin(int type) {
        switch (type) {
            case 2:
                if(getActivity() != null && !getActivity().isFinishing() && phoneInput != null){
                    LoginPageHelper.showVerifyFragment(getActivity(), phoneInput.getText().toString().trim());
                }
                break;
            case 3:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    LoginPageHelper.trackToutiaoLogin(getActivity());
                }
                break;
            case 4:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    LoginPageHelper.trackDouyinLogin(getActivity());
                }
                break;

            case 1:
                if(loginViewModel != null){
                    LoginPageHelper.loginVisitorFromPrompt(getActivity(), "");
                }

        }
    }

    private void addLoginWay(List<LoginWayKey> list, LoginWayKey way) {
        // Duplicates are found with List.contains, so what counts as already present depends on
        // LoginWayKey.equals.
        if (list == null || list.contains(way)) {
            return;
        }
        list.add(way);
    }

    /**
     * Publishes a response with code -100030 and a cancel message on the activity's LoginViewModel
     * login result; LiveData.setValue must be called on the main thread and notifies active
     * observers at once.
     */
    private void cancelLogin() {
        UserInfoResponse userInfoResponse = new UserInfoResponse();
        userInfoResponse.code = -100030;
        userInfoResponse.message = "the user cancel login";
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // No factory is passed, so this reaches the instance already stored for the activity,
            // such as the one obtained in onViewCreated.
            LoginViewModel loginViewModel = ViewModelProviders.of(activity).get(LoginViewModel.class);
            loginViewModel.getLoginResult().setValue(userInfoResponse);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed only in onDestroy, so the interceptor stays attached
        // while the fragment is paused or stopped.
        registerActivityListener();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterActivityListener();
    }



    private void registerActivityListener() {
        LoginActivity loginActivity = getLoginActivity();
        if (loginActivity != null) {
            loginActivity.addBackInterceptor(this);
        }
    }

    private void unregisterActivityListener() {
        LoginActivity loginActivity = getLoginActivity();
        if (loginActivity != null) {
            loginActivity.removeBackInterceptor(this);
        }
    }

    /**
     * Returns null when detached or when the host is not a LoginActivity, and both listener
     * methods then do nothing.
     */
    private LoginActivity getLoginActivity() {
        LoginActivity result = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            result = (LoginActivity) activity;
        }
        return result;
    }

    @Override
    public boolean interceptBack() {
        boolean intercept = false;

        if (getCurNavController().isAtRoot()) {
            cancelLogin();
        }
        return intercept;
    }

}
