/*
 * Handles account login, token exchange and logout against the SDK server through one Retrofit
 * instance, and turns each asynchronous reply into a UserInfoResult or ExchangeTokenResponse for
 * the caller's IAccountCallback. The shape of a login request depends on the ToB flavor. A login
 * reply either stores the token in preferences (login) or fills the GameSdkConfig session and a
 * UserInfo for the caller (loginWithSync). Outcomes are also reported to SdkEventReporter and
 * LoginMonitor, and isBsdkChannel together with the flavor picks which reporting calls run. A
 * failed sync login, a failed token exchange and a successful logout each clear the session held
 * in GameSdkConfig.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.channel.account.SdkUserInfo;
import com.bytedance.ugame.channel.account.api.LoginApi;
import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.framework.module.util.FlavorUtilKt;
import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.module.secure.api.ISecureService;
import g.channel.union.R;
import com.bytedance.ugame.rocketapi.account.ExchangeData;
import com.bytedance.ugame.rocketapi.account.ExchangeTokenResponse;
import com.bytedance.ugame.rocketapi.account.ExtraData;
import com.bytedance.ugame.rocketapi.account.IAccountCallback;
import com.bytedance.ugame.rocketapi.account.UserInfo;
import com.bytedance.ugame.rocketapi.account.UserInfoResult;
import com.bytedance.ugame.sdk.module.account.api.LoginSuccessEvent;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.dao.LoginEvent;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.SdkConfigManager;
import com.ralrino.DatabaseManager;
import com.ralrino.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ChannelLoginService {
    /**
     * Message paired with code -3000 when a request fails at the network level, in toFailureResult
     * and in the token-exchange failure.
     */
    private static final String networkErrorMessage = "network error";
    private static final String logTag = "gsdk_login";
    /**
     * Optional profile values from the caller. Login reads the key userId for monitoring, and
     * toUserInfoResult copies userId, nickName, avatarUrl, token, isBound, loginTime, hasPwd and
     * mobile into ExtraData. It is null after the no-argument constructor, and each read checks
     * for that.
     */
    private HashMap<String, Object> extraParams = null;
    /**
     * Resolved once per instance when the field initializer runs, so every call on this object
     * goes to the same server base URL.
     */
    private IRetrofit retrofit = ServiceManager.get().getService(IRetrofitService.class).getRetrofit(ChannelConstants.GSDK_SERVER_URL);


    public ChannelLoginService() {
    }

    public ChannelLoginService(HashMap<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * 初始化登录
     */
    public void login(final LoginParams loginParams, final IAccountCallback<UserInfoResult> accountCallback) {
        // Sends the login request and gives the caller a result with no user data: on success
        // buildStandAloneResult keeps only the access token, in preferences. Any exception while
        // building or enqueuing the request is logged and swallowed, and the callback is then
        // never invoked.
        try {
            final long startTime = System.currentTimeMillis();
            // Channels other than bsdk and bsdkintl report a login-start event up front; bsdk
            // channels report only the outcome.
            if (!isBsdkChannel()) {
                SdkEventReporter.reportLogin(null, null);
            }
            LoginApi userLoginApi = retrofit.create(LoginApi.class);
            Map<String, Object> params = new HashMap<>();
            params.put("iid", AppLogContext.getInstance().getInstallId());
            params.put("adjust_id", GameSdkConfig.getAdid());
            params.put("channel_id", loginParams.getChannelId());
            // ToB builds authenticate with user id, token, server device id and login way; other
            // builds send the device id plus the data payload from loginParams.
            if (FlavorUtilKt.isTobFlavor()) {
                params.put("user_id", loginParams.getUserId());
                params.put("token", loginParams.getToken());
                params.put("bd_did", AppLogContext.getInstance().getServerDeviceId());
                params.put("login_way", loginParams.getLoginWay());
            } else {
                params.put("device_id", AppLogContext.getInstance().getServerDeviceId());
                params.put("data", loginParams.getData());
            }
            userLoginApi.login(true, params).enqueue(new Callback<SdkUserInfo>() {
                @Override
                public void onResponse(Call<SdkUserInfo> call, SsResponse<SdkUserInfo> response) {
                    // Without a callback the reply is dropped entirely, and none of the reports
                    // below run.
                    if (accountCallback == null) {
                        return;
                    }
                    UserInfoResult userInfoResult = buildStandAloneResult(response.body(), loginParams);
                    // Code 0 means success. A null body gets -1 from buildStandAloneResult and so
                    // takes the failure branch.
                    if (userInfoResult.code == 0) {
                        accountCallback.onSuccess(userInfoResult);
                        EventBus.getDefault().post(new LoginSuccessEvent());
                        if (isBsdkChannel()) {
                            if (FlavorUtilKt.isTobFlavor()) {
                                SdkEventReporter.reportLoginResultSucceeded(loginParams.getLoginWay(), loginParams.getUserType(), loginParams.getPassportUid(), response.body().getData().getSdkOpenId(), 0, "success");
                            } else {//toc
                                SdkEventReporter.reportLoginSuccess(GameSdkConfig.getLoginWay());
                            }
                        } else {
                            SdkEventReporter.reportLoginSuccess(null);
                        }
                    } else {
                        // One server code per flavor, -4001 for non-ToB and -4201 for ToB, shows
                        // its message to the user as a toast. This happens only when an app
                        // context exists.
                        if ((userInfoResult.code == -4001 && !FlavorUtilKt.isTobFlavor())
                                || (userInfoResult.code == -4201 && FlavorUtilKt.isTobFlavor())) {
                            if (SdkCoreData.getInstance().getAppContext() != null) {
                                ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), userInfoResult.message);
                            }
                        }
                        if (isBsdkChannel()) {
                            if (FlavorUtilKt.isTobFlavor()) {
                                SdkEventReporter.reportLoginResultFailed(loginParams.getLoginWay(), loginParams.getPassportUid(), "", userInfoResult.code, userInfoResult.message);
                            } else {//toc
                                SdkEventReporter.reportLoginFail(GameSdkConfig.getLoginWay(), userInfoResult.code, userInfoResult.message);
                            }
                        } else {
                            SdkEventReporter.reportLoginFail(null, userInfoResult.code, userInfoResult.message);
                        }
                        accountCallback.onFailed(userInfoResult);

                        // The monitor report is tied to a user only when extraParams carries
                        // userId, and the cast expects a Long value.
                        if (extraParams != null && extraParams.containsKey("userId")) {
                            LoginMonitor.reportLoginFailure(userInfoResult.code,
                                    userInfoResult.message,
                                    (Long) extraParams.get("userId"));
                        } else {
                            LoginMonitor.reportLoginFailureNoUser(userInfoResult.code,
                                    userInfoResult.message);
                        }

                    }
                }

                @Override
                public void onFailure(Call<SdkUserInfo> call, Throwable t) {
                    // A transport failure maps to code -3000 with the network error message,
                    // whatever the throwable is.
                    if (accountCallback != null) {
                        accountCallback.onFailed(toFailureResult(null));
                    }
                    if (isBsdkChannel()) {
                        if (FlavorUtilKt.isTobFlavor()) {
                            SdkEventReporter.reportLoginResultFailed(loginParams.getLoginWay(), loginParams.getPassportUid(), "", -3000, t.getMessage());
                        } else {
                            // The reason sent is the localized network-error string, and the
                            // throwable's message goes into the JSON detail under the same -3000
                            // code.
                            SdkEventReporter.reportLoginFailWithDetail(GameSdkConfig.getLoginWay(), -3000,
                                    SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error),
                                    buildErrorJson(-3000, t.getMessage()));
                        }
                    } else {
                        SdkEventReporter.reportLoginFailWithDetail(null, -3000,
                                SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error),
                                buildErrorJson(-3000, t.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Timber.tag(logTag).e(e);
        }
    }

    private static String buildErrorJson(int code, String message) {
        return SdkEventReporter.buildErrorJson(code, message);
    }

    /**
     * Login variant that sets up the full session. toUserInfoResult writes open id, access token,
     * create time and verification into GameSdkConfig and builds a UserInfo for the caller, the
     * local user table is synced, and success is timed from startTime. On failure, GameSdkConfig's
     * user info is reset before the callback runs.
     */
    public void loginWithSync(final LoginParams loginParams, final IAccountCallback<UserInfoResult> accountCallback) {
        try {
            final long startTime = System.currentTimeMillis();
            if (!isBsdkChannel()) {
                SdkEventReporter.reportLogin(null, null);
            }
            LoginApi userLoginApi = retrofit.create(LoginApi.class);
            Map<String, Object> params = new HashMap<>();
            params.put("iid", AppLogContext.getInstance().getInstallId());
            params.put("adjust_id", GameSdkConfig.getAdid());
            params.put("channel_id", loginParams.getChannelId());
            if (FlavorUtilKt.isTobFlavor()) {
                params.put("user_id", loginParams.getUserId());
                params.put("token", loginParams.getToken());
                params.put("bd_did", AppLogContext.getInstance().getServerDeviceId());
                params.put("login_way", loginParams.getLoginWay());
            } else {
                params.put("device_id", AppLogContext.getInstance().getServerDeviceId());
                params.put("data", loginParams.getData());
            }
            userLoginApi.login(true, params).enqueue(new Callback<SdkUserInfo>() {
                @Override
                public void onResponse(Call<SdkUserInfo> call, SsResponse<SdkUserInfo> response) {
                    if (accountCallback == null) {
                        return;
                    }
                    // Must run before observeUserInfoAndSync and the success reports, because
                    // those read GameSdkConfig.getUniqueId(), which this call sets when the reply
                    // has data.
                    UserInfoResult userInfoResult = toUserInfoResult(response.body(), loginParams);
                    // Runs on every reply, success or not, so the user table is written back even
                    // after a failed login.
                    observeUserInfoAndSync(loginParams.getUserId());
                    if (userInfoResult.code == 0) {
                        long endTime = System.currentTimeMillis();
                        accountCallback.onSuccess(userInfoResult);
                        EventBus.getDefault().post(new LoginSuccessEvent());
                        EventBus.getDefault().post(new LoginEvent());
                        // The secure service receives the user type and the open id that
                        // toUserInfoResult has just cached.
                        ServiceManager.get().getService(ISecureService.class).setUserInfo(loginParams.getUserType(), GameSdkConfig.getUniqueId());
                        if (isBsdkChannel()) {
                            if (FlavorUtilKt.isTobFlavor()) {
                                SdkEventReporter.reportLoginResultSucceeded(loginParams.getLoginWay(), loginParams.getUserType(), loginParams.getPassportUid(), GameSdkConfig.getUniqueId(), 0, "success");
                            } else {//toc
                                SdkEventReporter.reportLoginSuccess(GameSdkConfig.getLoginWay());
                            }
                        } else {
                            SdkEventReporter.reportLoginSuccess(null);
                        }
                        // Monitoring errors are caught here, so an exception cannot escape after
                        // the success callback has already been delivered.
                        try {
                            // Elapsed time is measured from the request start: for example,
                            // startTime 1000 and endTime 1450 report 450 ms. The user id comes
                            // from extraParams when it is present, otherwise from GameSdkConfig.
                            if (extraParams != null && extraParams.containsKey("userId")) {
                                LoginMonitor.reportLoginSuccess(
                                        (Long) extraParams.get("userId"),
                                        GameSdkConfig.getUniqueId(),
                                        endTime - startTime);
                            } else {
                                LoginMonitor.reportLoginSuccess(GameSdkConfig.getsUserId(),
                                        GameSdkConfig.getUniqueId(),
                                        endTime - startTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Timber.tag(logTag).e(e);
                        }
                    } else {
                        if ((userInfoResult.code == -4001 && !FlavorUtilKt.isTobFlavor())
                                || (userInfoResult.code == -4201 && FlavorUtilKt.isTobFlavor())) {
                            {
                                if (SdkCoreData.getInstance().getAppContext() != null) {
                                    ToastUtils.showToast(SdkCoreData.getInstance().getAppContext(), userInfoResult.message);
                                }
                            }
                        }
                        if (isBsdkChannel()) {
                            if (FlavorUtilKt.isTobFlavor()) {
                                SdkEventReporter.reportLoginResultFailed(loginParams.getLoginWay(), loginParams.getPassportUid(), GameSdkConfig.getUniqueId(), userInfoResult.code, userInfoResult.message);
                            } else {//toc
                                SdkEventReporter.reportLoginFail(GameSdkConfig.getLoginWay(), userInfoResult.code, userInfoResult.message);
                            }
                        } else {
                            SdkEventReporter.reportLoginFail(null, userInfoResult.code, userInfoResult.message);
                        }

                        // The reset comes before onFailed, so any open id or token that
                        // toUserInfoResult cached from a reply with data but a nonzero code is
                        // cleared before the caller is told.
                        GameSdkConfig.resetUserInfo();
                        accountCallback.onFailed(userInfoResult);
                        if (extraParams != null && extraParams.containsKey("userId")) {
                            LoginMonitor.reportLoginFailure(userInfoResult.code, userInfoResult.message, (Long) extraParams.get("userId"));
                        } else {
                            LoginMonitor.reportLoginFailureNoUser(userInfoResult.code, userInfoResult.message);
                        }
                    }
                }

                @Override
                public void onFailure(Call<SdkUserInfo> call, Throwable t) {
                    // A transport failure also clears the session first, then reports -3000
                    // through the callback, SdkEventReporter and LoginMonitor.
                    GameSdkConfig.resetUserInfo();
                    if (accountCallback != null) {
                        accountCallback.onFailed(toFailureResult(null));
                    }

                    if (isBsdkChannel()) {
                        if (FlavorUtilKt.isTobFlavor()) {
                            SdkEventReporter.reportLoginResultFailed(loginParams.getLoginWay(), loginParams.getPassportUid(), GameSdkConfig.getUniqueId(), -3000, t.getMessage());
                        } else {
                            SdkEventReporter.reportLoginFailWithDetail(GameSdkConfig.getLoginWay(), -3000,
                                    SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error),
                                    buildErrorJson(-3000, t.getMessage()));
                        }
                    } else {
                        SdkEventReporter.reportLoginFailWithDetail(null, -3000,
                                SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_network_reason_error),
                                buildErrorJson(-3000, t.getMessage()));
                    }
                    // The monitor report uses the same -3000 code with the throwable's raw
                    // message, tied to userId from extraParams when it is present.
                    if (t != null) {
                        if (extraParams != null && extraParams.containsKey("userId")) {
                            LoginMonitor.reportLoginFailure(-3000, t.getMessage(), (Long) extraParams.get("userId"));
                        } else {
                            LoginMonitor.reportLoginFailureNoUser(-3000, t.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Timber.tag(logTag).e(e);
        }
    }

    //读取一次用户表，同步登录数据到本地
    private void observeUserInfoAndSync(final long uid) {
        // Reads the user table once through LiveData: the observer is registered forever and
        // removes itself on its first delivery. The row whose userId equals uid gets the current
        // open id, and every row, matched or not, is saved back through a new UserInfoRepository.
        final LiveData<List<UserInfoData>> userInfoLiveData = DatabaseManager.getInstance().getDatabase().getUserInfoDao().observeAll();
        userInfoLiveData.observeForever(new Observer<List<UserInfoData>>() {
            @Override
            public void onChanged(@Nullable List<UserInfoData> users) {
                onUsersLoaded(users);
            }

            private void onUsersLoaded(@Nullable List<UserInfoData> users) {
                // Removing the observer first makes this a one-shot read, so later emissions of
                // the table, such as ones the saves below may cause, are not handled again.
                userInfoLiveData.removeObserver(this);
                // A null or empty table leaves nothing to save.
                if (users != null && !users.isEmpty()) {
                    for (UserInfoData userInfo : users) {
                        if (userInfo.userId == uid) {
                            userInfo.sdkOpenId = GameSdkConfig.getUniqueId();
                        }
                        UserInfoRepository saver = new UserInfoRepository();
                        saver.saveUserInfo(userInfo);
                    }
                }
            }
        });
    }

    /**
     * 兑换accessToken
     *
     * @param code          授权码
     * @param accountCallback 回调
     */
    public void exchangeAccessToken(String code, final IAccountCallback<ExchangeTokenResponse> accountCallback) {
        // Trades an authorization code for an open id and access token. A reply is valid only when
        // the body is non-null, reports success and carries data. Anything else, including a
        // transport failure, stores empty strings for both values, even when no callback was
        // given.
        LoginApi userLoginApi = retrofit.create(LoginApi.class);
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        userLoginApi.exchangeAccessToken(true, params).enqueue(new Callback<ExchangeTokenResponse>() {
            @Override
            public void onResponse(Call<ExchangeTokenResponse> call, SsResponse<ExchangeTokenResponse> response) {
                if (response == null || response.body() == null || !response.body().isSuccess() || response.body().data == null) {
                    storeOpenIdAndToken("", "");
                    if (accountCallback == null) {
                        return;
                    }
                    // When a response exists, the caller receives its body as is, which may be
                    // null; only a missing response gets the built -1 "unknown" result.
                    if (response != null) {
                        accountCallback.onFailed(response.body());
                    } else {
                        accountCallback.onFailed(buildExchangeErrorResponse(-1, "unknown"));
                    }
                } else {
                    ExchangeData data = response.body().data;
                    storeOpenIdAndToken(data.sdkOpenId, data.accessToken);
                    if (accountCallback != null) {
                        accountCallback.onSuccess(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExchangeTokenResponse> call, Throwable t) {
                storeOpenIdAndToken("", "");
                if (accountCallback != null) {
                    // Transport failures reach the caller as -3000 with the network error message.
                    accountCallback.onFailed(buildExchangeErrorResponse(-3000, networkErrorMessage));
                }
            }
        });

    }

    /**
     * Writes both values together, so the open id and the access token are always updated as a
     * pair.
     */
    private void storeOpenIdAndToken(String openId, String accessToken) {
        GameSdkConfig.setUniqueId(openId);
        GameSdkConfig.setAccessToken(accessToken);
    }

    /**
     * Sends the logout request with the current access token plus the caller's paramsMap; putAll
     * runs after the token is set, so a token key in paramsMap replaces it. Before the call it
     * works out the guest flag and login way used by the logout reports. accountCallback is
     * invoked without a null check, so callers must pass one.
     */
    public void logout(final Context context, final HashMap<String, Object> paramsMap, final int source, final IAccountCallback<UserInfoResult> accountCallback) {
        LoginApi logoutApi = retrofit.create(LoginApi.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", GameSdkConfig.getAccessToken());
        params.putAll(paramsMap);
        int nonGuestValue = 1;
        Call<SdkUserInfo> sdkUserInfoCall = logoutApi.logout(true, params);
        final TTUserInfo userInfo = LoginManager.getInstance().getCurrentUser();
        // 登录方式为 5 或 userType 为 1（游客）时上报 0
        if ("5".equals(GameSdkConfig.getLoginWay()) || userInfo != null && userInfo.getUserType() == 1) {
            nonGuestValue = 0;
        }
        int loginWayValue;
        // A current user supplies the login way directly. Otherwise the stored string is parsed:
        // "3" gives 3, and a non-numeric value such as "abc" keeps -1.
        if (userInfo != null) {
            loginWayValue = userInfo.getLoginWay();
        } else {
            loginWayValue = -1;
            try {
                loginWayValue = Integer.parseInt(GameSdkConfig.getLoginWay());
            } catch (Exception ignored) {
                // 登录方式不是数字时保持 -1
            }
        }
        final long startLogout = System.currentTimeMillis();
        // Final copies let the anonymous callback capture these values.
        final int nonGuest = nonGuestValue;
        final int loginWay = loginWayValue;
        sdkUserInfoCall.enqueue(new Callback<SdkUserInfo>() {
            @Override
            public void onResponse(Call<SdkUserInfo> call, SsResponse<SdkUserInfo> response) {
                final long endLogout = System.currentTimeMillis();
                final SdkUserInfo sdkUserInfo = response.body();
                // Only a non-null body with code 0 counts as a logout. In that case auto-login is
                // turned off in preferences and GameSdkConfig's user info is reset before the
                // caller is told.
                if (sdkUserInfo != null && sdkUserInfo.getCode() == 0) {
                    SdkEventReporter.reportLogout(nonGuest, loginWay, source, 1, sdkUserInfo.getCode(), sdkUserInfo.getMessage());
                    if (context != null) {
                        Context appContext = context.getApplicationContext();
                        SpUtil.setSharedPreferences("is_auto_login", false, appContext);
                    }

                    if (context != null) {
                        Context appContext = context.getApplicationContext();
                        SpUtil.setSharedPreferences("is_auto_login", false, appContext);
                    }
                    GameSdkConfig.resetUserInfo();
                    UserInfoResult logoutResult = new UserInfoResult();
                    logoutResult.code = sdkUserInfo.getCode();
                    logoutResult.message = sdkUserInfo.getMessage();
                    accountCallback.onSuccess(logoutResult);
                    Timber.tag(logTag).d("gsdk logout success");
                    // The duration runs from just before enqueue to the reply, and with no current
                    // user the reported id is 0.
                    LoginMonitor.reportAccountLogoffSuccess(endLogout - startLogout, (userInfo != null) ? userInfo.getUserId() : 0L);
                } else {
                    // A null body becomes -3000 with the network error message through
                    // toFailureResult, while the reports below use -1 for that case.
                    accountCallback.onFailed(toFailureResult(sdkUserInfo));
                    if (sdkUserInfo != null) {
                        Timber.tag(logTag).d("gsdk logout fail code = %s", sdkUserInfo.getCode());
                        SdkEventReporter.reportLogout(nonGuest, loginWay, source, 1, sdkUserInfo.getCode(), sdkUserInfo.getMessage());
                        LoginMonitor.reportAccountLogoffFail(sdkUserInfo.getCode(), sdkUserInfo.getMessage(), (userInfo != null) ? userInfo.getUserId() : 0L);
                    } else {
                        SdkEventReporter.reportLogout(nonGuest, loginWay, source, 1, -1, "logout fail");
                        LoginMonitor.reportAccountLogoffFail(-1, "", (userInfo != null) ? userInfo.getUserId() : 0L);
                    }
                }
            }

            @Override
            public void onFailure(Call<SdkUserInfo> call, Throwable t) {
                Timber.tag(logTag).d("gsdk logout fail, network timeout");
                // A transport failure skips SdkEventReporter and notifies only the caller and
                // LoginMonitor.
                accountCallback.onFailed(toFailureResult(null));
                LoginMonitor.reportAccountLogoffFail(-3000, t.getMessage(), (userInfo != null) ? userInfo.getUserId() : 0L);
            }
        });
    }

    /**
     * Maps a login reply onto UserInfoResult. A null body gives code -1 and no message. A body
     * without data, or missing loginParams, copies only code and message and leaves the cache
     * alone. With data, GameSdkConfig receives open id, token, create time and verification before
     * UserInfo and ExtraData are filled.
     */
    private UserInfoResult toUserInfoResult(SdkUserInfo userInfo, LoginParams loginParams) {
        UserInfoResult userInfoResult = new UserInfoResult();
        if (userInfo == null || userInfo.getData() == null || loginParams == null) {
            if (userInfo != null) {
                userInfoResult.code = userInfo.getCode();
                userInfoResult.message = userInfo.getMessage();
            } else {
                userInfoResult.code = -1;
            }
        } else {
            userInfoResult.message = userInfo.getMessage();
            userInfoResult.code = userInfo.getCode();
            UserInfo user = new UserInfo();
            //write to cache
            GameSdkConfig.setUniqueId(userInfo.getData().getSdkOpenId());
            GameSdkConfig.setAccessToken(userInfo.getData().getAccessToken());
            GameSdkConfig.setUserCreateTime(userInfo.getData().getCreateTime());
            GameSdkConfig.setsIsVerify(userInfo.getData().isVerified());
            user.setToken(userInfo.getData().getAccessToken());
            ExtraData data = new ExtraData();
            data.setGuest(1 == loginParams.getUserType());
            data.setUserType(loginParams.getUserType());// 将userType 传递给外部
            data.setAgeType(loginParams.getAgeType());
            data.setVerified(userInfo.getData().isVerified());
            data.setIdentityType(SdkConfigManager.getInstance().getIdentityType());
            // The config may be absent here, and then the channel stays unset.
            if (SdkCoreData.getInstance().getConfig() != null)
                data.setChannel(SdkCoreData.getInstance().getConfig().channel);// 将渠道传递给外部
            if (SdkCoreData.getInstance().getAppContext() != null) {
                data.setGuestEntrance(SpUtil.getSharedPreferences("is_guest_entrance", SdkCoreData.getInstance().getAppContext(), true)); // 游客登录入口
            }
            // Each cast throws if a value has another type. The catch then stops copying at that
            // field, and the fields set before it are kept.
            if (extraParams != null) {
                try {
                    data.setUserId((Long) extraParams.get("userId"));
                    data.setNickname((String) extraParams.get("nickName"));
                    data.setAvatarUrl((String) extraParams.get("avatarUrl"));
                    data.setToken((String) extraParams.get("token"));
                    data.setBound((Boolean) extraParams.get("isBound"));
                    data.setLoginTime((Long) extraParams.get("loginTime"));
                    data.setHasPwd((Boolean) extraParams.get("hasPwd"));
                    data.setMobile((String) extraParams.get("mobile"));
                } catch (Exception e) {
                    Timber.tag(logTag).e(e);
                }

            }
            data.setChannelId(loginParams.getChannelId());
            // Set after the extraParams block, so the user id from loginParams replaces any userId
            // taken from extraParams.
            data.setUserId(loginParams.getUserId());
            user.setExtraData(data);
            userInfoResult.data = user;
        }
        return userInfoResult;
    }

    /**
     * Result builder for login: it copies code and message and, when data is present, stores the
     * access token under the preference key stand_alone_phone_login_token. It never returns user
     * data, and a null body gives -1.
     */
    private UserInfoResult buildStandAloneResult(SdkUserInfo userInfo, LoginParams loginParams) {
        UserInfoResult userInfoResult = new UserInfoResult();
        if (userInfo == null || userInfo.getData() == null || loginParams == null) {
            if (userInfo != null) {
                userInfoResult.code = userInfo.getCode();
                userInfoResult.message = userInfo.getMessage();
            } else {
                userInfoResult.code = -1;
            }
        } else {
            userInfoResult.message = userInfo.getMessage();
            userInfoResult.code = userInfo.getCode();
            userInfoResult.data = null;
            SpUtil.setSharedPreferences("stand_alone_phone_login_token", userInfo.getData().getAccessToken(), SdkCoreData.getInstance().getAppContext());
        }
        return userInfoResult;
    }


    /**
     * A reply body supplies its own code and message. Null means there was no usable reply and
     * yields -3000 with the network error message.
     */
    private UserInfoResult toFailureResult(SdkUserInfo error) {
        UserInfoResult userInfoResult = new UserInfoResult();
        if (error != null) {
            userInfoResult.message = error.getMessage();
            userInfoResult.code = error.getCode();
        } else {
            userInfoResult.message = networkErrorMessage;
            userInfoResult.code = -3000;//网络错误
        }
        return userInfoResult;
    }

    /**
     * Builds a local failure for the exchange callback when no server body is available.
     */
    private ExchangeTokenResponse buildExchangeErrorResponse(int code, String message) {
        ExchangeTokenResponse response = new ExchangeTokenResponse();
        response.code = code;
        response.message = message;
        return response;
    }

    /**
     * True when the configured channel op is exactly bsdk or bsdkintl; this decides which
     * reporting calls each login path makes.
     */
    private boolean isBsdkChannel() {
        return "bsdk".equals(SdkCoreData.getInstance().getConfig().getChannelOp()) || "bsdkintl".equals(SdkCoreData.getInstance().getConfig().getChannelOp());
    }
}
