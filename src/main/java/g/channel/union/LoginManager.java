/*
 * Singleton that turns third-party login, auto-login and account-switch outcomes into saved user
 * data, caller callbacks, UI updates and monitoring reports. A provider reports to the
 * AuthCallback made by createLoginCallback, and on success its authorization code goes to
 * loginWithCode, which exchanges it over the network and answers the caller's LoginCallback.
 * onAutoLoginResult and onSwitchAccountResult are fed Resource updates that were already fetched,
 * and they branch on their status. The current user is kept in a static field, and the latest
 * finished auto-login result is kept in lastUserInfo. Failures use -3000 for network errors and
 * -100000 or -100001 as fallback codes.
 */
package g.channel.union;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.framework.module.network.ApiResponse;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.framework.module.util.FlavorUtilKt;
import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ralrino.sdk.module.account.api.AccountApi;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.account.switchaccount.viewmodel.SwitchAccountViewModel;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.AppLogHelper;
import android.arch.lifecycle.MutableLiveData;
import com.ralrino.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import timber.log.Timber;

public class LoginManager implements LoginService {

    /**
     * Timber tag for the auth callback and loginWithCode logs; the switch-account path logs under
     * "gsdk" instead.
     */
    private static final String LOG_TAG = "gsdk_login";
    /**
     * Compared case-insensitively with the switch-account response message; any other message,
     * including "SUCCESS" with other text, counts as failure.
     */
    private static final String SUCCESS_CODE = "success";

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile LoginManager instance;

    //当前用户信息
    private static TTUserInfo currentUser;

    /**
     * 上次登录的账号信息
     */
    private UserInfoResponse lastUserInfo;

    private LoginManager() {
    }

    public static LoginManager getInstance() {//单例模式
        // The second null check inside the lock makes two threads that both pass the first check
        // still create only one LoginManager.
        if (instance == null) {
            synchronized (AppLogContext.class) {//同步锁
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 创建第三方授权回调
     */
    @Override
    public AuthCallback createLoginCallback(final Context context, final LoginChannel loginWay, final LoginPlatform.LoginCallback callback) {
        //如果context为空，直接返回null
        if (context == null) {
            // Callers get no callback at all for a null context and must handle null themselves.
            return null;
        }
        // Requires the context to be a BaseActivity. Any other Context throws
        // ClassCastException here, before the callback is created.
        final BaseActivity activity = (BaseActivity) context;
        // The returned callback captures loginWay and callback; it does nothing until the auth
        // flow calls one of its two methods.
        return new AuthCallback() {
            // 登录成功回调
            @Override
            public void onAuthSuccess(Bundle bundle) {
                // Starts as an empty string so that a null bundle still yields a code; a bundle
                // without a "code" key makes getString return null, and that null is passed on
                // unchanged.
                String accessCode = "";
                if (bundle != null) {
                    accessCode = bundle.getString("code");
                }
                // Extended callbacks are answered at once with a new, empty UserInfoResponse: no
                // code exchange, no saving and no monitoring happen. All other callbacks go
                // through loginWithCode, which casts a non-null activity to LoginActivity.
                if (callback instanceof LoginPlatform.ExtendedLoginCallback) {
                    long finish = System.currentTimeMillis();
                    UserInfoResponse userInfoResponse = new UserInfoResponse();
                    callback.onSuccess(userInfoResponse);
                    // 走扩展逻辑，直接返回结果
                    Timber.tag(LOG_TAG).d("onLoginSuccess: 第三方授权登录成功");
                } else {
                    // 走Passport
                    loginWithCode(activity, loginWay, callback, accessCode);
                }
            }

            // 登录失败回调
            @Override
            public void onAuthFailed(LoginErrorInfo loginErrorInfo) {
                Timber.tag(LOG_TAG).d("onLoginFailed: 第三方授权登录失败");

                // Both start empty, so a null loginErrorInfo still produces a monitor report and a
                // callback.
                String errorStr = "";
                String errorInfo = "";
                if (loginErrorInfo != null) {
                    errorStr = loginErrorInfo.errorCode;
                    errorInfo = loginErrorInfo.errorMsg;
                }

                int loginType = LoginTypeHelper.toLoginType(loginWay);
                // The monitor report always carries -100001 as its code, with the provider's own
                // code passed only as text.
                LoginMonitor.reportAuthLoginFail(-100001,
                        errorStr,
                        errorInfo,
                        LoginTypeHelper.toLoginWayName(loginType),
                        "passport_fail");

                // This fallback is used when the provider code is empty or is not an integer
                // string. For example, "-42" gives -42, while "E01" or "" stays -100001. isNumeric
                // checks only the form, so a digit string too large for int passes it and then
                // makes parseInt throw NumberFormatException.
                int errorCode = -100001;
                if (!TextUtils.isEmpty(errorStr) && isNumeric(errorStr)) {
                    errorCode = Integer.parseInt(errorStr);
                }

                if (callback instanceof LoginPlatform.ExtendedLoginCallback) {
                    callback.onFailed(errorCode, errorInfo);
                } else {
                    callback.onFailed(errorCode, errorInfo);
                }
            }

        };
    }

    /**
     * Handles one Resource update of a switch-account request. A SUCCESS whose message is
     * "success" stores userData as the pending account in the view model. Every other finished
     * outcome is reported to both LoginEventReporter and LoginMonitor, with the user type and
     * userId falling back to -1 when userData is null.
     */
    @Override
    public void onSwitchAccountResult(final Activity activity, final Resource<TTSwitchAccountResponse> resource, SwitchAccountViewModel viewModel, final UserInfoData userData) {
        // Taken on entry, so the reported success cost covers only the work done inside this call.
        final long mStartTime = System.currentTimeMillis();//起始时间，用来计算切换账号耗时
        // Returns before the loading view is shown, so a null resource leaves the UI untouched.
        if (resource == null) {
            return;
        }

        // Only a BaseActivity host gets loading shown and hidden; for any other activity the toast
        // on a missing response is skipped as well.
        final boolean isLoadingHost = activity instanceof BaseActivity;
        if (isLoadingHost) {
            ((BaseActivity) activity).showLoading();
        }

        // LOADING falls to default, so the loading view just shown stays up until a later SUCCESS
        // or ERROR update; a successful switch does not hide it in this method either.
        switch (resource.status) {
            case SUCCESS:
                final TTSwitchAccountResponse ttResponse = resource.data;
                if (ttResponse != null) {
                    // message must be non-null here, since equalsIgnoreCase is called on it.
                    if (ttResponse.message.equalsIgnoreCase(SUCCESS_CODE)) {
                        viewModel.setPendingAccount(userData);
                        long switchAccountSuccessCost = System.currentTimeMillis() - mStartTime;
                        LoginMonitor.reportAutoPassportLoginSuccess(switchAccountSuccessCost, userData != null ? userData.userId : -1L);
                    } else {//切换账号失败

                        // On this failure path ttResponse.data must be non-null, because its
                        // error_code and description are read directly.
                        int error_code = ttResponse.data.error_code;
                        final String description = ttResponse.data.description;
                        LoginMonitor.reportAutoPassportLoginFail(error_code, description, userData != null ? userData.userId : -1L, null);

                        // Codes 1 and 4 with known userData send the user to the login step for
                        // that account's loginWay; this branch casts the activity to
                        // LoginActivity.
                        if ((error_code == 1 || error_code == 4) && userData != null) {
                            ((LoginActivity) activity).hideLoading();
                            LoginStepNavigator.navigateByStep(activity, userData.loginWay);
                        } else {

                            if (getCurrentUser() != null) {
                                int loginType = getCurrentUser().getUserType();
                            }
                            // Other codes, and codes 1 or 4 with null userData, only log the
                            // description and hide loading.
                            Timber.tag("gsdk").i(description);
                            if (isLoadingHost) {
                                ((BaseActivity) activity).hideLoading();
                            }

                        }
                        // The failure events below are sent for every failure code, including 1
                        // and 4 after navigation.
                        if (userData != null) {
                            LoginEventReporter.reportLoginFail(userData.userType, -100000, description
                                    , LoginEventReporter.buildErrorDetail(error_code, description));
                            LoginMonitor.reportAutoLoginFail(error_code, description, userData.userId, LoginTypeHelper.toLoginWayName(userData.userType), "switch_account_fail");
                        } else {
                            LoginEventReporter.reportLoginFail(-1, -100000, description
                                    , LoginEventReporter.buildErrorDetail(error_code, description));
                            LoginMonitor.reportAutoLoginFail(error_code, description, -1L, "", "switch_account_fail");
                        }
                    }
                } else {
                    // A SUCCESS status without data is treated as a failure with code -100000 and
                    // the fixed text "ttResponse is null"; resource.message goes only into the
                    // error detail.
                    String message = resource.message;
                    if (isLoadingHost) {
                        ((BaseActivity) activity).hideLoading();
                        ToastUtils.showToast(activity, activity.getResources().getString(R.string.gsdk_account_switch_error));
                    }
                    if (userData != null) {
                        LoginEventReporter.reportLoginFail(userData.userType, -100000, "ttResponse is null"
                                , LoginEventReporter.buildErrorDetail(-100000, resource.message));
                        LoginMonitor.reportAutoLoginFail(-100000, "ttResponse is null", userData.userId, LoginTypeHelper.toLoginWayName(userData.userType), "switch_account_fail");
                    } else {
                        LoginEventReporter.reportLoginFail(-1, -100000, "ttResponse is null"
                                , LoginEventReporter.buildErrorDetail(-100000, resource.message));
                        LoginMonitor.reportAutoLoginFail(-100000, "ttResponse is null", -1L, "", "switch_account_fail");
                    }
                }
                break;
            case ERROR:
                // The localized network error text goes to LoginEventReporter, while LoginMonitor
                // gets the raw resource.message.
                String error = SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error);
                if (isLoadingHost) {
                    ((BaseActivity) activity).hideLoading();
                }
                ErrorHelper.showNetworkError();

                //切换登陆事件上报
                if (userData != null) {
                    LoginEventReporter.reportLoginFail(userData.userType, -3000, error
                            , LoginEventReporter.buildErrorDetail(-3000, resource.message));
                    LoginMonitor.reportAutoLoginFail(-3000, resource.message, userData.userId, LoginTypeHelper.toLoginWayName(userData.userType), "switch_account_fail");
                } else {
                    LoginEventReporter.reportLoginFail(-1, -3000, error
                            , LoginEventReporter.buildErrorDetail(-3000, resource.message));
                    LoginMonitor.reportAutoLoginFail(-3000, resource.message, -1L, "", "switch_account_fail");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles one auto-login Resource update for the fragment's activity. A zero response code
     * merges locally saved account data into the server result, saves it and sets the auto-login
     * flag. A non-zero code clears that flag and either reports the failure or navigates. ERROR
     * shows a network error.
     */
    @Override
    public void onAutoLoginResult(Fragment fragment, Resource<UserInfoResponse> resource, List<Object> accounts, int loginType) {
        long mStartTime = System.currentTimeMillis();//起始时间，用来计算自动登录耗时;
        // A null resource, or a fragment with no context, drops the update entirely; nothing
        // reaches LoginViewModel and lastUserInfo keeps its old value.
        if (fragment == null || fragment.getContext() == null || resource == null) {
            return;
        }

        switch (resource.status) {
            case SUCCESS:
                long mEndTime = System.currentTimeMillis();
                // Logged for every SUCCESS status, even when data is null or the response code is
                // non-zero.
                AppLogHelper.onEvent("auto_login_success");//事件埋点
                if (resource.data != null) {
                    final UserInfoResponse userInfoResponse = resource.data;
                    // 0 is the only response code treated as success here.
                    if (userInfoResponse.code == 0) {
                        final UserInfoData userInfoData = userInfoResponse.data;

                        // For the saved account whose userId matches, locally held fields are
                        // copied onto the fresh server data and loginWay is set from loginType.
                        // Entries that are not UserInfoData are skipped.
                        for (Object object : accounts) {
                            if (object instanceof UserInfoData) {
                                UserInfoData current = (UserInfoData) object;
                                // Matches by userId and assumes accounts is non-null, because the
                                // for-each dereferences it. Duplicate saved entries with the same
                                // id are each merged in turn, and the last one wins for the fields
                                // copyUserInfo overwrites. A null userInfoData matches nothing.
                                if (userInfoData != null && current.userId == userInfoData.userId) {
                                    copyUserInfo(current, userInfoData);
                                    // Set after copyUserInfo, so loginWay always follows the
                                    // loginType argument even in the isTobFlavor case, where
                                    // copyUserInfo also copies loginWay.
                                    userInfoData.loginWay = AuthTypeMapper.toAuthType(loginType);
                                    resource.data.data = userInfoData;
                                }
                            }
                        }
                        // Saved even when no saved account matched. The "is_auto_login" flag is set
                        // to true.
                        new UserInfoRepository().saveUserInfo(userInfoData);
                        SpUtil.setSharedPreferences("is_auto_login", true, fragment.getContext().getApplicationContext());

                        if (userInfoData != null) {
                            LoginMonitor.reportAutoLoginSuccess(userInfoData.userId, LoginTypeHelper.toLoginWayName(userInfoData.userType), (mEndTime - mStartTime));
                        }

                        if (userInfoData != null && userInfoData.userType == 1) {
                            LoginManager.getInstance().setLastUserInfo(lastUserInfo);
                        }
                    } else {
                        // A non-zero code stores false in the same flag that a zero code sets to
                        // true.
                        SpUtil.setSharedPreferences("is_auto_login", false, fragment.getContext().getApplicationContext());

                        // -1 marks an unknown user when the response carries no data.
                        long userId = -1;
                        if (userInfoResponse.data != null) {
                            userId = userInfoResponse.data.userId;
                        }
                        LoginMonitor.reportAutoLoginFail(userInfoResponse.code, userInfoResponse.message, userId, LoginTypeHelper.toLoginWayName(loginType), "bsdk_fail");
                        // When isTobFlavor is set and the code is a session-expired code, the user
                        // is sent back to the login step for loginType and no LoginEventReporter
                        // failure event is sent; in every other case that event is sent.
                        if (FlavorUtilKt.isTobFlavor() && fragment != null && ErrorHelper.isSessionExpired(userInfoResponse.code)) {
                            LoginStepNavigator.navigateByStep(fragment.getActivity(), loginType);
                        } else {
                            if (userInfoResponse != null && userInfoResponse.data != null) {
                                LoginEventReporter.reportLoginFail(userInfoResponse.data.userType, userInfoResponse.code, userInfoResponse.message, null);
                            } else if (userInfoResponse != null) {
                                LoginEventReporter.reportLoginFail(-1, userInfoResponse.code, userInfoResponse.message, null);
                            }
                        }
                    }
                }
                break;
            case ERROR:
                // Loading is hidden here only for a BaseActivity host; the SUCCESS branch does not
                // touch the loading view.
                if (fragment.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) fragment.getActivity()).hideLoading();
                }

                ErrorHelper.showNetworkError();

                // lastUserInfo still holds the previous result at this point because it is
                // overwritten only after the switch, so the report names the previously known user
                // when there is one.
                if (lastUserInfo != null && lastUserInfo.data != null) {
                    LoginEventReporter.reportLoginFail(lastUserInfo.data.userType, -3000, SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error)
                            , LoginEventReporter.buildErrorDetail(-3000, resource.message));
                    LoginMonitor.reportAutoLoginFail(-3000, resource.message, lastUserInfo.data.userId, LoginTypeHelper.toLoginWayName(loginType), "bsdk_fail");
                } else {
                    LoginMonitor.reportAutoLoginFail(-3000, resource.message, -1L, LoginTypeHelper.toLoginWayName(loginType), "bsdk_fail");
                }
                break;
            default:
        }
        // Every finished result, success or error, is pushed to the activity's LoginViewModel and
        // kept as lastUserInfo. LOADING is ignored. getLoginResult() must return a
        // MutableLiveData for this cast, and setValue must run on the main thread.
        if (Resource.Status.LOADING != resource.status) {
            if (fragment.getActivity() != null) {
                ((MutableLiveData) ViewModelProviders.of(fragment.getActivity())
                        .get(LoginViewModel.class)
                        .getLoginResult()).setValue(resource.data);
            }
            // Stored even when data is null, as on ERROR, so getLastUserInfo returns null after a
            // failed attempt.
            lastUserInfo = resource.data;
        }

    }

    /**
     * Copies UserInfoData field by field into a new TTUserInfo and returns null for null input.
     * ttUserId is stored through setPassportUid, and loginType is not copied, only loginWay.
     */
    public TTUserInfo toTTUserInfo(UserInfoData userInfoData) {
        if (userInfoData == null) {
            return null;
        }
        TTUserInfo ttUserInfo = new TTUserInfo();
        ttUserInfo.setUserId(userInfoData.userId);
        ttUserInfo.setAvatarUrl(userInfoData.avatarUrl);
        ttUserInfo.setBound(userInfoData.isBound);
        ttUserInfo.setLoginTime(userInfoData.loginTime);
        ttUserInfo.setNickname(userInfoData.nickname);
        ttUserInfo.setPay(userInfoData.isPay);
        ttUserInfo.setSdkOpenId(userInfoData.sdkOpenId);
        ttUserInfo.setToken(userInfoData.token);
        ttUserInfo.setUserType(userInfoData.userType);
        ttUserInfo.setVerified(userInfoData.isVerified);
        ttUserInfo.setMobile(userInfoData.mobile);
        ttUserInfo.setHasPwd(userInfoData.hasPwd);
        ttUserInfo.setEmail(userInfoData.email);
        ttUserInfo.setAwemeName(userInfoData.awemeName);
        ttUserInfo.setToutiaoName(userInfoData.toutiaoName);
        ttUserInfo.setAwemeNew(userInfoData.isAwemeNew);
        ttUserInfo.setToutiaoNew(userInfoData.isToutiaoNew);
        ttUserInfo.setCanBindVisitor(userInfoData.canBindVisitor);
        ttUserInfo.setLoginWay(userInfoData.loginWay);
        ttUserInfo.setAgeType(userInfoData.ageType);
        ttUserInfo.setPassportUid(userInfoData.ttUserId);
        return ttUserInfo;
    }

    /**
     * Overwrites fields of newInfo in place with the values held in old, which itself is not
     * changed. ttUserId is always carried over. The other thirteen fields are carried over only
     * when isTobFlavor is true, so otherwise newInfo keeps the server's values. A null argument
     * makes the call do nothing.
     */
    public void copyUserInfo(UserInfoData old, UserInfoData newInfo) {
        if (old == null || newInfo == null) {
            return;
        }

        newInfo.ttUserId = old.ttUserId;

        if (FlavorUtilKt.isTobFlavor()) {
            newInfo.email = old.email;
            newInfo.mobile = old.mobile;
            newInfo.hasPwd = old.hasPwd;
            newInfo.userType = old.userType;
            newInfo.isBound = old.isBound;
            newInfo.awemeName = old.awemeName;
            newInfo.toutiaoName = old.toutiaoName;
            newInfo.isToutiaoNew = old.isToutiaoNew;
            newInfo.isAwemeNew = old.isAwemeNew;
            newInfo.canBindVisitor = old.canBindVisitor;
            newInfo.loginWay = old.loginWay;
            newInfo.loginType = old.loginType;
            newInfo.sdkOpenId = old.sdkOpenId;
        }

    }

    public TTUserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * Replaces the shared static user, then refreshes PersonalInfoStore. A null user also posts
     * null to MemberInfoManager's member LiveData.
     */
    public void setCurrentUser(TTUserInfo currentUser) {
        this.currentUser = currentUser;
        PersonalInfoStore.INSTANCE.refreshPersonalInfo();
        if (currentUser == null) {
            clearMemberInfo();
        }
    }

    private void clearMemberInfo() {
        MemberInfoManager.getInstance().clearMemberInfo();
    }

    public UserInfoResponse getLastUserInfo() {
        return lastUserInfo;
    }

    /**
     * onAutoLoginResult also writes this field after each finished result, replacing whatever was
     * set here.
     */
    public void setLastUserInfo(UserInfoResponse userInfo) {
        this.lastUserInfo = userInfo;
    }


    /**
     * 使用授权code登录
     */
    public void loginWithCode(Activity context, final LoginChannel loginWay, final LoginPlatform.LoginCallback callback, final String code) {
        // Taken before the request is built, so the reported success cost includes the network
        // round trip.
        final long mStartTime = System.currentTimeMillis();
        // This hides rather than shows loading, and is skipped for a null or finishing activity; a
        // non-null context must be a LoginActivity.
        if (context != null && !context.isFinishing()) {
            ((LoginActivity) context).hideLoading();
        }
        // The request is built in createCall, and its results arrive as Resource values in the
        // observer below. observeForever needs no lifecycle owner, so the observer runs even if
        // the activity has finished by then.
        new NetworkOnlyBoundResource<UserInfoResponse>() {
            @Override
            @NonNull
            protected LiveData<ApiResponse<UserInfoResponse>> createCall() {

                AccountApi accountApi = ServiceManager.get()
                        .getService(IRetrofitService.class)
                        .getRetrofit("https://sdk-api.example/")
                        .create(AccountApi.class);

                HashMap<String, Object> map = new HashMap<>();


                // The server receives the numeric login type for loginWay and the code as given,
                // which may be empty or null when the auth bundle lacked it.
                map.put("user_type", LoginTypeHelper.toLoginType(loginWay));
                map.put("code", code);
                return accountApi.login(true, map);
            }
        }.asLiveData().observeForever(new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> response) {
                // Null updates are ignored.
                if (response == null) {
                    return;
                }
                switch (response.status) {
                    case SUCCESS:
                        UserInfoResponse userInfoResponse = response.data;
                        // A SUCCESS status with null data falls through to break, so callback is
                        // not called for that update.
                        if (userInfoResponse != null) {
                            if (userInfoResponse.code == 0) {
                                long mEndTime = System.currentTimeMillis();
                                UserInfoData userInfoData = userInfoResponse.data;
                                if (userInfoData != null) {
                                    // loginType is derived from loginWay, and loginWay is
                                    // recomputed from it, overwriting the values the server sent.
                                    userInfoData.loginType = LoginTypeHelper.toLoginType(loginWay);
                                    userInfoData.loginWay = AuthTypeMapper.toAuthType(userInfoData.loginType);
                                }
                                // Only in standalone mode, and only for login type 1, does a code
                                // login set the current user directly.
                                if (SdkCoreData.getInstance().isStandAlone()) {
                                    if (userInfoData != null && userInfoData.loginType == 1) {
                                        getInstance().setCurrentUser(getInstance().toTTUserInfo(userInfoData));
                                    }
                                }

                                // The user info is saved before callback.onSuccess runs, so the
                                // save is done before the caller is told.
                                new UserInfoRepository().saveUserInfo(userInfoData);//缓存用户登录信息

                                Timber.tag(LOG_TAG).d("onLoginSuccess: passport授权登录成功");
                                callback.onSuccess(userInfoResponse);

                                // From the SUCCESS branch, login type 2 is never reported to
                                // LoginMonitor, whether the code is zero or not.
                                if (2 != LoginTypeHelper.toLoginType(loginWay) && userInfoData != null) {
                                    LoginMonitor.reportLoginSuccess(userInfoData.userId, LoginTypeHelper.toLoginWayName(userInfoData.userType), (mEndTime - mStartTime));
                                }
                            } else {
                                Timber.tag(LOG_TAG).d("onLoginSuccess: passport授权登录失败");
                                callback.onFailed(userInfoResponse.code, userInfoResponse.message);

                                if (2 != LoginTypeHelper.toLoginType(loginWay)) {
                                    String failType = "bsdk_fail";
                                    // A device-blocked code changes only the failType in the
                                    // report; the caller still gets onFailed with the server code
                                    // and message.
                                    if (ErrorHelper.isDeviceBlocked(userInfoResponse.code)) {
                                        failType = "bsdk_check_bind_visitor_success";
                                    }
                                    LoginMonitor.reportAuthLoginFail(userInfoResponse.code, (userInfoResponse.code) + "", userInfoResponse.message,
                                            LoginTypeHelper.toLoginWayName(LoginTypeHelper.toLoginType(loginWay)), failType);
                                }
                            }
                        }
                        break;
                    case ERROR:
                        // On a network error the caller gets -3000 with the localized text, which
                        // is also shown as a toast; this report is sent for every login type,
                        // including 2.
                        String error = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                        ToastUtils.show(SdkCoreData.getInstance().getAppContext(), error);
                        callback.onFailed(-3000, error);
                        if (response != null) {
                            LoginMonitor.reportAuthLoginFail(-3000, "-3000", response.message,
                                    LoginTypeHelper.toLoginWayName(LoginTypeHelper.toLoginType(loginWay)), "bsdk_fail");
                        }
                    default:
                }
            }
        });
    }

    /**
     * Maps a login type name to its number: "mobile" gives 2, the two "_v2" names give 4 and 3,
     * and "guest" or any unlisted string gives 1. Matching is case-sensitive, so "Mobile" gives 1,
     * and a null argument throws NullPointerException from the string switch.
     */
    public int parseLoginWay(String loginType) {
        switch (loginType) {
            case "aweme_v2":
                return 4;
            case "toutiao_v2":
                return 3;
            case "mobile":
                return 2;
            case "guest":
            default:
                return 1;
        }
    }

    /**
     * matches() needs the whole string to be an optional minus followed by at least one digit:
     * "-12" passes, while "+12", "1.5" and "" fail. A null str throws, which is why the caller
     * checks for empty first.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^-?[0-9]+");
        if (!pattern.matcher(str).matches()) {
            return false;
        } else {
            return true;
        }
    }

}
