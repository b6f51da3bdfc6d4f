/*
 * Bridges the game-facing account API to internal login, health and settings helpers. Most request
 * methods open a popup through LoginPopupLauncher with a flag Bundle and store the caller's
 * callback in a per-request field. Results come back later as LoginStatusEvent posts on EventBus;
 * onEvent picks the matching field by event type, invokes it and usually clears it. init must run
 * first: it registers this object with EventBus, pushes config into static UI constants,
 * initialises storage and health scheduling, and in the main process starts remote settings, whose
 * first update waits for a device id.
 */
package com.bytedance.ugame.sdk.module.account;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.module.drawer.api.IDrawerService;
import com.bytedance.ugame.module.floating.api.IFloatingService;
import com.bytedance.ugame.sdk.module.account.api.ILoginStatusListener;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ugame.sdk.module.account.api.LoginSuccessEvent;
import com.bytedance.ugame.sdk.module.account.api.PersonalInfo;
import com.bytedance.ugame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ugame.sdk.module.account.api.bean.MemberInfo;
import com.bytedance.ugame.sdk.module.account.health.ui.HealthActivity;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ugame.sdk.module.core.internal.monitor.SdkMonitorManager;
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService;
import com.bytedance.ugame.sdk.module.utils.ProcessUtils;
import com.ralrino.DatabaseManager;
import com.ralrino.SdkConfigManager;
import com.bytedance.news.common.settings.SettingsManager;
import com.ralrino.BootstrapConfig;
import com.ralrino.DurationMonitor;

import g.channel.union.Md5Utils;
import g.channel.union.MemberInfoManager;
import g.channel.union.LoginManager;
import g.channel.union.LoginPlatformHandler;
import g.channel.union.HealthManager;
import g.channel.union.LoginConstants;
import g.channel.union.VisitorHelper;
import g.channel.union.StandAloneLoginHelper;
import g.channel.union.SharedPrefs;
import g.channel.union.LoginPopupLauncher;
import g.channel.union.PersonalCenterPage;
import g.channel.union.PersonalInfoStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@Keep
public class TTAccountService implements ITTAccountService {
    /**
     * Each callback field holds at most one pending request of its kind; calling the opening
     * method again before the matching event arrives overwrites the earlier callback, which is
     * then never invoked.
     */
    private ICallback<TTUserInfoResult> openPanelCallback;
    private ICallback<TTUserInfoResult> openPanelWithOutUICallback;
    private ICallback<TTUserInfoResult> openSwitchCallback;
    private ICallback<TTUserInfoResult> openBindCallback;
    /**
     * Shared by realNameVerify and healthRealNameVerify, so both flows resolve through the same
     * event type and the later call wins.
     */
    private ICallback<TTUserInfoResult> verifyNameCallback;
    private ICallback<TTUserInfoResult> openUserCenterCallback;
    private ICallback<TTUserInfoResult> standAloneVisitorLoginCallback;
    private ICallback<TTUserInfoResult> standAlonePhoneLoginCallback;

    /**
     * Kept so a repeated init can detach the previous observer before adding a new one, instead of
     * stacking duplicates that would each fire.
     */
    private IDataObserver mApplogListener;
    /**
     * Static, so the one-time settings update runs once per process no matter how many service
     * instances or init calls exist.
     */
    private static boolean appLaunch = false;

    /**
     * Called both from init and from the AppLog observer, whichever first sees a non-empty device
     * id; the flag makes later calls no-ops, so the settings update and the visitor upgrade check
     * happen once.
     */
    public static void tryUpdate() {
        if (!appLaunch) {
            SettingsManager.updateSettings();
            appLaunch = true;
            VisitorHelper.checkVisitorUpgrade(null);
        }
    }

    @Override
    public void init(TTAccountConfig config) {

        // EventBus rejects registering the same subscriber twice, so the check lets init be called
        // more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        VisitorHelper.observeUserInfo();

        if (mApplogListener != null) {
            AppLog.removeDataObserver(mApplogListener);
        }
        // Both id callbacks ignore their arguments and re-read the device id from AppLog,
        // triggering the update only once it is non-empty; the config and AB callbacks do nothing.
        mApplogListener = new IDataObserver() {
            @Override
            public void onRemoteIdGet(boolean b, String s, String s1, String s2, String s3, String s4, String s5) {
                if (!TextUtils.isEmpty(AppLog.getDid())) {
                    tryUpdate();
                }
            }

            @Override
            public void onIdLoaded(String s, String s1, String s2) {
                if (!TextUtils.isEmpty(AppLog.getDid())) {
                    tryUpdate();
                }
            }

            @Override
            public void onRemoteConfigGet(boolean b, JSONObject jsonObject) {

            }

            @Override
            public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {

            }

            @Override
            public void onAbVidsChange(String s, String s1) {

            }
        };

        AppLog.addDataObserver(mApplogListener);

        // With a null config the static UI constants keep whatever values they already had.
        // customUI is stored as its string form, e.g. true becomes "true".
        if (config != null) {
            LoginConstants.UiConfig.awemePlatformId = config.getAwemePlatfromId();
            LoginConstants.UiConfig.toutiaoPlatformId = config.getToutiaoPlatformId();
            LoginConstants.UiConfig.awemePlatformKey = config.getAwemePlatfromKey();
            LoginConstants.UiConfig.toutiaoPlatformKey = config.getToutiaoPlatformKey();
            LoginConstants.UiConfig.customUI = String.valueOf(config.getCustomUI());
            LoginConstants.UiConfig.cmAppId = config.getCmAppId();
            LoginConstants.UiConfig.cmAppKey = config.getCmAppKey();
            LoginConstants.UiConfig.cuAppId = config.getCuAppId();
            LoginConstants.UiConfig.cuAppKey = config.getCuAppKey();
            LoginConstants.UiConfig.ctAppId = config.getCtAppId();
            LoginConstants.UiConfig.ctAppKey = config.getCtAppKey();
        }

        // These helpers take the application context from SdkCoreData rather than any Activity, so
        // they outlive individual screens.
        SharedPrefs.init(SdkCoreData.getInstance().getAppContext());
        LoginPlatformHandler.getInstance().init(SdkCoreData.getInstance().getAppContext());
        DatabaseManager.init(SdkCoreData.getInstance().getAppContext());
        // The isInit flag lives on the HealthManager singleton, so anti-addiction scheduling
        // starts once even if init is repeated.
        if (!HealthManager.getInstance().isInit()) {
            HealthManager.getInstance().setInit(true);
            HealthManager.getInstance().scheduleStart(SdkConfigManager.getInstance().getAntiAddiction());
        }
        // Remote settings are set up only in the main process; other processes skip both
        // SettingsManager.init and the first update.
        if (ProcessUtils.isInMainProcess(SdkCoreData.getInstance().getAppContext())) {
            // The refresh interval is 10 * 60 * 1000 = 600000 ms, i.e. ten minutes; duration
            // measurements from the settings fetch are forwarded to the SDK monitor.
            BootstrapConfig bootstrapConfig = new BootstrapConfig().setRefreshInterval(10 * 60 * 1000L).setEnabled(true).setBaseUrl("https://update.example/").setMonitor(new DurationMonitor() {
                @Override
                public void monitorDuration(String service, JSONObject eventData, JSONObject metricData) {
                    SdkMonitorManager.INSTANCE.monitorDuration(service, eventData, metricData);
                }
            });
            SettingsManager.init(SdkCoreData.getInstance().getAppContext(), bootstrapConfig);
            // If the device id is already known at init the update runs now; otherwise the
            // observer registered above triggers it when the id arrives.
            if (!TextUtils.isEmpty(AppLog.getDid())) {
                tryUpdate();
            }
        }

        // Registers the personal center page as the drawer's account destination, tagged as
        // entered from "main".
        Bundle bundle = new Bundle();
        bundle.putString("page_enter_from", "main");
        IDrawerService iDrawerService = ServiceManager.get().getService(IDrawerService.class);
        iDrawerService.setAccountNavGraph(new PersonalCenterPage(), bundle);
    }

    public void initHealth() {
        HealthManager.getInstance();
    }

    @Override
    public void openLoginPanel(Context context, ICallback<TTUserInfoResult> callback) {
        LoginPopupLauncher.show(context, null, 0);
        this.openPanelCallback = callback;
    }

    @Override
    public boolean isLogin() {
        // A user object whose id is 0 counts as logged out, so a placeholder user is not reported
        // as a login.
        TTUserInfo current = LoginManager.getInstance().getCurrentUser();
        return current != null && 0 != current.getUserId();
    }

    public boolean isAutoLogin() {
        return false;
    }

    @Override
    public TTUserInfo getUserInfo() {
        return LoginManager.getInstance().getCurrentUser();
    }

    public void registerLoginCallback(ILoginStatusListener listener) {

    }

    @Override
    public void realNameVerify(Context context, int scene, ICallback<TTUserInfoResult> callback) {
        this.verifyNameCallback = callback;
        Bundle args = new Bundle();
        args.putBoolean("verify_name", true);
        args.putInt("verify_type", scene);
        LoginPopupLauncher.show(context, args, 0);
    }

    /**
     * Returns -1 when no user is cached; otherwise passes through whatever age type the user
     * object holds.
     */
    @Override
    public int getAgeType() {
        TTUserInfo current = LoginManager.getInstance().getCurrentUser();
        if (current == null) {
            return -1;
        }
        return current.getAgeType();
    }


    @Override
    public void healthRealNameVerify(Context context, String hint, boolean allowClose, boolean allowBack, String enterFrom, ICallback<TTUserInfoResult> callback) {
        this.verifyNameCallback = callback;
        Intent intent = new Intent(context, HealthActivity.class);
        intent.putExtra("real_name_auth", true);
        intent.putExtra("hint", hint);
        intent.putExtra("allow_close", allowClose);
        intent.putExtra("allow_back", allowBack);
        intent.putExtra("enter_from", enterFrom);
        context.startActivity(intent);
    }

    @Override
    public void healthWarning(Context context, String hint) {
        Intent intent = new Intent(context, HealthActivity.class);
        intent.putExtra("warning", true);
        intent.putExtra("hint", hint);
        context.startActivity(intent);
    }

    /**
     * Returns -1 without storing the callback or showing anything when isLogin is false; 0 means
     * the popup was shown and the callback waits for an event of type 5 or 9.
     */
    public int openUserCenter(Context context, ICallback<TTUserInfoResult> callback) {
        if (!isLogin()) {
            return -1;
        }
        this.openUserCenterCallback = callback;
        Bundle args = new Bundle();
        args.putBoolean("is_open_user_center", true);
        LoginPopupLauncher.show(context, args, 0);

        return 0;
    }

    @Override
    public void openSwitchAccountPanel(Context context, ICallback<TTUserInfoResult> callback) {
        this.openSwitchCallback = callback;
        Bundle args = new Bundle();
        args.putBoolean("is_switch", true);
        LoginPopupLauncher.show(context, args, 0);
    }

    @Override
    public void openVisitorBindPanel(Context context, ICallback<TTUserInfoResult> callback) {

    }

    @Override
    public void openVisitorUpgradePanel(Context context, int connectScene, String enterFrom, boolean forceNotClose) {
        Bundle args = new Bundle();
        args.putInt("visitor_upgrade_scene", connectScene);
        args.putBoolean("force_not_close", forceNotClose);
        args.putBoolean("is_visitor_upgrade", true);
        args.putString("enter_from", enterFrom);
        LoginPopupLauncher.show(context, args, 0);
    }

    /**
     * Checks only the user type, not the id, so a user of type 1 with id 0 still counts here,
     * unlike isStandAloneVisitorLogin.
     */
    public boolean isNeedVisitorUpgrade() {
        TTUserInfo ttUserInfo = getUserInfo();
        if (ttUserInfo == null) {
            return false;
        }
        return ttUserInfo.getUserType() == 1;
    }

    @Override
    public void standAloneVisitorLogin(Context context, ICallback<TTUserInfoResult> callback) {
        this.standAloneVisitorLoginCallback = callback;
        // Fails without a server device id, when the game type is not 1, or when a stand-alone
        // visitor is already logged in; only otherwise does the visitor login start, with its
        // result arriving as event type 10.
        if (TextUtils.isEmpty(AppLogContext.getInstance().getServerDeviceId())) {
            this.standAloneVisitorLoginCallback.onFailed(null);
            return;
        }
        if (SdkConfigManager.getInstance().getGameType() != 1) {
            this.standAloneVisitorLoginCallback.onFailed(null);
            return;
        }

        if (isStandAloneVisitorLogin()) {
            this.standAloneVisitorLoginCallback.onFailed(null);
            return;
        }
        StandAloneLoginHelper.loginAsVisitor();
    }

    @Override
    public void openStandAlonePhoneLoginPanel(Context context, @Nullable String hint, ICallback<TTUserInfoResult> callback) {
        // A null hint is stored as a null string in the Bundle; the result comes back as event
        // type 11.
        this.standAlonePhoneLoginCallback = callback;
        Bundle args = new Bundle();
        args.putBoolean("is_stand_alone_phone_login", true);
        args.putString("stand_alone_phone_login_hint", hint);
        LoginPopupLauncher.show(context, args, 0);
    }

    @Override
    public String getStandAlonePhoneLoginToken() {
        // Reads the saved token from shared preferences, returning an empty string when none has
        // been stored.
        return SpUtil.getSharedPreferences("stand_alone_phone_login_token", SdkCoreData.getInstance().getAppContext(), "");
    }

    public boolean isStandAloneVisitorLogin() {
        TTUserInfo ttUserInfo = getUserInfo();
        if (ttUserInfo == null) {
            return false;
        }
        // Requires both user type 1 and a non-zero id, e.g. type 1 with id 0 gives false.
        return ttUserInfo.getUserType() == 1 && ttUserInfo.getUserId() != 0L;
    }

    /**
     * On each successful login the customer service red dot is refreshed; in stand-alone mode the
     * floating view is also shown, but only when the stored home activity is an Activity instance.
     */
    @Subscribe
    public void onEvent(LoginSuccessEvent onLoginSuccessEvent) {
        if (onLoginSuccessEvent == null) {
            return;
        }
        ICustomerService iCustomerService = ServiceManager.get().getService(ICustomerService.class);
        if (iCustomerService != null) {
            iCustomerService.refreshRedDot();
        }
        if (SdkCoreData.getInstance().isStandAlone()) {
            IFloatingService floatingService = ServiceManager.get().getService(IFloatingService.class);
            if (floatingService != null && SdkCoreData.homeActivity instanceof Activity) {
                floatingService.showFloatingView((Activity) SdkCoreData.homeActivity);
            }
        }
    }

    @Subscribe
    public void onEvent(LoginStatusEvent event) {
        if (event == null) {
            return;
        }

        // Each case returns early when its callback is null, so an event with no pending request
        // is dropped. Most cases treat a non-null result with non-null data as success; cases 4, 5
        // and 6 test code instead, or as well.
        switch (event.getEventType()) {
            //登录面板
            case 1:
                // Case 1 resolves the callback stored by openLoginPanel; a null user info leads to
                // onFailed(null).
                if (openPanelCallback == null) {
                    return;
                }

                if (event.getUserInfo() != null && event.getUserInfo().data != null) {
                    openPanelCallback.onSuccess(event.getUserInfo());
                } else {
                    openPanelCallback.onFailed(event.getUserInfo());
                }
                openPanelCallback = null;
                break;
            //切换账号
            case 2:
                if (openSwitchCallback == null) {
                    return;
                }

                if (event.getUserInfo() != null && event.getUserInfo().data != null) {
                    openSwitchCallback.onSuccess(event.getUserInfo());
                } else {
                    openSwitchCallback.onFailed(event.getUserInfo());
                }
                openSwitchCallback = null;
                break;
            //绑定账号
            case 3:
                // Case 3 resolves openBindCallback if one is set; none of the request methods here
                // assign it.
                if (openBindCallback == null) {
                    return;
                }

                if (event.getUserInfo() != null && event.getUserInfo().data != null) {
                    openBindCallback.onSuccess(event.getUserInfo());
                } else {
                    openBindCallback.onFailed(event.getUserInfo());
                }
                openBindCallback = null;
                break;
            //打开个人中心
            case 5:
                if (openUserCenterCallback == null) {
                    return;
                }

                // A null user info is treated as success with null, e.g. the center closed without
                // producing a result.
                if (event.getUserInfo() == null) {
                    openUserCenterCallback.onSuccess(null);
                    openUserCenterCallback = null;
                    break;
                }

                if (event.getUserInfo() != null && event.getUserInfo().code == 0) {
                    openUserCenterCallback.onSuccess(event.getUserInfo());
                    openUserCenterCallback = null;
                } else {
                    // Failure clears the callback only for code -1; for any other failure code,
                    // e.g. 2, onFailed is called but the callback stays pending, so a later event
                    // with code 0 would still deliver onSuccess.
                    openUserCenterCallback.onFailed(event.getUserInfo());
                    if (event.getUserInfo() != null) {
                        //回调错误场景
                        if (event.getUserInfo().code == -1) {
                            openUserCenterCallback = null;
                        }
                    }
                }
                break;
            //无界面登录
            case 6:
                if (openPanelWithOutUICallback == null) {
                    return;
                }

                // Stricter than the other login cases: success needs both non-null data and code
                // 0.
                if (event.getUserInfo() != null && event.getUserInfo().data != null && event.getUserInfo().code == 0) {
                    openPanelWithOutUICallback.onSuccess(event.getUserInfo());
                } else {
                    openPanelWithOutUICallback.onFailed(event.getUserInfo());
                }
                openPanelWithOutUICallback = null;
                break;
            //实名认证
            case 4:
                if (verifyNameCallback == null) {
                    return;
                }

                // Only code 0 counts; data is not checked, so a code 0 result with null data still
                // succeeds.
                if (event.getUserInfo() != null && event.getUserInfo().code == 0) {
                    verifyNameCallback.onSuccess(event.getUserInfo());
                } else {
                    verifyNameCallback.onFailed(event.getUserInfo());
                }
                verifyNameCallback = null;
                break;

            // Case 9 closes a pending user center request with success and no data; with nothing
            // pending it does nothing.
            case 9:
                if (openUserCenterCallback != null) {
                    openUserCenterCallback.onSuccess(null);
                    openUserCenterCallback = null;
                }

                break;

            //单机游客登录
            case 10:
                if (standAloneVisitorLoginCallback == null) {
                    return;
                }

                // Case 10 resolves the request started by standAloneVisitorLogin.
                if (event.getUserInfo() != null && event.getUserInfo().data != null) {
                    standAloneVisitorLoginCallback.onSuccess(event.getUserInfo());
                } else {
                    standAloneVisitorLoginCallback.onFailed(event.getUserInfo());
                }
                standAloneVisitorLoginCallback = null;
                break;
            //单机手机号登录
            case 11:
                if (standAlonePhoneLoginCallback == null) {
                    return;
                }

                // Case 11 resolves the request from openStandAlonePhoneLoginPanel.
                if (event.getUserInfo() != null && event.getUserInfo().data != null) {
                    standAlonePhoneLoginCallback.onSuccess(event.getUserInfo());
                } else {
                    standAlonePhoneLoginCallback.onFailed(event.getUserInfo());
                }
                standAlonePhoneLoginCallback = null;
                break;
            default:
                break;
        }
    }

    @Override
    public LiveData<PersonalInfo> getPersonalInfoLiveData() {
        // Both personal info methods delegate to the shared store, so every caller sees the same
        // LiveData instance and source flag.
        return PersonalInfoStore.INSTANCE.getPersonalInfoLiveData();
    }

    @Override
    public boolean isPersonalInfoUpdateFromApi() {
        return PersonalInfoStore.INSTANCE.isUseServerData();
    }

    @Override
    public String getUserIdMd5() {
        // Returns an empty string when no user is cached; otherwise the hex MD5 of the decimal id
        // text, e.g. id 42 is hashed as the string "42". An id of 0 is hashed like any other.
        TTUserInfo current = LoginManager.getInstance().getCurrentUser();
        if (current == null) {
            return "";
        }
        return Md5Utils.hexDigest(String.valueOf(current.getUserId()));
    }

    @Override
    public void requestMemberInfo() {
        // Starts a member info fetch; results are observed through getMemberInfoLiveData rather
        // than returned.
        MemberInfoManager.getInstance().requestMemberInfo();
    }

    @Override
    public LiveData<MemberInfo> getMemberInfoLiveData() {
        return MemberInfoManager.getInstance().getMemberInfoLiveData();
    }
}
