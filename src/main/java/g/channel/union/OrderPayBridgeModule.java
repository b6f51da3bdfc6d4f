/*
 * Lets a web page pay for an order that already exists, then shows the result in the host's
 * fragment container. goToPay checks the page's privilege, the order id, the app id and the
 * payment way, then hands the order to the pay core service. The service's callback saves the
 * paying channel on success, opens a success or failure order-detail web page, and refreshes
 * member info. Both result pages are built from the server URL, which toBoeUrl rewrites when a
 * preference flag is set, plus the order id and a pay status.
 */
package g.channel.union;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.bytedance.ugame.module.pay.api.PayConfig;
import com.bytedance.ralrino.module.drawer.api.SubDrawerPage;
import com.bytedance.ugame.module.paycore.IPayCoreService;
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import com.ralrino.BridgeCallContext;
import com.ralrino.BridgeContext;
import com.ralrino.BridgeHandler;
import com.ralrino.BridgeMethod;
import com.ralrino.BridgeModule;
import com.ralrino.BridgeParam;
import com.ralrino.BridgeResult;
import com.ralrino.BridgeResults;
import com.ralrino.ToastUtils;
import com.ralrino.UriExtKt;
import com.ralrino.WebUrlResolver;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import java.util.List;

public class OrderPayBridgeModule extends BridgeModule {

    private static final String KEY_APP_ID = "app_id";
    private static final String GO_TO_PAY_METHOD = "goToPay";
    private static final String ORDER_DETAIL_PATH = "g_united/order_detail";
    private static final String ORDER_SCHEMA = "sslocal://main/order";
    private static final String PREFS_DORAEMON = "shared_prefs_doraemon";
    private static final String KEY_BOE_FLAG = "boe_flag_open";
    private static final String KEY_URL = "url";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_TRADE_INFO = "trade_info";
    private static final String KEY_WAY = "way";
    private static final String KEY_PAY_STATUS = "pay_status";
    private static final String KEY_CP_ORDER_ID = "cp_order_id";
    private static final String KEY_PAY_PARAMS = "pay_params";
    private static final String SERVER_URL = ChannelConstants.GSDK_SERVER_URL;

    /**
     * Host pieces used to place the result pages; only the public constructor sets them, so with
     * the protected one they stay null.
     */
    private FragmentActivity activity;
    private int containerId;
    private FragmentManager fragmentManager;

    protected OrderPayBridgeModule(@NotNull BridgeHandler handler) {
        super(handler);
    }

    /**
     * Binds the module to the shared URL resolver and to the activity, container id and fragment
     * manager that the payment call and the result pages use.
     */
    public OrderPayBridgeModule(FragmentActivity activity, int containerId, FragmentManager fragmentManager) {
        super(WebUrlResolver.INSTANCE);
        this.activity = activity;
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns as soon as payment has started, so a success result means the pay flow began, not
     * that payment finished; the outcome arrives later through the callback.
     */
    @BridgeMethod(value = GO_TO_PAY_METHOD, privilege = "public", sync = "SYNC")
    @NotNull
    public BridgeResult goToPay(@BridgeContext BridgeCallContext webView,
                                @BridgeParam(KEY_PAY_PARAMS) final JSONObject params,
                                @BridgeParam(KEY_CP_ORDER_ID) final String cpOrderId,
                                @BridgeParam(KEY_APP_ID) final String appId) {
        // Pages that the resolver does not enable get a no-privilege result before any parameter
        // is read.
        if (!WebUrlResolver.INSTANCE.isEnabled(webView)) {
            return BridgeResult.noPrivilege();
        }
        // Any exception here, such as from a null params, appId or trade_info, becomes the generic
        // failure result.
        try {
            // optString gives an empty string for a missing key, so a missing order_id and an
            // empty one both fail here.
            final String orderId = params.optString(KEY_ORDER_ID);
            if (orderId.isEmpty()) {
                return BridgeResults.fail("the order id is null");
            }
            if (appId.isEmpty()) {
                return BridgeResults.fail("the app id is null");
            }

            //微信支付不可用时提示并返回
            final int way;
            JSONObject trade_info = params.optJSONObject(KEY_TRADE_INFO);
            // way defaults to 1 when absent, so such an order is treated as way 1 and needs that
            // channel to be available.
            way = trade_info.optInt(KEY_WAY, 1);
            if (way == 1 && !hasWechatChannel()) {
                ToastUtils.show(SdkCoreData.appContext,
                        SdkCoreData.appContext.getString(R.string.union_drawer_order_no_install_wechat));
                return BridgeResults.fail("wechat not installed");
            }
            IPayCoreService service = (IPayCoreService) ServiceManager.get().getService(IPayCoreService.class);
            // The callback reports every outcome by code: 0 is success, 1 is a cancel that also
            // shows a toast, and any other code is failure. Member info is refreshed after each
            // outcome.
            service.payWithExistedOrder(activity, params, cpOrderId, appId, new PayErrorCallback() {
                @Override
                public void onError(int code, String errorMsg) {
                    if (code == 0) {
                        // Uses the way captured before the call, so a success records the channel
                        // that the page asked for.
                        saveLastPayChannel(way);
                        showPaySuccessPage(orderId);
                    } else if (code == 1) {
                        //添加取消支付的提示语
                        ToastUtils.show(SdkCoreData.appContext,
                                SdkCoreData.appContext.getString(R.string.union_drawer_order_pay_cancel));
                        showPayFailPage(orderId);
                    } else {
                        showPayFailPage(orderId);
                    }
                    refreshMemberInfo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return BridgeResults.fail("an exception occurred while executing jsb logic");
        }
        return BridgeResults.success("open recharge page success");
    }

    /**
     * 在H5支付订单成功之后保存最近一次成功的支付渠道
     * @param way 支付方式
     */
    private void saveLastPayChannel(int way) {
        // Way 1 saves channel (1, 0) and way 2 saves (0, 1); any other way leaves the saved
        // channel unchanged.
        if (way == 1) {
            IPayCoreService service = (IPayCoreService) ServiceManager.get().getService(IPayCoreService.class);
            service.saveLastSuccessfulPayChannel(new PayConfig.PayChannel(1, 0));
        } else if (way == 2) {
            IPayCoreService service = (IPayCoreService) ServiceManager.get().getService(IPayCoreService.class);
            service.saveLastSuccessfulPayChannel(new PayConfig.PayChannel(0, 1));
        }
    }

    /**
     * Shows the order-detail page with pay_status 1 and the success title in the host container.
     */
    private void showPaySuccessPage(String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("page_title", SdkCoreData.appContext.getString(R.string.union_drawer_order_pay_success));
        bundle.putString(KEY_URL, buildOrderDetailUrl(orderId, true));
        WebViewPage fragment = new WebViewPage();
        fragment.setArguments(bundle);
        fragment.showFragment(containerId, fragmentManager,
                new SubDrawerPage.OnBackListener() {
                    @Override
                    public void onBackPressed() {
                        // With flags 0 this pops every entry above the one named order but keeps
                        // that entry, so back leaves the order entry on top.
                        fragmentManager.popBackStack("order", 0);
                    }
                }, null);
    }

    /**
     * Same as the success page but with pay_status 0 and the failure title; cancels and errors
     * both land here.
     */
    private void showPayFailPage(String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("page_title", SdkCoreData.appContext.getString(R.string.union_drawer_order_pay_fail));
        bundle.putString(KEY_URL, buildOrderDetailUrl(orderId, false));
        WebViewPage fragment = new WebViewPage();
        fragment.setArguments(bundle);

        fragment.showFragment(containerId, fragmentManager,
                new SubDrawerPage.OnBackListener() {
                    @Override
                    public void onBackPressed() {
                        fragmentManager.popBackStack("order", 0);
                    }
                }, null);
    }

    /**
     * The path is appended directly after the server URL with no separator added, so the URL
     * itself has to end with one.
     */
    private String buildOrderDetailUrl(String orderId, boolean isSuccess) {
        return appendPayStatus(toBoeUrl(SERVER_URL) + ORDER_DETAIL_PATH, orderId, isSuccess);
    }

    /**
     * Adds order_id and then pay_status, which is "1" on success and "0" otherwise.
     */
    private String appendPayStatus(String url, String orderId, boolean isSuccess) {
        Uri uri = Uri.parse(url);
        uri = UriExtKt.addUriParameter(uri, KEY_ORDER_ID, orderId);
        if (isSuccess) {
            uri = UriExtKt.addUriParameter(uri, KEY_PAY_STATUS, "1");
        } else {
            uri = UriExtKt.addUriParameter(uri, KEY_PAY_STATUS, "0");
        }
        return uri.toString();
    }

    private String toBoeUrl(String serverUrl) {
        SharedPreferences preferences = SdkCoreData.getInstance().getAppContext()
                .getSharedPreferences(PREFS_DORAEMON, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_BOE_FLAG, false)) {
            serverUrl = serverUrl.replace("https://", "http://");
            // 11 is the length of the host suffix searched for
            int index = serverUrl.indexOf(".gw.example") + 11;
            serverUrl = serverUrl.substring(0, index) + ".staging.example"
                    + serverUrl.substring(index, serverUrl.length());
            return serverUrl;
        }
        return serverUrl;
    }

    /**
     * True when any available channel has payChannel 1 and a paySubway other than 1; an empty list
     * gives false, which makes way 1 orders fail.
     */
    private boolean hasWechatChannel() {
        IPayCoreService service = (IPayCoreService) ServiceManager.get().getService(IPayCoreService.class);
        List<PayConfig.PayChannel> channelList = service.getAvailablePayChannel();
        for (PayConfig.PayChannel channel : channelList) {
            if (channel.payChannel == 1 && channel.paySubway != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the account service to reload member info after every pay outcome.
     */
    private void refreshMemberInfo() {
        ITTAccountService service = (ITTAccountService) ServiceManager.get().getService(ITTAccountService.class);
        service.requestMemberInfo();
    }
}
