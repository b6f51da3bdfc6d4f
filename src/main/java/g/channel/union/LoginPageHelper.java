/*
 * Static helpers behind the login screen start third-party and visitor logins, push each outcome
 * into LoginViewModel's login result, and set the is_auto_login preference to true on success or
 * false on failure. Visitor login takes two steps: a user_info request returns a code, which
 * LoginManager's visitor callback exchanges for user info. The callbacks cast the activity to
 * LoginActivity, so callers must pass one. The class also builds the clickable agreement and
 * privacy text, opens the protocol and verify screens through the registered navigator, and
 * adjusts touch areas and icons.
 */
package g.channel.union;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.framework.module.util.SpUtil;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.ralrino.sdk.module.account.settings.AccountSettings;

import java.util.ArrayList;

public class LoginPageHelper {
    /**
     * Edge length, in dp, of the square icon applied by setIconDrawable.
     */
    public static final int ICON_SIZE_DP = 28;
    /**
     * Sent to the protocol screen under KEY_PROTOCOL_TYPE to say whether the consent box was
     * checked when a title was tapped.
     */
    private static final int CHECKED_STATE_AGREED = 1;
    private static final int CHECKED_STATE_NOT_AGREED = 2;

    private static String cachedValue = "";
    /**
     * Starts a third-party login through LoginPlatformHandler, and does nothing for a missing or
     * finishing activity. Success tags the result with loginWay 4 and failure reports way 4.
     * onError is left empty, so only success and failure reach the view model.
     */
    public static void loginWithToutiao(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LoginPlatformHandler.getInstance()
                .login(activity, LoginChannel.Toutiao, new LoginPlatform.LoginCallback() {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        com.ralrino.AppLogHelper.onEvent("tt_login_success");
                        if (response != null && response.data != null) {
                            // loginWay 4 marks this channel; the same 4 is used for this channel's
                            // request and failure reports.
                            response.data.loginWay = 4;
                        }
                        LoginViewModel model =
                                ViewModelProviders.of((LoginActivity) activity).get(
                                        LoginViewModel.class);
                        // The response is posted even when it is null, so observers must handle a
                        // null result.
                        model.getLoginResult().setValue(response);
                        //设置免登
                        SpUtil.setSharedPreferences("is_auto_login", true,
                                SdkCoreData.getInstance().getAppContext());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // A failure gets a fresh response that holds only the code and message, so
                        // the same observer handles both outcomes.
                        UserInfoResponse response = new UserInfoResponse();
                        response.code = code;
                        response.message = msg;
                        LoginViewModel model =
                                ViewModelProviders.of((LoginActivity) activity).get(
                                        LoginViewModel.class);
                        model.getLoginResult().setValue(response);
                        //不设置免登
                        SpUtil.setSharedPreferences("is_auto_login", false,
                                SdkCoreData.getInstance().getAppContext());
                        // Failure reports use the flag false and way 4. The success path sends no
                        // result report here.
                        LoginEventReporter.reportLoginResult(false, 4, code,
                                msg);
                    }

                    @Override
                    public void onError(int code, String mMessage, long during) {

                    }
                });
    }

    /**
     * Same flow as the method above on the other channel, with way code 3 in place of 4.
     */
    public static void loginWithDouyin(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LoginPlatformHandler.getInstance().login(activity, LoginChannel.Aweme, new LoginPlatform.LoginCallback() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                com.ralrino.AppLogHelper.onEvent("dy_login_success");
                if (response != null && response.data != null) {
                    response.data.loginWay = 3;
                }
                LoginViewModel model = ViewModelProviders.of((LoginActivity) activity).get(
                        LoginViewModel.class);
                model.getLoginResult().setValue(response);
                //设置免登
                SpUtil.setSharedPreferences("is_auto_login", true,
                        SdkCoreData.getInstance().getAppContext());
            }

            @Override
            public void onFailed(int code, String msg) {
                UserInfoResponse response = new UserInfoResponse();
                response.code = code;
                response.message = msg;
                LoginViewModel model = ViewModelProviders.of((LoginActivity) activity).get(
                        LoginViewModel.class);
                model.getLoginResult().setValue(response);
                //不设置免登
                SpUtil.setSharedPreferences("is_auto_login", false,
                        SdkCoreData.getInstance().getAppContext());
                LoginEventReporter.reportLoginResult(false, 3, code,
                        msg);
            }

            @Override
            public void onError(int code, String msg, long during) {

            }
        });
    }

    /**
     * Turns a finished user-info Resource into view-model state, saved user info and reports. A
     * null resource, or any status other than ERROR or SUCCESS, changes nothing.
     */
    public static void handleUserInfoResource(FragmentActivity activity, final UserInfoRepository store,
                                              final Resource<UserInfoResponse> resource) {
        // This is read at entry, so the success timing below covers only this method's own work,
        // not the request that produced resource; for example, 1005 minus 1000 reports 5 ms.
        final long start = System.currentTimeMillis();
        if (resource != null) {

            switch (resource.status) {
                case ERROR:
                    ErrorHelper.showNetworkError();
                    // An ERROR status shows the network error and sets is_auto_login to false
                    // before any reporting.
                    SpUtil.setSharedPreferences("is_auto_login", false,
                            SdkCoreData.getInstance().getAppContext());

                    // Code -3000 is reported only when the error carries a response body.
                    if (resource != null && resource.data != null) {
                        LoginMonitor.reportVisitorBsdkLoginFail(
                                -3000, resource.data.message,
                                "");
                    }
                    break;
                case SUCCESS:
                    final UserInfoResponse userInfo = resource.data;
                    // A SUCCESS status with no body, or with a body whose isSuccess is false,
                    // counts as a failed login.
                    if (userInfo == null || !userInfo.isSuccess()) {
                        //不设置免登
                        SpUtil.setSharedPreferences("is_auto_login", false,
                                SdkCoreData.getInstance().getAppContext());
                        if (activity != null && !activity.isFinishing()) {
                            LoginViewModel model = ViewModelProviders.of(activity).get(
                                    LoginViewModel.class);
                            model.getLoginResult().setValue(resource.data);
                        }
                        if (resource != null && resource.data != null) {
                            // Reported under way 5 with the server's code and message.
                            LoginEventReporter.reportLoginResult(true,
                                    5, resource.data.code,
                                    resource.data.message);
                            LoginMonitor.reportVisitorBsdkLoginFail(resource.data.code,
                                    resource.data.message, "");
                        }
                    } else {
                        //设置免登
                        if (activity != null && !activity.isFinishing()) {
                            long loginFinish = System.currentTimeMillis();
                            if (activity == null) {
                                return;
                            }
                            LoginViewModel model = ViewModelProviders.of(activity).get(
                                    LoginViewModel.class);
                            model.getLoginResult().setValue(resource.data);
                            // Saving user info and setting the auto-login flag happen only inside
                            // the live-activity check, so a finishing activity leaves both
                            // untouched.
                            final UserInfoData data = userInfo.data;
                            // store is used without a null check, so callers that reach this path
                            // must pass one.
                            store.saveUserInfo(data);
                            SpUtil.setSharedPreferences("is_auto_login", true,
                                    SdkCoreData.getInstance().getAppContext());
                            if (data != null) {
                                LoginMonitor.reportVisitorBsdkLoginSuccess(data.userId,
                                        loginFinish - start);
                            }
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Turns the full consent string into text with two tappable ranges, one per document title,
     * and each range opens the protocol screen with that title and its URL. The full string must
     * contain both titles: indexOf finds only the first match, and a missing title yields -1,
     * which setSpan rejects with an exception.
     */
    public static void setProtocolText(Activity activity, TextView view, CheckBox checkBox) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Context context = SdkCoreData.getInstance().getAppContext();
        String welfareText = activity.getString(R.string.gsdk_account_full_content);
        String protocolTitle =
                context.getResources().getString(R.string.gsdk_account_user_center_user_agreement);
        String policyTitle =
                context.getResources().getString(R.string.gsdk_account_user_center_privacy_policy);
        Spannable sp = Spannable.Factory.getInstance().newSpannable(welfareText);
        final int protocolTitleLength = protocolTitle.length();
        final int policyTitleLength = policyTitle.length();
        // 设置用户协议标题&链接
        final ProtocolInfo mavProtocol = new ProtocolInfo();
        mavProtocol.protocolTitle = protocolTitle;
        // Each URL is read from the account settings when the text is built, not when a title is
        // tapped.
        mavProtocol.protocolUrl = SettingsManager.obtain(AccountSettings.class).getAccountConfig().getUserAgreementUrl();
        final ArrayList<ProtocolInfo> mavProtocolInfos = new ArrayList<>();
        mavProtocolInfos.add(mavProtocol);
        sp.setSpan(new ProtocolClickSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox is read when the title is tapped, not when the text is
                        // built, so the consent state sent is the current one.
                        showProtocolFragment(activity, mavProtocolInfos, checkBox.isChecked() ?
                                CHECKED_STATE_AGREED :
                                CHECKED_STATE_NOT_AGREED);
                    }
                },
                        SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.union_sdk_brownish_grey)),
                welfareText.indexOf(protocolTitle),
                welfareText.indexOf(protocolTitle) + protocolTitleLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置隐私政策标题&链接
        final ProtocolInfo privacyPolicy = new ProtocolInfo();
        privacyPolicy.protocolTitle = policyTitle;
        privacyPolicy.protocolUrl = SettingsManager.obtain(AccountSettings.class).getAccountConfig().getPrivacyPolicyUrl();
        final ArrayList<ProtocolInfo> policyItems = new ArrayList<>();
        policyItems.add(privacyPolicy);
        sp.setSpan(new ProtocolClickSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtocolFragment(activity, policyItems, checkBox.isChecked() ?
                        CHECKED_STATE_AGREED :
                        CHECKED_STATE_NOT_AGREED);
            }
        },
                        SdkCoreData.getInstance().getAppContext().getResources().getColor(R.color.union_sdk_brownish_grey)),
                welfareText.indexOf(policyTitle),
                welfareText.indexOf(policyTitle) + policyTitleLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //取消点击某个协议后textview的背景颜色
        view.setHighlightColor(SdkCoreData.getInstance().getAppContext().getResources().getColor(android.R.color.transparent));
        view.setText(sp);
        //设置协议可以点击
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Packs the one-item list under protocol_info together with the checkbox state, then opens
     * ProtocolFragment through the navigator registered for my_nav_host_fragment. If no navigator
     * is registered or the activity is gone, nothing opens.
     */
    private static void showProtocolFragment(Activity activity, ArrayList<ProtocolInfo> protocolItems,
                                             int checkedState) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("protocol_info", protocolItems);
        bundle.putInt(BundleKeys.KEY_PROTOCOL_TYPE, checkedState);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Fragment fragment = new ProtocolFragment();
        fragment.setArguments(bundle);
        Navigator navHostFragment =
                NavigatorRegistry.get(R.id.my_nav_host_fragment);
        if (navHostFragment != null) {
            navHostFragment.navigate(fragment, "ProtocolFragment");
        }
    }

    /**
     * Reads the saved checkbox choice as text. The default string "null" means nothing was saved,
     * so the configured default from SdkConfigManager decides. Otherwise Boolean.valueOf returns
     * true only for "true" in any letter case, so "TRUE" gives true and "yes" or "1" give false.
     */
    public static boolean isAgreedProtocol() {
        String cb_agree = SharedPrefs.get("Login", "key_cb_agree_protocol", "null");
        if ("null".equals(cb_agree)) {
            return com.ralrino.SdkConfigManager.getInstance().getProtocolCheck();
        } else {
            return Boolean.valueOf(cb_agree);
        }
    }

    /**
     * Enlarges the tappable area of view through a TouchDelegate on its parent. The work is posted
     * to the parent so that it runs after layout, when getHitRect returns real bounds. view must
     * already have a View parent.
     */
    public static void expandTouchArea(final View view) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                // The margins are pixels, not dp: a 40x40 view at (100,100) gets a hit rect from
                // (50,50) to (190,190).
                bounds.top -= 50;
                bounds.bottom += 50;
                bounds.left -= 50;
                bounds.right += 50;
                // A parent holds one TouchDelegate, so calling this for two children of the same
                // parent keeps only the last one.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    /**
     * Places the drawable as a 28 dp square on the left of the text and clears the other three
     * compound slots.
     */
    public static void setIconDrawable(TextView view, int iconId) {
        Drawable drawable =
                SdkCoreData.getInstance().getAppContext().getResources().getDrawable(iconId);
        drawable.setBounds(0, 0,
                com.ralrino.DensityUtils.dipToPx(SdkCoreData.getInstance().getAppContext(), ICON_SIZE_DP),
                com.ralrino.DensityUtils.dipToPx(SdkCoreData.getInstance().getAppContext(), ICON_SIZE_DP));
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the drawable's
        // current bounds, so the setBounds call above is what sizes the icon.
        view.setCompoundDrawables(drawable, null, null, null);
    }

    public static void loginVisitorFromPrompt(FragmentActivity activity,
                                              final String entranceFrom) {
        // Records a visitor login request with the flag true and way 5, then runs the loading
        // variant.
        LoginEventReporter.reportLoginRequest(true,
                5);
        loginVisitorWithLoading(activity);
    }

    public static void loginVisitorQuietly(Activity activity) {
        // Runs visitor login with no request report, and shows no loading until the code arrives.
        loginVisitor(activity);
    }

    public static void showVerifyFragment(Activity activity, String phone) {
        // Records an upgrade request with way 2, then opens VisitorUpgradeVerifyFragment with the
        // phone number under "phone". As with the protocol screen, nothing opens without a
        // registered navigator.
        LoginEventReporter.reportLoginRequest(false,
                2);
        Bundle loginData = new Bundle();
        loginData.putString("phone", phone);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Fragment fragment = new VisitorUpgradeVerifyFragment();
        fragment.setArguments(loginData);
        Navigator navHostFragment =
                NavigatorRegistry.get(R.id.my_nav_host_fragment);
        if (navHostFragment != null) {
            navHostFragment.navigate(fragment, "VerifyCodeFragment");
        }
    }

    public static void trackToutiaoLogin(Activity activity) {
        // The request is reported with the channel's way code before the login starts, so it is
        // logged even if the activity check then stops the login.
        LoginEventReporter.reportLoginRequest(false,
                4);
        loginWithToutiao(activity);
    }

    public static void trackDouyinLogin(Activity activity) {
        // Same as above with way code 3.
        LoginEventReporter.reportLoginRequest(false,
                3);
        loginWithDouyin(activity);
    }

    /**
     * Visitor login with a loading indicator shown for the whole flow. A user_info request first
     * yields a code, which goes under "code" to LoginManager's visitor callback through
     * onAuthSuccess. Both timings are measured from start: a request at 1000 ms, a code at 1300 ms
     * and user info at 1800 ms report 300 ms and 800 ms.
     */
    public static void loginVisitorWithLoading(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ApiClient apiClient = ServiceFactory.createRequestService(activity);
        final long start = System.currentTimeMillis();
        ((LoginActivity) activity).showLoading();
        apiClient.get("user_info", null, new ApiCallback<CodeResponse>() {
            @Override
            public void onFailure(CodeResponse response, final int code) {
                ((LoginActivity) activity).hideLoading();
                // A null response yields an empty message rather than an exception.
                String errMsg = response != null ? response.errorMsg : "";
                //弱网错误码
                if (TextUtils.isEmpty(errMsg) && code == -1005) {
                    // Only an empty message with code -1005 is replaced by the network error
                    // string. A server message with -1005 is kept as it is, and other codes with
                    // no message show no toast.
                    errMsg =
                            SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
                }
                if (!TextUtils.isEmpty(errMsg)) {
                    com.ralrino.ToastUtils.show(SdkCoreData.getInstance().getAppContext(), errMsg);
                }
                // Every failure is reported, with a message that may be empty.
                LoginEventReporter.reportLoginResult(true,
                        5, code, errMsg);
            }

            @Override
            public void onSuccess(CodeResponse response) {
                // A null response, or one with success false, starts no second step.
                if (response != null && response.success) {
                    long bindFinish = System.currentTimeMillis();
                    LoginMonitor.reportVisitorPassportLoginSuccess(bindFinish - start);
                    Bundle loginBundle = new Bundle();
                    loginBundle.putString("code", response.code);
                    LoginManager.getInstance().createLoginCallback(activity, LoginChannel.Visitor,
                            new LoginPlatform.LoginCallback() {
                                // This response parameter hides the outer CodeResponse, so from
                                // here on response means the user info.
                                @Override
                                public void onSuccess(com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse response) {
                                    ((LoginActivity) activity).hideLoading();
                                    long queryFinish = System.currentTimeMillis();
                                    com.ralrino.AppLogHelper.onEvent("visitor_login_success");
                                    if (response.data != null) {
                                        // Way 5 marks visitor logins, matching the reports in this
                                        // class.
                                        response.data.loginWay = 5;
                                    }
                                    if (activity != null && !activity.isFinishing()) {
                                        LoginViewModel model =
                                                ViewModelProviders.of((LoginActivity) activity).get(
                                                        LoginViewModel.class);
                                        model.getLoginResult().setValue(response);
                                    }
                                    Context appContext = SdkCoreData.getInstance().getAppContext();
                                    if (appContext != null) {
                                        SpUtil.setSharedPreferences("is_auto_login",
                                                true, appContext);
                                    }
                                    if (response != null && response.data != null) {
                                        LoginMonitor.reportVisitorBsdkLoginSuccess(
                                                response.data.userId, queryFinish - start);
                                        // Of the login methods here, only this one stores the
                                        // response as LoginManager's last user info.
                                        LoginManager.getInstance()
                                                .setLastUserInfo(response);
                                    }
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    ((LoginActivity) activity).hideLoading();
                                    UserInfoResponse response = new UserInfoResponse();
                                    response.code = code;
                                    response.message = msg;
                                    if (activity != null && !activity.isFinishing()) {
                                        LoginViewModel model =
                                                ViewModelProviders.of((LoginActivity) activity).get(
                                                        LoginViewModel.class);
                                        model.getLoginResult().setValue(response);
                                    }
                                    Context appContext = SdkCoreData.getInstance().getAppContext();
                                    if (appContext != null) {
                                        SpUtil.setSharedPreferences("is_auto_login",
                                                false, appContext);
                                    }
                                    LoginEventReporter.reportLoginResult(
                                            true, 5, code, msg);
                                    LoginMonitor.reportVisitorBsdkLoginFail(code, msg,
                                            "bsdk_fail");
                                }

                                // Errors take the failure path, so they reset the auto-login flag
                                // and are reported like failures; the duration is dropped.
                                @Override
                                public void onError(int code, String mMessage, long during) {
                                    onFailed(code, mMessage);
                                }
                            }).onAuthSuccess(loginBundle);
                }
            }
        });
    }

    /**
     * Visitor login without an upfront indicator, where loading appears only once the code
     * arrives. Compared with the method above, it sets no loginWay, logs no success event or
     * result report, stores no last user info, and has no -1005 message fallback.
     */
    public static void loginVisitor(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ApiClient apiClient = ServiceFactory.createRequestService(activity);
        final long start = System.currentTimeMillis();
        apiClient.get("user_info", null, new ApiCallback<CodeResponse>() {
            @Override
            public void onFailure(CodeResponse response, final int code) {
                ((LoginActivity) activity).hideLoading();
                String errMsg = response != null ? response.errorMsg : "";
                if (!TextUtils.isEmpty(errMsg)) {
                    com.ralrino.ToastUtils.show(SdkCoreData.getInstance().getAppContext(), errMsg);
                }
                // The monitor gets the server message, or a fixed placeholder when there is none.
                if (response != null && !TextUtils.isEmpty(response.errorMsg)) {
                    LoginMonitor.reportVisitorPassportLoginFail(code, response.errorMsg);
                } else {
                    LoginMonitor.reportVisitorPassportLoginFail(code,
                            "mAccountAPI.userDeviceLogin onError");
                }
            }

            @Override
            public void onSuccess(CodeResponse response) {
                if (response != null && response.success) {
                    long bindFinish = System.currentTimeMillis();
                    LoginMonitor.reportVisitorPassportLoginSuccess(bindFinish - start);
                    ((LoginActivity) activity).showLoading();
                    Bundle loginBundle = new Bundle();
                    loginBundle.putString("code", response.code);
                    LoginManager.getInstance().createLoginCallback(activity, LoginChannel.Visitor,
                            new LoginPlatform.LoginCallback() {
                                @Override
                                public void onSuccess(UserInfoResponse response) {
                                    ((LoginActivity) activity).hideLoading();
                                    // queryFinish minus start spans both steps, because start is
                                    // read before the first request.
                                    long queryFinish = System.currentTimeMillis();
                                    if (activity != null && !activity.isFinishing()) {
                                        LoginViewModel model =
                                                ViewModelProviders.of((LoginActivity) activity).get(
                                                        LoginViewModel.class);
                                        model.getLoginResult().setValue(response);
                                    }
                                    Context appContext = SdkCoreData.getInstance().getAppContext();
                                    if (appContext != null) {
                                        SpUtil.setSharedPreferences("is_auto_login",
                                                true, appContext);
                                    }
                                    if (response != null && response.data != null) {
                                        LoginMonitor.reportVisitorBsdkLoginSuccess(
                                                response.data.userId, queryFinish - start);
                                    }
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    ((LoginActivity) activity).hideLoading();
                                    UserInfoResponse response = new UserInfoResponse();
                                    response.code = code;
                                    response.message = msg;
                                    if (activity != null && !activity.isFinishing()) {
                                        LoginViewModel model =
                                                ViewModelProviders.of((LoginActivity) activity).get(
                                                        LoginViewModel.class);
                                        model.getLoginResult().setValue(response);
                                    }
                                    Context appContext = SdkCoreData.getInstance().getAppContext();
                                    if (appContext != null) {
                                        SpUtil.setSharedPreferences("is_auto_login",
                                                false, appContext);
                                    }
                                    // Failures go to the monitor only, tagged bsdk_fail, and no
                                    // login result report is made here.
                                    LoginMonitor.reportVisitorBsdkLoginFail(code, msg,
                                            "bsdk_fail");
                                }

                                @Override
                                public void onError(int code, String mMessage, long during) {
                                    // As above, errors are handled as failures.
                                    onFailed(code, mMessage);
                                }
                            }).onAuthSuccess(loginBundle);
                }
            }
        });
    }
}
