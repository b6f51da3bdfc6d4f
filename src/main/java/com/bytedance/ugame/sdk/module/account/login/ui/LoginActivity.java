/*
 * Hosts the account login flow: onCreate reads intent extras and stored preferences to pick one
 * starting screen (main login, stand-alone phone login, visitor upgrade, account switch, real-name
 * verification, auto login or the stored-account list) and shows it through a Navigator bound to
 * the nav host container. Login outcomes arrive through LiveData observers, and auto-login results
 * are forwarded into LoginViewModel so that onLoginResponse decides in one place whether to post
 * an EventBus LoginStatusEvent and finish, ask for real-name verification, or show visitor
 * upgrade. Auto login keeps its screen up for at least three seconds using a delayed Handler
 * message, which switchAccount and onDestroy cancel. Back presses pass a block flag and registered
 * interceptors before any cancel or pending event is posted.
 */
package com.bytedance.ugame.sdk.module.account.login.ui;


import g.channel.union.R;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.module.popup.api.IPopupService;
import com.bytedance.ugame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ralrino.sdk.module.account.login.ui.dialog.TipsAuthBindVisitorDialog;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.BindVisitorViewModel;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.DouyinCompatibilityViewModel;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.SecondaryLoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.ralrino.DatabaseManager;
import com.ralrino.AppLogHelper;
import com.ralrino.SdkConfigManager;
import android.arch.lifecycle.MutableLiveData;
import com.ralrino.ToastUtils;

import g.channel.union.SwitchAccountFragment;
import g.channel.union.AuthTypeMapper;
import g.channel.union.AutoLoginFragment;
import g.channel.union.BaseActivity;
import g.channel.union.BindVisitorRepository;
import g.channel.union.BindVisitorViewModelFactory;
import g.channel.union.CheckCodeHelper;
import g.channel.union.ErrorHelper;
import g.channel.union.KeyboardHelper;
import g.channel.union.LoginEventPoster;
import g.channel.union.LoginEventReporter;
import g.channel.union.LoginState;
import g.channel.union.LoginManager;
import g.channel.union.LoginMonitor;
import g.channel.union.LoginRepositoryImpl;
import g.channel.union.UserInfoRepository;
import g.channel.union.LoginTypeHelper;
import g.channel.union.LoginViewModelFactory;
import g.channel.union.LoginMainFragment;
import g.channel.union.NavigatorRegistry;
import g.channel.union.Navigator;
import g.channel.union.RealNameAuthFragment;
import g.channel.union.SecondaryLoginViewModelFactory;
import g.channel.union.LoginPlatformHandler;
import g.channel.union.StandAlonePhoneLoginFragment;
import g.channel.union.UserInfoHandler;
import g.channel.union.VisitorUpgradeFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class LoginActivity extends BaseActivity {

    /**
     * Timber tag for the auto-login log lines in this activity.
     */
    private static final String TAG = "{autologin}";

    /**
     * Lets a screen consume the back press before the activity acts on it; instances register
     * through addBackInterceptor and are asked in onBackPressed.
     */
    public interface BackInterceptor {
        /**
         * 拦截返回按钮
         *
         * @return 返回true，拦截事件，false, 不拦截
         */
        boolean interceptBack();
    }

    /**
     * Created in onCreate for the my_nav_host_fragment container and released through
     * NavigatorRegistry.destroy in onDestroy; every screen change goes through it.
     */
    Navigator navigator;
    /**
     * Created only by startAutoLogin, so it is null on every other start path;
     * observeAccountsAndLogin's "is_auto_login" branch dereferences it and depends on
     * startAutoLogin running first.
     */
    SecondaryLoginViewModel secondaryLoginViewModel;
    /**
     * Replaced by the snapshot each time observeAccountsAndLogin's observer fires, so it can
     * become null when the database delivers null; handleAutoLoginResult reads it afterwards.
     */
    List<UserInfoData> userInfoList = new ArrayList<>();

    /**
     * Set by showBindVisitorDialog and passed to UserInfoHandler by both bind-result handlers; it
     * stays 0 if those results arrive before the dialog was shown.
     */
    private long ttUserId;
    /**
     * While true, onBackPressed returns at once, before interceptors run and before any event is
     * posted.
     */
    private boolean backBlocked = false;
    /**
     * Read from the "popup_window_id" extra; only a value above 0 makes onDestroy remove a popup
     * window.
     */
    private int popupWindowId = 0;
    /**
     * Defaults to "other" when the extra is missing, so the reporters and fragment bundles never
     * get null from this field.
     */
    private String enterFrom;
    private ViewModelProvider.Factory secondaryLoginFactory;
    private ViewModelProvider.Factory bindVisitorFactory;
    private BindVisitorViewModel bindVisitorViewModel;
    private LoginViewModel loginViewModel;
    private TipsAuthBindVisitorDialog tipsAuthBindVisitorDialog;
    private DouyinCompatibilityViewModel douyinCompatibilityViewModel;
    /**
     * Event held back while real-name verification is shown; postPendingLoginEvent posts it at
     * most once and then clears it.
     */
    private LoginStatusEvent pendingLoginEvent = null;
    /**
     * Ordered by registration; onBackPressed walks it from the end, so the newest interceptor is
     * asked first.
     */
    private final List<BackInterceptor> backInterceptors = new ArrayList<>(4);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before the routing below, because every branch navigates through this
        // navigator.
        navigator = NavigatorRegistry.create(R.id.my_nav_host_fragment, getSupportFragmentManager());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppLogHelper.onEvent("login_show");
        douyinCompatibilityViewModel = ViewModelProviders.of(this).get(DouyinCompatibilityViewModel.class);
        // Defaults to 0, which onDestroy treats as no popup window to remove.
        popupWindowId = getIntent().getIntExtra("popup_window_id", 0);
        enterFrom = getIntent().getStringExtra("enter_from");
        if (enterFrom == null) {
            enterFrom = "other";
        }

        // Start-screen precedence follows this chain, and only the first true test applies: Douyin
        // compatibility wins over every intent flag, and auto login is tried only when no intent
        // flag matched and both stored preferences allow it. Example: extras "is_switch" and
        // "verify_name" both true open the account switch, not verification.
        if (douyinCompatibilityViewModel.getDouyinCompatible()) {
            LoginMainFragment fragment = new LoginMainFragment();
            navigator.navigate(fragment);
        } else if (isStandAlonePhoneLogin()) {
            showStandAlonePhoneLogin();
        } else if (isVisitorUpgrade()) {
            showVisitorUpgrade(getIntent().getIntExtra("visitor_upgrade_scene", -1));
        } else if (isSwitch()) {
            switchAccount();
        } else if (isVerify()) {
            showVerify(getIntent().getIntExtra("verify_type", 0), null);
        } else if (isAutoLogin() && isAutoLoginEnabled()) {
            startAutoLogin();
        } else {
            // Default path: stored accounts lead to SwitchAccountFragment, no accounts to the main
            // login screen.
            observeAccountsAndLogin("is_login", this);
        }

        // The view models and observers below are registered after routing; LiveData delivers to
        // them only once the lifecycle is started, so results caused by the start screen still
        // reach these handlers.
        bindVisitorFactory = BindVisitorViewModelFactory.getInstance(new BindVisitorRepository());
        bindVisitorViewModel = ViewModelProviders.of(this, bindVisitorFactory).get(BindVisitorViewModel.class);
        bindVisitorViewModel.getVisitorInfo().observe(this, this::onBindVisitorResult);

        loginViewModel = ViewModelProviders.of(this, new LoginViewModelFactory(new UserInfoRepository()))
                .get(LoginViewModel.class);
        // Auto-login results are also pushed into this LiveData by handleAutoLoginResult, so
        // onLoginResponse handles both manual and automatic logins.
        loginViewModel.getLoginResult().observe(this, this::onLoginResponse);
        loginViewModel.getUserInfoByParams().observe(this, this::onUserInfoByParamsResult);
    }

    /**
     * Null events are dropped so callers can pass an optional event without checking it.
     */
    private void postLoginEvent(LoginStatusEvent event) {
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * When LoginState reports the visitor-not-first-login flag, the flag is cleared so it applies
     * once, the event is posted and the activity closes; otherwise the event is not posted here
     * and the visitor upgrade screen opens with scene 0 instead.
     */
    private void handleLoginEvent(LoginStatusEvent event) {
        if (isVisitorNotFirstLogin()) {
            LoginState.clearVisitorNotFirstLogin(getApplicationContext());
            postLoginEvent(event);
            finish();
        } else {
            showVisitorUpgrade(0);
        }
    }

    private void showVisitorUpgrade(int visitorUpgradeScene) {
        // Starts an asynchronous one-shot read of stored accounts; the screen below is shown
        // without waiting for it.
        saveVisitorSdkOpenId();
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        boolean forceShow = false;
        if (intent != null) {
            forceShow = intent.getBooleanExtra("force_not_close", false);
        }
        // Records the current flow type from getType, e.g. 2 when the intent had "is_switch", 1
        // when no flag matched.
        LoginState.setLoginType(getType());
        bundle.putInt("visitor_upgrade_scene", visitorUpgradeScene);
        bundle.putString("enter_from", enterFrom);
        // The same "force_not_close" extra that showVerify turns into allow_close is passed here
        // unchanged.
        bundle.putBoolean("force_not_close", forceShow);
        VisitorUpgradeFragment visitorUpgradeFragment = new VisitorUpgradeFragment();
        visitorUpgradeFragment.setArguments(bundle);
        navigator.navigate(visitorUpgradeFragment);
        dimBackground();
    }

    /**
     * Reads stored accounts once and, for each row with userType 1, reports an account update
     * start and stores its sdkOpenId under "visitor_sdk_o_id"; when several rows match, the last
     * one processed is the value left in preferences.
     */
    private void saveVisitorSdkOpenId() {
        final LiveData<List<UserInfoData>> userInfoLiveData = DatabaseManager.getInstance().getDatabase()
                .getUserInfoDao().observeAll();
        userInfoLiveData.observe(this, new Observer<List<UserInfoData>>() {
            @Override
            public void onChanged(@Nullable List<UserInfoData> userInfoData) {
                // Removing the observer on the first delivery makes this a one-time read, so later
                // database changes do not report again.
                userInfoLiveData.removeObserver(this);
                if (userInfoData != null && !userInfoData.isEmpty()) {
                    for (UserInfoData data : userInfoData) {
                        if (data.userType == 1) {
                            LoginEventReporter.reportAccountUpdateStart(data.ttUserId, data.sdkOpenId,
                                    enterFrom);
                            SpUtil.setSharedPreferences("visitor_sdk_o_id",
                                    data.sdkOpenId, getApplicationContext());
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes the optional hint extra to the fragment as "hint"; a missing extra yields a null hint
     * in the bundle.
     */
    private void showStandAlonePhoneLogin() {
        Fragment fragment = new StandAlonePhoneLoginFragment();
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        if (intent != null) {
            String hint = intent.getStringExtra("stand_alone_phone_login_hint");
            bundle.putString("hint", hint);
        }
        fragment.setArguments(bundle);
        navigator.navigate(fragment);
        dimBackground();
    }

    /**
     * 显示实名认证界面
     *
     * @param identityType 实名认证类型
     */
    private void showVerify(int identityType, LoginStatusEvent event) {
        // The do/while(false) block lets the low-identity case leave through break without running
        // the navigation below.
        do {
            // identityType 0 means "use the configured type"; when the configured type is 1, the
            // activity posts code -2 with the low-authentication message and closes instead of
            // showing the screen.
            if (identityType == 0 && SdkConfigManager.getInstance().getIdentityType() == 1) {
                LoginEventPoster.postLoginEvent(-2,
                        getString(R.string.gsdk_account_real_name_authentication_low));
                finish();
                break;
            }

            // Stored before navigation so a later back press at the verification root can still
            // post the login result through postPendingLoginEvent.
            pendingLoginEvent = event;

            LoginEventReporter.reportNameVerifyClick(enterFrom, 0);

            Bundle bundle = new Bundle();
            bundle.putBoolean("allow_back", false);
            boolean forceShow = getIntent().getBooleanExtra("force_not_close", false);
            // Example: "force_not_close" true gives allow_close false, so the verification screen
            // cannot be closed; a missing extra gives allow_close true.
            bundle.putBoolean("allow_close", !forceShow);
            // Example: showVerify(0, null) with a configured type of 2 sends identify_Id 2;
            // showVerify(1, event) sends 1 whatever is configured.
            int identityId = identityType == 0 ? SdkConfigManager.getInstance().getIdentityType() : identityType;
            bundle.putInt("identify_Id", identityId);
            bundle.putSerializable("login_status", event);

            Fragment fragment = new RealNameAuthFragment();
            fragment.setArguments(bundle);
            navigator.navigate(fragment);
            dimBackground();
        } while (false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from external login screens to LoginPlatformHandler after the framework
        // has delivered them to fragments.
        LoginPlatformHandler.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private boolean isAutoLogin() {
        // Persisted flag; handleAutoLoginResult sets it true on success and false on failure, and
        // switchAccount clears it.
        return SpUtil.getSharedPreferences("is_auto_login", getApplicationContext(), false);
    }

    private boolean isAutoLoginEnabled() {
        // Defaults to true, so auto login is blocked only when this preference was explicitly
        // stored as false.
        return SpUtil.getSharedPreferences("is_auto_login_enable", getApplicationContext(), true);
    }

    private boolean isSwitch() {
        return getIntent().getBooleanExtra("is_switch", false);
    }

    private boolean isVisitorUpgrade() {
        return getIntent().getBooleanExtra("is_visitor_upgrade", false);
    }

    private boolean isVisitorNotFirstLogin() {
        return LoginState.isVisitorNotFirstLogin(getApplicationContext());
    }

    private boolean isVerify() {
        return getIntent().getBooleanExtra("verify_name", false);
    }

    private boolean isStandAlonePhoneLogin() {
        return getIntent().getBooleanExtra("is_stand_alone_phone_login", false);
    }

    private boolean isOpenUserCenter() {
        return getIntent().getBooleanExtra("is_open_user_center", false);
    }

    /**
     * Order matters: the view model must exist before observeAccountsAndLogin reaches its
     * "is_auto_login" branch, which subscribes to it and starts the request.
     */
    private void startAutoLogin() {
        secondaryLoginFactory = new SecondaryLoginViewModelFactory(new LoginRepositoryImpl());
        secondaryLoginViewModel = ViewModelProviders.of(this, secondaryLoginFactory)
                .get(SecondaryLoginViewModel.class);
        showLoading();
        observeAccountsAndLogin("is_auto_login", this);
    }

    /**
     * Shows AutoLoginFragment with the chosen account, marks auto login as running and records its
     * start time; the time feeds both the three-second minimum display and the duration reported
     * on success. The dim is cleared so this screen does not darken the game behind it.
     */
    final void showAutoLoginLoading(UserInfoData userInfoData) {
        if (userInfoData == null) {
            return;
        }

        Timber.tag(LoginActivity.TAG).d("showAutoLoginLoadingDialog() " +
                "userinfo : " + userInfoData.toString());
        LoginEventReporter.reportLoginWindowWithUid(
                userInfoData.userType == 1,
                userInfoData.ttUserId,
                GameSdkConfig.getUniqueId());

        Bundle bundle = new Bundle();
        bundle.putSerializable("user_info", userInfoData);
        Fragment fragment = new AutoLoginFragment();
        fragment.setArguments(bundle);
        navigator.navigate(fragment);
        autoLoginLoading = true;
        autoLoginStartTime = System.currentTimeMillis();
        clearBackgroundDim();
    }

    /**
     * Set in showAutoLoginLoading and cleared either by the Handler after it handles the delayed
     * message or by switchAccount; while true, onLoginResponse defers its decision to the Handler.
     */
    private boolean autoLoginLoading = false;
    private long autoLoginStartTime = 0;

    private boolean isAutoLoginLoading() {
        return autoLoginLoading;
    }

    /**
     * Does nothing when auto login is not showing; otherwise it queues message 1 carrying userType
     * in arg1 and the event in obj for mHandler.
     */
    private void dismissAutoLoginLoadingDelayed(int userType, LoginStatusEvent event) {
        Timber.tag(LoginActivity.TAG).d("dismissAutoLoginLoadingDialog()");
        if (!isAutoLoginLoading()) {
            return;
        }
        // Keep the auto-login screen visible for at least 3 seconds
        long diff = System.currentTimeMillis() - autoLoginStartTime;
        // Example: started 1200 ms ago gives diff 1200 and a delay of 1800 ms; started 5000 ms ago
        // clamps to 3000 and sends at once; a clock that went backwards clamps to 0 and waits the
        // full 3000 ms.
        if (diff > 3000) {
            diff = 3000;
        } else if (diff < 0) {
            diff = 0;
        }
        long delay = 3000 - diff;

        Message message = Message.obtain(mHandler, 1);
        message.arg1 = userType;
        message.obj = event;
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * 手动切换账号走的登录流程
     */
    public void switchAccount() {
        // Clearing the stored flag means the next launch does not auto login with the account the
        // user left.
        SpUtil.setSharedPreferences("is_auto_login", false, getApplicationContext());
        autoLoginLoading = false;
        // Drops a queued auto-login completion, and stops listening for an answer still on its
        // way, so neither can finish the activity after the user chose to switch accounts.
        mHandler.removeMessages(1);
        if (secondaryLoginViewModel != null) {
            secondaryLoginViewModel.getLoginResult().removeObservers(this);
        }
        observeAccountsAndLogin("is_switch", this);
    }

    /**
     * Navigation followed by hiding any loading indicator; used where a loading state may still be
     * visible.
     */
    private void navigateTo(Fragment fragment) {
        navigator.navigate(fragment);
        hideLoading();
    }

    /**
     * Reads the stored account list once (the observer removes itself on the first delivery) and
     * routes by type; null or empty lists always open the main login screen, whatever the type. A
     * type not listed in the switch navigates nowhere.
     */
    private void observeAccountsAndLogin(String type, Activity activity) {
        final LiveData<List<UserInfoData>> userInfoLiveData = DatabaseManager.getInstance().getDatabase()
                .getUserInfoDao().observeAll();
        userInfoLiveData.observe(this, new Observer<List<UserInfoData>>() {
            @Override
            public void onChanged(@Nullable List<UserInfoData> userInfoData) {
                userInfoList = userInfoData;
                userInfoLiveData.removeObserver(this);
                if (userInfoList == null || userInfoList.size() <= 0) {
                    showLoginFragment();
                    return;
                }
                switch (type) {
                    case "is_switch":
                        navigateTo(new SwitchAccountFragment());
                        break;
                    case "is_auto_login":
                        // Loading is hidden here because the auto-login screen shown next gives
                        // its own feedback.
                        hideLoading();
                        // Only the first stored account is tried for auto login.
                        final UserInfoData userInfoData0 =
                                userInfoList.get(0);
                        LoginEventReporter.reportLoginRequestWithUid(
                                userInfoData0.userType == 1, 0,
                                userInfoData0.ttUserId, GameSdkConfig.getUniqueId());
                        showAutoLoginLoading(userInfoData0);
                        // The observer is attached before setUserInfoData starts the request, so
                        // its result is not missed; switchAccount removes this observer when the
                        // user leaves auto login.
                        secondaryLoginViewModel.getLoginResult().observe(LoginActivity.this,
                                new Observer<Resource<UserInfoResponse>>() {
                                    @Override
                                    public void onChanged(@Nullable Resource<UserInfoResponse> responseResource) {
                                        handleAutoLoginResult(userInfoData0, responseResource);
                                    }
                                });
                        secondaryLoginViewModel.setUserInfoData(userInfoData0);
                        break;
                    case "is_login":
                        if (userInfoData != null && !userInfoData.isEmpty()) {
                            SwitchAccountFragment loginFragment = new SwitchAccountFragment();
                            navigator.navigate(loginFragment);
                        } else {
                            showLoginFragment();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Returns true as soon as any non-null entry has userType 3 or 4; null entries are skipped and
     * a null list gives false.
     */
    private boolean containsRealNameType(List<UserInfoData> userInfoData) {
        if (userInfoData == null) {
            return false;
        }
        for (int i = 0; i < userInfoData.size(); i++) {
            UserInfoData info = userInfoData.get(i);
            if (info == null) {
                continue;
            }
            if (info.userType == 3 ||
                    info.userType == 4) {
                return true;
            }
        }
        return false;
    }

    private void handleAutoLoginResult(UserInfoData userInfoData,
                                       Resource<UserInfoResponse> responseResource) {
        // Start time is read before any branch so the success duration uses the moment the
        // auto-login screen appeared.
        long startTime = autoLoginStartTime;
        if (responseResource != null) {
            switch (responseResource.status) {
                case SUCCESS:
                    long endTime = System.currentTimeMillis();
                    hideLoading();
                    AppLogHelper.onEvent("auto_login_success");
                    UserInfoResponse loginResp = responseResource.data;
                    // A transport success can still carry a failed response; that case disables
                    // future auto login, reports and shows the code when a body exists, and falls
                    // back to the account list or, when it is empty, the main login screen.
                    if (loginResp == null || !loginResp.isSuccess() || loginResp.data == null) {
                        SpUtil.setSharedPreferences("is_auto_login",
                                false, getApplicationContext());

                        if (loginResp != null) {
                            int errorCode = loginResp.code;
                            String errorMsg = loginResp.message;
                            LoginEventReporter.reportLoginFail(userInfoData != null ? userInfoData.userType : -1,
                                    errorCode, errorMsg, null);
                            LoginMonitor.reportAutoLoginFail(errorCode, errorMsg,
                                    userInfoData != null ? userInfoData.userId : -1L,
                                    userInfoData != null ? LoginTypeHelper.toLoginWayName(userInfoData.userType) : "",
                                    "bsdk_fail");
                            String autoLoginErrTips = getString(
                                    R.string.union_sdk_auto_login_fail,
                                    String.valueOf(loginResp.code));
                            ToastUtils.show(getApplicationContext(), autoLoginErrTips);
                        }
                        if (userInfoList.size() > 0) {
                            navigateTo(new SwitchAccountFragment());
                        } else {
                            showLoginFragment();
                        }
                        break;
                    }
                    // Copies stored details from the first stored account into the fresh response
                    // data before it is saved with loginWay 0.
                    if (userInfoList.get(0) != null) {
                        LoginManager.getInstance().copyUserInfo(userInfoList.get(0),
                                loginResp.data);
                    }
                    loginResp.data.loginWay = 0;
                    new UserInfoRepository().saveUserInfo(loginResp.data);
                    SpUtil.setSharedPreferences("is_auto_login",
                            true, getApplicationContext());
                    if (loginResp.data != null) {
                        // The reported duration is endTime minus startTime; e.g. a screen shown at
                        // 1000 ms with success at 2500 ms reports 1500.
                        LoginMonitor.reportAutoLoginSuccess(
                                loginResp.data.userId,
                                LoginTypeHelper.toLoginWayName(loginResp.data.userType),
                                endTime - startTime);
                    }
                    if (userInfoData.userType == 1) {
                        LoginManager.getInstance().setLastUserInfo(loginResp);
                    }
                    break;
                case ERROR:
                    hideLoading();
                    // Any transport error sends the user to the account list and shows a network
                    // error, with -1 reported as the code when the response has no body.
                    navigateTo(new SwitchAccountFragment());
                    if (userInfoData != null) {
                        if (responseResource.data != null) {
                            LoginEventReporter.reportLoginResult(userInfoData.userType == 1, 0,
                                    responseResource.data.code,
                                    responseResource.data.message);
                        } else {
                            LoginEventReporter.reportLoginResult(userInfoData.userType == 1, 0,
                                    -1,
                                    "");
                        }
                        LoginMonitor.reportAutoLoginFail(-3000, responseResource.message,
                                userInfoData.userId,
                                LoginTypeHelper.toLoginWayName(userInfoData.userType),
                                "bsdk_fail");
                    }
                    ErrorHelper.showNetworkError();
                    break;
                default:
                    break;
            }

            // Every non-LOADING result is pushed into the LoginViewModel login result, whose
            // observer is onLoginResponse; the raw cast is needed to call setValue, which LiveData
            // must receive on the main thread. A failed or absent body still arrives there, where
            // a null body only hides loading.
            if (Resource.Status.LOADING != responseResource.status) {
                ((MutableLiveData) ViewModelProviders.of(this).get(LoginViewModel.class)
                        .getLoginResult())
                        .setValue(responseResource.data);
            }
        }
    }

    /**
     * Used by screens that must keep the user in place; pair each call with unblockBack, since
     * nothing else resets the flag.
     */
    public void blockBack() {
        this.backBlocked = true;
    }

    public void unblockBack() {
        this.backBlocked = false;
    }

    /**
     * Event posting happens after the interceptors run, so a back press that an interceptor
     * consumes posts no cancel or pending event. Interceptors are asked newest first,
     * and the first one returning true stops the back action.
     */
    @Override
    public void onBackPressed() {
        if (backBlocked) {
            return;
        }
        for (int i = backInterceptors.size() - 1; i >= 0; i--) {
            BackInterceptor interceptor = backInterceptors.get(i);
            if (interceptor.interceptBack()) {
                return;
            }
        }
        // Type 4 comes from the "verify_name" intent flag and always reports a cancel with code
        // -1; other flows post only a held-back event, and only when verification is the root
        // screen.
        if (getType() == 4 /* 实名认证 */) {
            LoginEventPoster.postLoginEvent(-1,
                    getString(R.string.gsdk_account_real_name_authentication_cancel));
        } else {
            postPendingLoginEvent();
        }
        super.onBackPressed();
    }

    /**
     * The event is posted once and cleared, so a repeated back press cannot post it twice.
     */
    private void postPendingLoginEvent() {
        if (pendingLoginEvent != null && isRealNameAuthRootShown()) {
            postLoginEvent(pendingLoginEvent);
            pendingLoginEvent = null;
        }
    }

    /**
     * True only when the navigator has no deeper screen and the nav host currently holds
     * RealNameAuthFragment.
     */
    private boolean isRealNameAuthRootShown() {
        return navigator.isAtRoot() &&
                getSupportFragmentManager().findFragmentById(
                        R.id.my_nav_host_fragment) instanceof RealNameAuthFragment;
    }

    /**
     * Null is ignored, so onBackPressed never meets a null entry; the same interceptor added twice
     * is asked twice.
     */
    public void addBackInterceptor(BackInterceptor interceptor) {
        if (interceptor != null) {
            backInterceptors.add(interceptor);
        }
    }

    public void removeBackInterceptor(BackInterceptor interceptor) {
        if (interceptor != null) {
            backInterceptors.remove(interceptor);
        }
    }

    /**
     * Verification wins over stand-alone phone login, which wins over switching; e.g.
     * "verify_name" and "is_switch" both true return 4, and no flag returns 1.
     */
    private int getType() {
        if (isVerify()) {
            return 4;
        } else if (isStandAlonePhoneLogin()) {
            return 11;
        } else {
            return isSwitch() ? 2 : 1;
        }
    }

    /**
     * Hides loading for any finished state and lets UserInfoHandler act on the bind result using
     * the ttUserId saved by showBindVisitorDialog.
     */
    public void onBindVisitorResult(@Nullable Resource<UserInfoResponse> resource) {
        if (resource != null) {
            if (resource.status != Resource.Status.LOADING) {
                hideLoading();
            }
            UserInfoHandler.handleBindResult(resource, this, ttUserId, 2);
        }
    }

    /**
     * Single decision point for login outcomes: code -100030 closes the activity with a result
     * event; code 0 with data sets the current user and either finishes, verifies or upgrades; any
     * other response shows the bind dialog for a blocked device or an error.
     */
    public void onLoginResponse(@Nullable UserInfoResponse loginResponse) {
        hideLoading();
        if (loginResponse == null) {
            return;
        }
        // This code posts an event carrying only code and message, with no user data, and closes.
        if (loginResponse.code == -100030) {
            TTUserInfoResult userInfo = new TTUserInfoResult();
            userInfo.code = loginResponse.code;
            userInfo.message = loginResponse.message;
            postLoginEvent(new LoginStatusEvent(userInfo, getType()));
            finish();
            return;
        }

        if (loginResponse.code == 0 && loginResponse.data != null) {
            if (tipsAuthBindVisitorDialog != null) {
                tipsAuthBindVisitorDialog.hideWithAnimation();
            }
            UserInfoData userInfoData = loginResponse.data;
            TTUserInfo userInfo = LoginManager.getInstance().toTTUserInfo(userInfoData);
            // When the game type is 1 and userType is 2, the user is neither set as current nor
            // tagged in analytics, yet the event below is still posted.
            if (!(SdkConfigManager.getInstance().getGameType() == 1
                    && userInfoData.userType == 2)) {
                AppLogHelper.setUserInfo(userInfoData.userId, String.valueOf(
                        AuthTypeMapper.toAuthType(userInfoData.userType)));
                LoginManager.getInstance().setCurrentUser(userInfo);
            }

            TTUserInfoResult userInfoResult = new TTUserInfoResult();
            userInfoResult.data = userInfo;
            userInfoResult.code = loginResponse.code;
            userInfoResult.message = loginResponse.message;
            LoginStatusEvent event = new LoginStatusEvent(userInfoResult, getType());
            // During auto login the decision is deferred to mHandler so the auto-login screen
            // stays up for its minimum time.
            if (isAutoLoginLoading()) {
                dismissAutoLoginLoadingDelayed(userInfoData.userType, event);
            } else {
                if (userInfoData.userType != 1) {
                    boolean verified = userInfoData.isVerified;
                    // Unverified users outside the game type 1, userType 2 case must pass
                    // real-name verification (type 1), which keeps the event as pending instead of
                    // posting it now.
                    if (verified || (SdkConfigManager.getInstance().getGameType() == 1 && userInfoData.userType == 2)) {
                        postLoginEvent(event);
                        finish();
                    } else {
                        showVerify(1, event);
                    }
                } else {
                    handleLoginEvent(event);
                }
            }
        } else {
            // A blocked-device code opens the bind dialog only when the response names an account,
            // and skips the error toast and identity reset below.
            if (ErrorHelper.isDeviceBlocked(loginResponse.code)) {
                if (loginResponse.data != null) {
                    showBindVisitorDialog(loginResponse.data.ttUserId);
                }
                return;
            }
            ErrorHelper.showError(loginResponse.code, loginResponse.message);
            // Failed logins clear the unique id and the analytics user so no stale identity is
            // reported.
            GameSdkConfig.setUniqueId("");
            AppLogHelper.setUserInfo(0L, "");
        }
    }

    /**
     * Saves the account id for the bind-result handlers; each dialog button shows loading that
     * onBindVisitorResult or onUserInfoByParamsResult hides when a non-LOADING resource arrives.
     */
    private void showBindVisitorDialog(long ttUserId) {
        this.ttUserId = ttUserId;
        tipsAuthBindVisitorDialog = TipsAuthBindVisitorDialog.create(this,
                new TipsAuthBindVisitorDialog.AuthBindVisitorListener() {
                    @Override
                    public void onBind() {
                        showLoading();
                        bindVisitorViewModel.setVisitorId(2);
                    }

                    @Override
                    public void onCancel() {
                        showLoading();
                        loginViewModel.requestUserInfo(0, 2);
                    }
                });
        tipsAuthBindVisitorDialog.showDialog();
        // 上报托管弹窗展示
        LoginEventReporter.reportGuestBindShow();
    }

    /**
     * Same pattern as onBindVisitorResult, but it hands UserInfoHandler a login result instead of
     * a bind result.
     */
    public void onUserInfoByParamsResult(@Nullable Resource<UserInfoResponse> resource) {
        if (resource != null) {
            if (resource.status != Resource.Status.LOADING) {
                hideLoading();
            }
            UserInfoHandler.handleLoginResult(resource, this, ttUserId, 2);
        }
    }

    /**
     * Hides loading first so the main login screen never appears under a running indicator.
     */
    final void showLoginFragment() {
        hideLoading();
        LoginMainFragment loginWaysFragment = new LoginMainFragment();
        navigator.navigate(loginWaysFragment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Lets KeyboardHelper hide the soft keyboard on touches before normal dispatch, which
        // still runs and returns its result.
        KeyboardHelper.hideKeyboardOnTouch(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CheckCodeHelper.dismissCheckCode();
        if (mHandler != null) {
            // Drops a queued auto-login completion so it cannot run after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }

        // If a login is still marked in progress, LoginState gets the last known user info so its
        // waiting caller receives an answer.
        if (LoginState.getLoginInProgress()) {
            LoginState.onUserInfoResponse(LoginManager.getInstance().getLastUserInfo());
        }
        if (popupWindowId > 0) {
            IPopupService popupService = ServiceManager.get().getService(IPopupService.class);
            popupService.getPopupManager().removeWindow(popupWindowId);
        }

        // Releases the navigator created in onCreate under the same container id.
        NavigatorRegistry.destroy(R.id.my_nav_host_fragment);
    }

    private void dimBackground() {
        Window window = getWindow();
        if (window != null) {
            // 0.7 darkens whatever lies behind the dialog-style screens; clearBackgroundDim sets 0
            // for the auto-login screen.
            window.setDimAmount(0.7f);
        }
    }

    private void clearBackgroundDim() {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(0f);
        }
    }

    /**
     * Runs on the main looper and handles only message 1 from dismissAutoLoginLoadingDelayed; a
     * message that arrives after switchAccount cleared autoLoginLoading is ignored. UserType 1
     * goes to handleLoginEvent; other types check the current user's verification and either open
     * verification or post the event and finish. It skips screen work while the activity is
     * finishing or destroyed and ends auto-loading in every handled case.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg != null && msg.what == 1) {
            if (isAutoLoginLoading()) {
                LoginStatusEvent event = (LoginStatusEvent) msg.obj;
                int userType = msg.arg1;
                TTUserInfo userInfo = LoginManager.getInstance().getCurrentUser();
                if (!LoginActivity.this.isFinishing() && !isDestroyed()) {
                    if (userType == 1) {
                        handleLoginEvent(event);
                    } else {
                        if (userInfo != null && !userInfo.isVerified()) {
                            showVerify(1, event);
                        } else {
                            postLoginEvent(event);
                            finish();
                        }
                    }
                }
                autoLoginLoading = false;
            }
        }
        return true;
    });
}
