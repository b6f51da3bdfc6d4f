/*
 * An IntentService that, on each intent, uploads the play time to the health server, reports a
 * play session and asks HealthManager to schedule the next start with the same interval. onCreate
 * builds the HealthApi client and a HealthHandler. uploadPlayTime sends its request
 * asynchronously. A successful reply is posted to the handler with its operation code as the
 * message's what. The handler turns that code into an exit page, a curfew page, a real-name or
 * visitor-upgrade screen, or a notice popup. onDestroy drops any messages still queued.
 */
package com.bytedance.ugame.sdk.module.account.health;


import g.channel.union.R;
import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ralrino.sdk.module.account.api.HealthApi;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ugame.sdk.module.account.pojo.HealthResponse;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.ralrino.SdkConfigManager;

import g.channel.union.LoginManager;
import g.channel.union.HealthManager;
import g.channel.union.NoticePopups;
import g.channel.union.LoginEventReporter;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/**
 * 防沉迷服务
 */
public class HealthService extends IntentService {

    /**
     * Created once in onCreate from the Retrofit instance for HEALTH_SERVER_URL; only
     * uploadPlayTime uses it.
     */
    private HealthApi healthApi;
    /**
     * Receives the server's operation code from the network callback; cleared in onDestroy.
     */
    private Handler mHandler;

    public HealthService() {
        super("HealthService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化用于网络请求的Retrofit和Api
        healthApi = ((IRetrofitService) ServiceManager.get().getService(IRetrofitService.class))
                .getRetrofit(ChannelConstants.HEALTH_SERVER_URL)
                .create(HealthApi.class);
        // onCreate runs on the main thread, so this handler binds to the main looper and its pages
        // and popups open on the UI thread, not on the worker thread that runs onHandleIntent.
        mHandler = new HealthHandler(this);
    }

    @Override
    public void onDestroy() {
        // Drops queued operation messages so no page or popup is launched from a message still
        // pending when the service stops.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A value of 0 skips the upload, makes the session report use 30 instead, and is still
        // passed unchanged to scheduleStart.
        int interval = SdkConfigManager.getInstance().getAntiAddiction();
        String openId = GameSdkConfig.getUniqueId();
        String accessToken = GameSdkConfig.getAccessToken();
        TTUserInfo userInfo = LoginManager.getInstance().getCurrentUser();

        // The upload needs every condition: an intent, a nonzero interval, the healthService
        // config flag, a non-empty open id and access token, and a logged-in user; otherwise only
        // an error is logged.
        if (intent == null
                || interval == 0
                || !SdkCoreData.getInstance().getConfig().healthService
                || TextUtils.isEmpty(openId)
                || TextUtils.isEmpty(accessToken)
                || userInfo == null
        ) {
            Timber.tag("health_log").e("Not login or health service closed");
        } else {
            // duration carries the interval, and seq_id is a fresh random UUID, so no two uploads
            // share an id.
            Map<String, Object> param = new HashMap<>();
            param.put("app_id", SdkCoreData.getInstance().getConfig().appId);
            param.put("source", 3);
            param.put("platform_id", 2);
            param.put("seq_id", UUID.randomUUID().toString());
            param.put("open_id", openId);
            param.put("access_token", accessToken);
            param.put("duration", interval);
            uploadPlayTime(param);
        }

        // 上报游戏时长
        if (!TextUtils.isEmpty(openId) && userInfo != null) {
            // Runs apart from the upload guard and needs only an open id and a user. The first
            // argument is true only for user type 1, and an interval of 0 is reported as 30.
            LoginEventReporter.reportPlaySession(
                    userInfo.getUserType() == 1,
                    userInfo.getLoginWay(),
                    userInfo.getPassportUid(),
                    openId,
                    interval == 0 ? 30 : interval);
        }

        // Runs on every intent, including when the upload was skipped.
        HealthManager.getInstance().scheduleStart(interval);
    }

    /**
     * Returns at once after enqueueing, so onHandleIntent finishes before the reply arrives; any
     * resulting work happens on the handler.
     */
    private void uploadPlayTime(Map<String, Object> param) {
        healthApi.updateTime(param).enqueue(new Callback<HealthResponse>() {
            @Override
            public void onResponse(Call<HealthResponse> call, SsResponse<HealthResponse> response) {
                // A null response, a null body, a body that is not successful, or missing data all
                // stop here; only the first two log "no response", the others log the server's
                // code and message.
                if (response == null || response.body() == null || !response.body().isSuccess() || response.body().data == null) {
                    if (response == null || response.body() == null) {
                        Timber.tag("health_log").e("updateTime fail --- no response");
                    } else {
                        Timber.tag("health_log").e("updateTime fail --- errorCode: " + response.body().code + ", errorMsg: " + response.body().message);
                    }
                    return;
                }

                HealthResponse.HealthData hd = response.body().data;
                Timber.tag("health_log").d("updateTime success --- " + hd.toString());

                // what carries the server's operation code and obj the whole data; codes other
                // than 3 to 7 reach the handler but open nothing.
                Message msg = mHandler.obtainMessage();
                msg.what = hd.operation;
                msg.obj = hd;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<HealthResponse> call, Throwable e) {
                // Transport failures are only logged; nothing is retried in this class.
                Timber.tag("health_log").e("updateTime fail --- " + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Static with a weak reference, so a queued message does not keep the service instance
     * reachable.
     */
    static class HealthHandler extends Handler {

        private WeakReference<IntentService> serviceRef;

        public HealthHandler(IntentService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {

            // If the service has already been collected, the message is dropped.
            IntentService service = serviceRef.get();
            if(service == null) {
                return;
            }

            HealthResponse.HealthData healthData = (HealthResponse.HealthData) msg.obj;

            // maxTime is the server's limit in seconds, turned into hours for the hint strings. It
            // stays "1" when the data is null or the limit is 0. Examples: 7200 gives "2"; 5400
            // gives "1.5"; 4000 gives 1.111…, formatted as "1.1".
            String maxTime = "1";
            if (healthData != null && healthData.maxTime != 0) {
                if ((healthData.maxTime) % 3600 == 0) {
                    maxTime = String.valueOf((healthData.maxTime) / 3600);
                } else {
                    // 秒转换为小时，保留一位小数
                    maxTime = new DecimalFormat("0.0").format(((float) healthData.maxTime) / 3600);
                }
            }

            // Only cases 6 and 7 need the top activity, and they return without showing anything
            // when it is null.
            Activity activity = HealthManager.getInstance().getTopActivity();
            TTUserInfo userInfo = LoginManager.getInstance().getCurrentUser();

            switch (msg.what) {
                // The exit page is opened with false as its first argument, the same value the
                // curfew and real-name pages get; the hint includes maxTime.
                case 3:
                    // 强制退出，通知全屏提示
                    HealthManager.getInstance().launchExitPage(false,
                            String.format(SdkCoreData.getInstance().getAppContext().getString(R.string.union_sdk_health_force_exit), maxTime));
                    break;
                case 4:
                    // 宵禁提示
                    if (healthData != null) {
                        // Nothing is shown for code 4 when the reply carried no data.
                        HealthManager.getInstance().launchCurfewPage(false, healthData.curfewBeginTime, healthData.curfewEndTime);
                    }
                    break;
                // Only a visitor (user type 1) in game type 0 gets the upgrade flow; any other
                // user, including a null one, gets the real-name page with the time-limit hint,
                // and that prompt is reported.
                case 5:
                    // 时长超限：游客升级或实名认证
                    if (userInfo != null && userInfo.getUserType() == 1 && SdkConfigManager.getInstance().getGameType() == 0) {
                        HealthManager.getInstance().launchVisitorUpgrade();
                    } else {
                        HealthManager.getInstance().launchRealNameAuth(false,
                                String.format(
                                        SdkCoreData.getInstance().getAppContext().getString(R.string.union_sdk_health_timeout),
                                        maxTime));
                        LoginEventReporter.reportNameVerifyClick("tips", 0);
                    }
                    break;
                // Shows a notice only to a visitor in game type 0 or to a user with age type -1;
                // any other user gets nothing.
                case 6:
                    if (activity == null) {
                        return;
                    }
                    if (userInfo != null && userInfo.getUserType() == 1 && SdkConfigManager.getInstance().getGameType() == 0) {
                        showVisitorNotice(activity);
                    } else if (userInfo != null && userInfo.getAgeType() == -1) {
                        showRealNameNotice(activity);
                        LoginEventReporter.reportNameVerifyClick("tips", 0);
                    }
                    break;
                // Same choices as code 6, but any other user gets the juvenile notice instead of
                // nothing.
                case 7:
                    if (activity == null) {
                        return;
                    }
                    if (userInfo != null && userInfo.getUserType() == 1 && SdkConfigManager.getInstance().getGameType() == 0) {
                        showVisitorNotice(activity);
                    } else if (userInfo != null && userInfo.getAgeType() == -1) {
                        showRealNameNotice(activity);
                        LoginEventReporter.reportNameVerifyClick("tips", 0);
                    } else {
                        showJuvenileNotice(activity);
                    }
                    break;
            }
        }

        /**
         * 显示游客升级提示
         */
        private void showVisitorNotice(final Activity activity) {
            // The tips-show report uses 3 for the visitor notice, 2 for the real-name notice and 1
            // for the juvenile notice.
            LoginEventReporter.reportTipsShow(3);
            // Clicking the notice opens the visitor upgrade panel on the same activity and reports
            // the "update" action.
            NoticePopups.showNoticeFromResource(activity, R.string.union_sdk_offline_notice_visitor, 5, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ITTAccountService accountService = ((ITTAccountService) ServiceManager.get().getService(ITTAccountService.class));
                    accountService.openVisitorUpgradePanel(activity, 0, "tips", false);

                    LoginEventReporter.reportTipsAction("update");
                }
            });
        }

        /**
         * 显示实名提示
         */
        private void showRealNameNotice(final Activity activity) {
            LoginEventReporter.reportTipsShow(2);
            // Clicking the notice starts real-name verification on the same activity and reports
            // the "auth" action.
            NoticePopups.showNoticeFromResource(activity, R.string.union_sdk_offline_notice_not_real_name, 5, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ITTAccountService accountService = ((ITTAccountService) ServiceManager.get().getService(ITTAccountService.class));
                    accountService.realNameVerify(activity, 2, null);

                    LoginEventReporter.reportTipsAction("auth");
                }
            });
        }

        /**
         * 显示未成年提示
         */
        private void showJuvenileNotice(final Activity activity) {
            LoginEventReporter.reportTipsShow(1);
            // The juvenile notice has no click action and reports no tips action.
            NoticePopups.showResourcePopup(activity, R.string.union_sdk_offline_notice_juveniles);
        }
    }
}
