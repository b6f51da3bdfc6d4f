/*
 * Implements the customer-service entry points: opening the help page in an in-app web view,
 * red-dot notification callbacks, and contact details. The constructor looks up the network and
 * A/B test services once; either may be missing, which leaves the query API or the config null.
 * Opening the page reads the server device id and builds the page URL from it, the app id and the
 * platform type. It then shows the page through the web view service and sends two log events.
 * Red-dot calls go to one RedDotManager created on first use with the query API.
 */
package com.bytedance.ugame.sdk.module.customer_service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.framework.module.network.IRetrofit;
import com.bytedance.ugame.framework.module.network.IRetrofitService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.abtest.api.CustomerServiceConfig;
import com.bytedance.ugame.module.abtest.api.IABTestService;
import com.bytedance.ugame.module.webview.api.IWebViewService;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ugame.sdk.module.customer_service.api.CustomServiceQueryApi;
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService;
import com.ralrino.AppLogHelper;

import g.channel.union.R;
import g.channel.union.RedDotCallback;
import g.channel.union.RedDotManager;

import org.json.JSONObject;

public class CustomerService implements ICustomerService {
    private static final String TAG = "CustomerService";
    /**
     * platform_type value sent by the union SDK; M_SDK_PLATFORM_TYPE replaces it when
     * SdkCoreData.isMSdk() is true.
     */
    protected static final String UNION_SDK_PLATFORM_TYPE = "lysdk";
    protected static final String M_SDK_PLATFORM_TYPE = "lysdk_m";
    /**
     * Stays null when no retrofit service or retrofit instance is available; RedDotManager is then
     * built with null.
     */
    private CustomServiceQueryApi mCustomServiceQueryApi;
    private RedDotManager mRedDotManager;
    /**
     * Read once in the constructor; null when no A/B test service exists, which makes every
     * contact getter return its default.
     */
    private CustomerServiceConfig customerServiceConfig;

    public CustomerService() {
        IRetrofitService retrofitService = ServiceManager.get().getService(IRetrofitService.class);
        if (retrofitService != null) {
            // The API client uses the same base URL as the customer service page.
            IRetrofit retrofit = retrofitService.getRetrofit(getCustomerServiceBaseUrl());
            if (retrofit != null) {
                mCustomServiceQueryApi = retrofit.create(CustomServiceQueryApi.class);
            }
        }
        IABTestService abTestService = ServiceManager.get().getService(IABTestService.class);
        if (abTestService != null) {
            customerServiceConfig = abTestService.getCustomerServiceConfig();
        }
    }

    @Override
    public void openCustomerService(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "openCustomerService without context");
            return;
        }
        // Only the application context goes on to the web view, so the activity itself is not
        // passed along.
        readBdDidAndOpenCs(activity.getApplicationContext());
    }

    private void readBdDidAndOpenCs(Context context) {
        String bdDid = AppLogContext.getInstance().getServerDeviceId();
        realOpenCustomerService(context, bdDid);
    }

    @Override
    public void registerRedDotCallback(RedDotCallback redDotCallback) {
        getRedDotManager().registerRedDotCallback(redDotCallback);
    }

    /**
     * Synchronized so concurrent first calls still create a single manager shared by register and
     * refresh.
     */
    private synchronized RedDotManager getRedDotManager() {
        if (mRedDotManager == null) {
            mRedDotManager = new RedDotManager(mCustomServiceQueryApi);
        }
        return mRedDotManager;
    }

    @Override
    public void unregisterRedDotCallback(RedDotCallback redDotCallback) {
        // No manager means nothing was ever registered, so there is nothing to remove and none is
        // created.
        if (mRedDotManager != null) {
            mRedDotManager.unregisterRedDotCallback(redDotCallback);
        }
    }

    @Override
    public void refreshRedDot() {
        getRedDotManager().refreshRedDot();

    }

    @Override
    public String getCustomerServicePhone() {
        // The config value wins only when it is non-empty; a null config or an empty contractPhone
        // both give the built-in number.
        if(customerServiceConfig != null && !TextUtils.isEmpty(customerServiceConfig.contractPhone)){
            return customerServiceConfig.contractPhone;
        }else{
            return "400-0000-000";
        }
    }

    @Override
    public String getCustomerEmail() {
        if(customerServiceConfig != null && !TextUtils.isEmpty(customerServiceConfig.contractEmail)){
            return customerServiceConfig.contractEmail;
        }else{
            return "support@mail.example";
        }
    }

    @Override
    public String getOnlineServiceTime() {
        if(customerServiceConfig != null && !TextUtils.isEmpty(customerServiceConfig.onlineServiceTime)){
            return customerServiceConfig.onlineServiceTime;
        }else{
            return "8:00-24:00";
        }
    }

    private void realOpenCustomerService(Context context, String bdDid) {
        // Both early returns happen before any logging, so a missing context or web view service
        // sends neither event.
        if (context == null) {
            return;
        }
        IWebViewService webViewService = ServiceManager.get().getService(IWebViewService.class);
        if (webViewService == null) {
            return;
        }
        // customer_service_show is logged before the page opens, and service_click after
        // showWebView returns.
        AppLogHelper.onEvent("customer_service_show");
        Bundle bundle = new Bundle();
        bundle.putBoolean("common_params_override", true);

        webViewService.showWebView(
                context,
                SdkCoreData.getInstance()
                        .getAppContext()
                        .getResources()
                        .getString(R.string.gsdk_account_customer_service),
                getCustomerServiceUrl(bdDid),
                bundle);
        reportServiceClick();
    }

    private void reportServiceClick() {
        SdkCoreData.getInstance().sendLog("service_click", new JSONObject());
    }

    private String getCustomerServiceUrl(String bdDid) {
        String aid = SdkCoreData.getInstance().getConfig().appId;

        // M SDK pages also get role_id and server_id from GameSdkConfig; with device id d1 and app
        // id 7, the other branch yields base?device_id=d1&aid=7&platform_type=lysdk.
        if (SdkCoreData.isMSdk()) {
            return getCustomerServiceBaseUrl() + "?"
                    + "device_id="
                    + bdDid
                    + "&aid="
                    + aid
                    + "&platform_type="
                    + M_SDK_PLATFORM_TYPE
                    + "&role_id="
                    + GameSdkConfig.roleId
                    + "&server_id="
                    + GameSdkConfig.serverID;
        } else {
            return getCustomerServiceBaseUrl() + "?" + "device_id=" + bdDid + "&aid=" + aid
                    + "&platform_type=" + UNION_SDK_PLATFORM_TYPE;
        }
    }

    /**
     * Shared by the retrofit setup and the page URL, so both point at
     * ChannelConstants.CUSTOMER_SERVICE.
     */
    public static String getCustomerServiceBaseUrl() {
        return ChannelConstants.CUSTOMER_SERVICE;
    }
}
