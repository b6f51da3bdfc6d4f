/*
 * Forwards each setter to the shared CashierManager and returns this singleton, so calls chain and
 * the settings outlive any one call of getInstance. init() reads the context the manager holds, so
 * setContext has to come before it; it loads the services, downloads the web-offline config and
 * runs the scheduled tasks on a main-looper handler. execute() clears the previous result and
 * finished flag, then starts the checkout activity or reports code 105 through notifyPayCallback.
 * setIsCreateInterfaceExecuteDone stores the flag and, when it is true, sends a local broadcast
 * that an open counter can listen for.
 */
package com.android.ttcjpaysdk.ttcjpayapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import g.channel.union.CashierManager;
import g.channel.union.OpenSchemeHandler;
import g.channel.union.ScheduleTaskManager;
import g.channel.union.WebOfflineManager;
import g.channel.union.CheckoutService;
import g.channel.union.ServiceManager;

import java.util.Map;

/**
 * The host's entry into the wallet: set the order and the observer, then execute() opens the
 * checkout counter. The settings are kept in CashierManager, where the wallet's pages read them.
 */
public class TTCJPayUtils {
    /**
     * Built eagerly when the class loads, so getInstance never returns null and always returns
     * this same object.
     */
    private static final TTCJPayUtils INSTANCE = new TTCJPayUtils();
    private final CashierManager manager = CashierManager.getInstance();

    public static TTCJPayUtils getInstance() {
        return INSTANCE;
    }

    public TTCJPayUtils setContext(Context context) {
        manager.setContext(context);
        return this;
    }

    public TTCJPayUtils setAid(String aid) {
        manager.setAid(aid);
        return this;
    }

    public TTCJPayUtils setDid(String did) {
        manager.setDid(did);
        return this;
    }

    /** Loads the wallet's services (checkout, withdraw, third-party pay, Alipay auth) by name, the web-offline config, and waits for the device id. */
    public TTCJPayUtils init() {
        ServiceManager.getInstance().init();
        WebOfflineManager.downloadConfigDefault("", manager.getContext());
        // Both this line and the config download use manager.getContext(), so the context set by
        // setContext before init is the one they get.
        ScheduleTaskManager.create(new Handler(Looper.getMainLooper()), manager.getContext()).runAll();
        return this;
    }

    public TTCJPayUtils setRequestParams(Map<String, String> params) {
        manager.setOrderParams(params);
        return this;
    }

    public TTCJPayUtils setLoginToken(Map<String, String> loginToken) {
        manager.setLoginToken(loginToken);
        return this;
    }

    public TTCJPayUtils setTitleBitmap(Bitmap bitmap) {
        manager.setTitleBitmap(bitmap);
        return this;
    }

    public TTCJPayUtils setRiskInfoParams(Map<String, String> riskInfoParams) {
        manager.setRiskInfoParams(riskInfoParams);
        return this;
    }

    public TTCJPayUtils setOpenSchemeHandler(OpenSchemeHandler handler) {
        manager.setOpenSchemeHandler(handler);
        return this;
    }

    public TTCJPayUtils setLanguageTypeStr(String language) {
        manager.setLanguage(language);
        return this;
    }

    public TTCJPayUtils setObserver(TTCJPayObserver observer) {
        manager.setObserver(observer);
        return this;
    }

    public TTCJPayUtils setServerType(int serverType) {
        manager.setServerType(serverType);
        return this;
    }

    public TTCJPayUtils setExtraHeaderMap(Map<String, String> headers) {
        manager.setExtraHeaders(headers);
        return this;
    }

    public TTCJPayUtils setAnimationResourceMap(Map<String, Integer> animations) {
        manager.setAnimationResources(animations);
        return this;
    }

    /** Tells an open counter that trade_create has answered. */
    public void setIsCreateInterfaceExecuteDone(boolean done) {
        manager.setCreateDone(done);
        // Only true is broadcast, and only when a context is stored; with no context the flag is
        // still set on the manager, but nothing is sent.
        if (done && manager.getContext() != null) {
            LocalBroadcastManager.getInstance(manager.getContext()).sendBroadcast(
                    new Intent("com.android.ttcjpaysdk.ttcjpayactivity.notify.create.interface.execute.done.action"));
        }
    }

    /** Opens the checkout counter; without the checkout service the flow fails with 105. */
    public void execute() {
        // The old result and finished flag are reset before anything else, so even the early 105
        // failure below starts from a cleared state.
        manager.setResult(null);
        manager.setFinished(false);
        CheckoutService checkout = ServiceManager.getInstance().getCheckoutService();
        // If the checkout service or the context is missing, no activity starts and the caller
        // hears code 105 at once.
        if (checkout == null || manager.getContext() == null) {
            manager.setResultCode(105).notifyPayCallback();
            return;
        }
        checkout.startTTCJPayCheckoutCounterActivity(manager.getContext());
    }

    public void releaseAll() {
        manager.releaseAll();
    }
}
