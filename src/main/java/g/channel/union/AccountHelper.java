/*
 * Routes the game's account calls to the account service and turns each TTUserInfoResult into a
 * UserInfoResult for the caller's callback. Successful login, visitor-bind, switch and stand-alone
 * visitor results all pass through handleLoginResult. That method stores the passport uid and
 * login way in GameSdkConfig and hands a LoginParams to a new ChannelLoginService. The stand-alone
 * phone path uses handleStandAloneResult instead. Login state is read from GameSdkConfig's unique
 * id, which logout resets along with the current user and the app-log user. initAccountConfig
 * gives the account service the ids and keys it is initialised with.
 */
package g.channel.union;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.ugame.channel.UnionConfig;
import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.floating.api.IFloatingService;
import com.bytedance.ugame.module.reddot.IReddotService;
import com.bytedance.ugame.module.secure.api.ISecureService;
import g.channel.union.R;
import com.bytedance.ugame.rocketapi.account.ExtraData;
import com.bytedance.ugame.rocketapi.account.IAccountCallback;
import com.bytedance.ugame.rocketapi.account.ISwitchCallback;
import com.bytedance.ugame.rocketapi.account.UserInfo;
import com.bytedance.ugame.rocketapi.account.UserInfoResult;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.account.api.TTAccountConfig;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.AppLogHelper;
import com.ralrino.SdkConfigManager;

/**
 * Has no fields. Each method fetches the services it needs at call time, so any instance behaves
 * the same as any other.
 */
public class AccountHelper {
    /**
     * Chooses between two sets of platform ids and keys. The M-suffixed fields of config are used
     * when SdkCoreData.isMSdk() is true, and the plain fields otherwise. customUI and the cm, cu
     * and ct id/key pairs are taken from config unchanged in both cases.
     */
    public void initAccountConfig(UnionConfig config){
        String awemePlatfromId;
        String toutiaoPlatformId;
        String awemePlatformKey;
        String toutiaoPlatformKey;
        if (SdkCoreData.isMSdk()){
            awemePlatfromId=config.awemePlatfromIdM;
            toutiaoPlatformId=config.toutiaoPlatformIdM;
            awemePlatformKey=config.awemePlatformKeyM;
            toutiaoPlatformKey=config.toutiaoPlatformKeyM;
        }else {
            awemePlatfromId=config.awemePlatfromId;
            toutiaoPlatformId=config.toutiaoPlatformId;
            awemePlatformKey=config.awemePlatformKey;
            toutiaoPlatformKey=config.toutiaoPlatformKey;
        }

        TTAccountConfig accountConfig = new TTAccountConfig.Builder()
                .setAwemePlatfromId(awemePlatfromId)
                .setToutiaoPlatformId(toutiaoPlatformId)
                .setAwemePlatformKey(awemePlatformKey)
                .setCustomUI(config.customUI)
                .setToutiaoPlatformKey(toutiaoPlatformKey)
                .setCmAppId(config.cmAppId)
                .setCmAppKey(config.cmAppKey)
                .setCuAppId(config.cuAppId)
                .setCuAppKey(config.cuAppKey)
                .setCtAppId(config.ctAppId)
                .setCtAppKey(config.ctAppKey)
                .build();

        // Fetched through ServiceManager here, while the other flows use SdkEngine.getComponent
        // for the same interface. The result is not null-checked, so a null service makes the next
        // call throw a NullPointerException.
        ITTAccountService accountService = ServiceManager.get().getService(ITTAccountService.class);
        accountService.init(accountConfig);
    }

    /**
     * Opens the login panel and maps its outcome. Failure code -100030 becomes cancelLoginResult,
     * which keeps that code with a localized message. Any other failure, or a null result, becomes
     * failResult (-1, "fail"). Success goes to handleLoginResult.
     */
    public void login(final Context context, final IAccountCallback<UserInfoResult> callback){
        ITTAccountService accountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);

            accountService.openLoginPanel(context, new ICallback<TTUserInfoResult>() {
                @Override
                public void onFailed(@Nullable TTUserInfoResult result) {
                    if (result!=null && result.code==-100030){
                        callback.onFailed(cancelLoginResult());
                    }else {
                        callback.onFailed(failResult());
                    }

                }

                @Override
                public void onSuccess(@Nullable TTUserInfoResult result) {
                    handleLoginResult(context,result,callback);
                }
            });
        // Runs once openLoginPanel returns, whatever the panel later reports.
        ISecureService secureService=ServiceManager.get().getService(ISecureService.class);
        secureService.reportNow("login");
    }

    /**
     * Requires a logged-in user. When isLogin() is false and context is non-null, it shows a toast
     * and returns without ever invoking callback. Every panel failure, a cancel included, is
     * reported as failResult.
     */
    public void bindVisitorAccount(final Context context, final IAccountCallback<UserInfoResult> callback){
        if (!isLogin() && context != null){
            Toast.makeText(context,context.getString(R.string.gsdk_account_not_login),Toast.LENGTH_SHORT).show();
            return;
        }
        ITTAccountService accountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);
        accountService.openVisitorBindPanel(context, new ICallback<TTUserInfoResult>() {
            @Override
            public void onFailed(@Nullable TTUserInfoResult object) {
                callback.onFailed(failResult());
            }

            @Override
            public void onSuccess(@Nullable TTUserInfoResult object) {
                handleLoginResult(context,object,callback);
            }
        });
    }

    /**
     * Logged in means GameSdkConfig holds a non-empty unique id. TextUtils.isEmpty treats both
     * null and a zero-length id as logged out.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(GameSdkConfig.getUniqueId());
    }

    /**
     * Clears the stored user, the current user and the app-log user (0, ""), then hides the floating view and clears
     * the red-dot cache if those services exist.
     */
    public void logout(){
        GameSdkConfig.resetUserInfo();
        LoginManager.getInstance().setCurrentUser(null);
        AppLogHelper.setUserInfo(0,"");
        IFloatingService floatingService=ServiceManager.get().getService(IFloatingService.class);
        if (floatingService!=null) {
            floatingService.hideFloatingViewImmediately();
        }
        IReddotService reddotService = ServiceManager.get().getService(IReddotService.class);
        if (reddotService != null) {
            reddotService.clearReddotCache();
        }
    }

    /**
     * Wraps callback in an IAccountCallback so handleLoginResult can be reused. A null callback is
     * allowed, and results are then dropped. Cancel code -100030 and other failures are mapped the
     * same way as in login.
     */
    public void switchAccount(final Context context, final ISwitchCallback<UserInfoResult> callback){
        // Ends the current session before the panel opens. A cancelled or failed switch therefore
        // still leaves the user logged out.
        logout();
        ITTAccountService accountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);
        IAccountCallback<UserInfoResult> accountCallback = new IAccountCallback<UserInfoResult>() {
            @Override
            public void onSuccess(@Nullable UserInfoResult result) {
                if (callback!=null){
                    callback.onSuccess(result);
                }

            }

            @Override
            public void onFailed(@Nullable UserInfoResult result) {
                if (callback!=null) {
                    callback.onFailed(result);
                }
            }
        };
        accountService.openSwitchAccountPanel(context, new ICallback<TTUserInfoResult>() {
            @Override
            public void onFailed(@Nullable TTUserInfoResult result) {
                if (result!=null && result.code==-100030){
                    accountCallback.onFailed(cancelLoginResult());
                }else {
                    accountCallback.onFailed(failResult());
                }
            }

            @Override
            public void onSuccess(@Nullable TTUserInfoResult object) {
                handleLoginResult(context,object,accountCallback);
            }
        });
    }

    /**
     * Checks run in order. If the user is not logged in and context is non-null, a toast is shown
     * and the method returns with no callback. If already verified, onFailed receives code -1202
     * from buildResult. Otherwise the service's real-name flow runs with the given screen
     * orientation.
     */
    public void verifyRealName(final Context context, int screenOrientation, final IAccountCallback<UserInfoResult> callback) {
        if (!isLogin() && context != null){
            Toast.makeText(context,context.getString(R.string.gsdk_account_not_login),Toast.LENGTH_SHORT).show();
            return;
        }

        // isVerify() is evaluated before the context test, so it runs, and may toast through the
        // app context, even when context is null. A null context skips both early returns and the
        // flow continues to realNameVerify.
        if (isVerify() && context!=null) {
            UserInfoResult result =  buildResult(-1202, "该账号已实名过");
            callback.onFailed(result);
            return;
        }

        ITTAccountService accountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);
        accountService.realNameVerify(context, screenOrientation, new ICallback<TTUserInfoResult>() {
            @Override
            public void onFailed(@Nullable TTUserInfoResult result) {
                // A null failure result maps to failResult. Otherwise the service's code and
                // message are passed through, with the extra data that buildResult attaches.
                if (result==null) {
                    callback.onFailed(failResult());
                }else{
                    UserInfoResult userInfoResult = buildResult(result.code,result.message);
                    callback.onFailed(userInfoResult);
                }

            }

            @Override
            public void onSuccess(@Nullable TTUserInfoResult result) {
                // Three outcomes, all sent through onSuccess. With data, the age type is added via
                // buildResultWithAge. Without data, only code and message are set. With a null
                // result, an empty UserInfoResult is sent.
                UserInfoResult userInfoResult = new  UserInfoResult();
                if (result!=null && result.data!=null){
                    userInfoResult =  buildResultWithAge(result.code, result.message, result.data.getAgeType());
                }else if (result!=null){
                    userInfoResult = buildResult(result.code,result.message);
                }
                callback.onSuccess(userInfoResult);
            }
        });
    }

    public int getAgeType(){
        ITTAccountService accountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);
        return accountService.getAgeType();
    }

    /**
     * When not logged in and an app context exists, it shows a toast and returns false. In every
     * other case, including not logged in with no app context, it returns the stored verified
     * flag.
     */
    public boolean isVerify(){
        if (!isLogin() && SdkCoreData.getInstance().getAppContext()!=null){
            Toast.makeText(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_not_login), Toast.LENGTH_SHORT).show();
            return false;
        }
        return GameSdkConfig.getsIsVerify();
    }

    /**
     * Needs both the result and its data; otherwise callback gets loginRequiredResult (code -1). A
     * fresh ChannelLoginService is created on each call and receives callback through
     * loginWithSync.
     */
    private void handleLoginResult(Context context, TTUserInfoResult object, IAccountCallback<UserInfoResult> callback) {
        ChannelLoginService manager = new ChannelLoginService();

        if (object!=null && object.data!=null){
            LoginParams loginInfo = new LoginParams();
            // The channel id falls back to "bsdk" when there is no config or its channelOp is
            // empty. Examples: no config gives "bsdk", channelOp "abc" gives "abc", and channelOp
            // "" gives "bsdk".
            String channelOp ="bsdk";
            if (SdkCoreData.getInstance().getConfig()!=null){
                channelOp =SdkCoreData.getInstance().getConfig().getChannelOp();
            }
            loginInfo.setChannelId(TextUtils.isEmpty(channelOp)?"bsdk":channelOp);
            loginInfo.setUserType(object.data.getUserType());
            loginInfo.setUserId(object.data.getUserId());
            loginInfo.setToken(object.data.getToken());
            loginInfo.setLoginWay(String.valueOf(object.data.loginWay));
            loginInfo.setPassportUid(object.data.getPassportUid());
            loginInfo.setAgeType(object.data.getAgeType());
            // Stored before loginWithSync runs. LoginMonitor's reportLoginSuccess and
            // reportLoginFailure read GameSdkConfig.getLoginWay() to fill their login_way field.
            GameSdkConfig.setsUserId(object.data.passportUid);
            GameSdkConfig.setLoginWay(String.valueOf(object.data.loginWay));
            manager.loginWithSync(loginInfo, callback);
        }else {
            callback.onFailed(loginRequiredResult());
        }
    }

    /**
     * Generic failure with code -1, message "fail" and no data. Used wherever the service's own
     * error details are not passed on.
     */
    private UserInfoResult failResult(){
        UserInfoResult result = new UserInfoResult();
        result.message = "fail";
        result.code = -1;
        return result;
    }

    /**
     * Keeps the panel's cancel code -100030 with a localized message. The message is read from
     * SdkCoreData's app context, so that context must be set before a cancel is reported.
     */
    private UserInfoResult cancelLoginResult() {
        UserInfoResult result = new UserInfoResult();
        result.message = SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_user_cancel_login);
        result.code = -100030;
        return result;
    }

    /**
     * Copies code and message from the service result, or falls back to -1 and "fail" when the
     * result is null. No user data is attached.
     */
    private UserInfoResult convertResult(TTUserInfoResult ttUserInfoResult){
        UserInfoResult result = new UserInfoResult();
        if (ttUserInfoResult!=null){
            result.message = ttUserInfoResult.message;
            result.code = ttUserInfoResult.code;
        }else {
            result.message = "fail";
            result.code = -1;
        }
        return result;
    }

    /**
     * Same code -1 as failResult but a different message. Sent when a success result arrives
     * without data.
     */
    private UserInfoResult loginRequiredResult(){
        UserInfoResult result = new UserInfoResult();
        result.message = "请先登录";
        result.code = -1;
        return result;
    }

    /**
     * Attaches a UserInfo whose ExtraData holds the verified flag from GameSdkConfig and the
     * identity type from SdkConfigManager, both read at the moment of the call.
     */
    private UserInfoResult buildResult(int code, String msg) {
        UserInfoResult result = new UserInfoResult();
            result.message = msg;
            result.code = code;

            UserInfo userInfo = new UserInfo();
            ExtraData extraData = new ExtraData();
            extraData.setVerified(GameSdkConfig.getsIsVerify());
            extraData.setIdentityType(SdkConfigManager.getInstance().getIdentityType());
            userInfo.setExtraData(extraData);
            result.data = userInfo;

            return result;
    }

    /**
     * Builds the same result as buildResult and also sets the age type in ExtraData.
     */
    private UserInfoResult buildResultWithAge(int code, String msg, int ageType) {
        UserInfoResult result = new UserInfoResult();
        result.message = msg;
        result.code = code;

        UserInfo userInfo = new UserInfo();
        ExtraData extraData = new ExtraData();
        extraData.setAgeType(ageType);
        extraData.setVerified(GameSdkConfig.getsIsVerify());
        extraData.setIdentityType(SdkConfigManager.getInstance().getIdentityType());
        userInfo.setExtraData(extraData);
        result.data = userInfo;

        return result;
    }

    /**
     * Every failure is reported as failResult. A success is handled exactly like a panel login,
     * via handleLoginResult.
     */
    public void loginStandAloneVisitor(final Context context, final IAccountCallback<UserInfoResult> callback) {

        ITTAccountService accountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);
        accountService.standAloneVisitorLogin(context, new ICallback<TTUserInfoResult>() {
            @Override
            public void onFailed(@Nullable TTUserInfoResult object) {
                callback.onFailed(failResult());
            }

            @Override
            public void onSuccess(@Nullable TTUserInfoResult object) {
                handleLoginResult(context,object,callback);
            }
        });
    }

    /**
     * Identical to isLogin(): any stored unique id counts, whichever way the user logged in.
     */
    public boolean isStandAloneVisitorLogin() {
        return isLogin();
    }

    /**
     * token is passed unchanged to the phone login panel. Success goes to handleStandAloneResult
     * rather than handleLoginResult.
     */
    public void loginStandAlonePhone(final Context context,String token,final IAccountCallback<UserInfoResult> callback) {
        ITTAccountService accountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);
        accountService.openStandAlonePhoneLoginPanel(context, token, new ICallback<TTUserInfoResult>() {
            @Override
            public void onFailed(@Nullable TTUserInfoResult object) {
                callback.onFailed(failResult());
            }

            @Override
            public void onSuccess(@Nullable TTUserInfoResult object) {
                handleStandAloneResult(context,object,callback);
            }
        });
    }

    public String getStandAlonePhoneLoginToken() {
        ITTAccountService accountService = SdkEngine.getInstance().getComponent(ITTAccountService.class);

        return accountService.getStandAlonePhoneLoginToken();
    }

    /**
     * Builds the same LoginParams fields as handleLoginResult except the age type. It writes
     * nothing to GameSdkConfig and calls ChannelLoginService.login instead of loginWithSync.
     * Missing result or data still yields loginRequiredResult.
     */
    private void handleStandAloneResult(Context context, TTUserInfoResult object, IAccountCallback<UserInfoResult> callback) {
        ChannelLoginService manager = new ChannelLoginService();

        if (object!=null && object.data!=null){
            LoginParams loginInfo = new LoginParams();
            String channelOp ="bsdk";
            if (SdkCoreData.getInstance().getConfig()!=null){
                channelOp =SdkCoreData.getInstance().getConfig().getChannelOp();
            }
            loginInfo.setChannelId(TextUtils.isEmpty(channelOp)?"bsdk":channelOp);
            loginInfo.setUserType(object.data.getUserType());
            loginInfo.setUserId(object.data.getUserId());
            loginInfo.setToken(object.data.getToken());
            loginInfo.setLoginWay(String.valueOf(object.data.loginWay));
            loginInfo.setPassportUid(object.data.getPassportUid());
            manager.login(loginInfo, callback);
        }else {
            callback.onFailed(loginRequiredResult());
        }
    }
}
