package g.channel.union;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayObserver;
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayResult;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.util.HashMap;
import java.util.Map;

/**
 * The wallet's state for one checkout: what TTCJPayUtils was given, the cashier's answer
 * (cashDeskInfo) and the result that goes back to the observer.
 */
public class CashierManager {
    private static final CashierManager INSTANCE = new CashierManager();
    private static final String VERSION = "1.0.0";

    /** trade_create's answer, replaced by each create. */
    public static CashierResult cashDeskInfo;
    /** The withdraw cashier's answer. */
    public static CashierResult withdrawCashDeskInfo;
    /** The withdraw method chosen on the withdraw pages. */
    public static PaymentMethodInfo withdrawMethod;

    private Context context;
    private String aid = "";
    private String did = "";
    private String language = "cn";
    private int serverType = 1;
    private int screenOrientation = 0;
    private Map<String, String> orderParams;
    private Map<String, String> loginToken;
    private Map<String, String> riskInfoParams;
    private Map<String, String> extraHeaders;
    private Map<String, Integer> animationResources;
    private Bitmap titleBitmap;
    private TTCJPayObserver observer;
    private OpenSchemeHandler openSchemeHandler;
    private TTCJPayResult result;
    private volatile boolean finished;
    private boolean pauseWebViewTimers;
    private volatile boolean createDone;
    private volatile boolean allowBack;

    public static CashierManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public Context getApplicationContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountryCode() {
        return language;
    }

    /** The X-TT-ENV header's value, none unless set. */
    public String getTtEnv() {
        return null;
    }

    public static String getVersionName2() {
        return VERSION;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** 0 test host, 1 online, 2 the host's boe environment. */
    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    /** Screen orientation: 0 portrait, 1 landscape, -1 reverse landscape, 2 follow the sensor, 3 behind. */
    public int getScreenOrientation() {
        return screenOrientation;
    }

    public Map<String, String> getOrderParams() {
        return orderParams;
    }

    /** The wallet user that the next requests name (the bind pages learn it from card_add). */
    public void setUid(String uid) {
        orderParams = orderParams == null ? new java.util.HashMap<String, String>() : new java.util.HashMap<>(orderParams);
        orderParams.put("uid", uid);
    }

    public void setOrderParams(Map<String, String> orderParams) {
        this.orderParams = orderParams;
    }

    /** The login token, sent as cookies. */
    public Map<String, String> getChannelParams() {
        return loginToken;
    }

    public void setLoginToken(Map<String, String> loginToken) {
        this.loginToken = loginToken;
    }

    /** The host's risk info, merged into each request's device info. */
    public Map<String, String> getRiskInfoParams() {
        return riskInfoParams;
    }

    public void setRiskInfoParams(Map<String, String> riskInfoParams) {
        this.riskInfoParams = riskInfoParams;
    }

    /** Extra request headers. */
    public Map<String, String> getExtraParams() {
        return extraHeaders;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    /** The host's animation ids by key (TTCJPayKey...AnimationResource). */
    public Map<String, Integer> getAnimationResources() {
        return animationResources;
    }

    public void setAnimationResources(Map<String, Integer> animationResources) {
        this.animationResources = animationResources;
    }

    public Bitmap getTitleBitmap() {
        return titleBitmap;
    }

    public void setTitleBitmap(Bitmap titleBitmap) {
        this.titleBitmap = titleBitmap;
    }

    public TTCJPayObserver getObserver() {
        return observer;
    }

    public TTCJPayObserver getEventObserver() {
        return observer;
    }

    public void setObserver(TTCJPayObserver observer) {
        this.observer = observer;
    }

    public OpenSchemeHandler getOpenSchemeHandler() {
        return openSchemeHandler;
    }

    public void setOpenSchemeHandler(OpenSchemeHandler openSchemeHandler) {
        this.openSchemeHandler = openSchemeHandler;
    }

    public String getMerchantId() {
        return orderParam("merchant_id");
    }

    public String getAppId() {
        return orderParam("app_id");
    }

    /** The withdraw answer's merchant and app replace the order's. */
    public CashierManager setMerchantId(String merchantId) {
        putOrderParam("merchant_id", merchantId);
        return this;
    }

    public CashierManager setAppId(String appId) {
        putOrderParam("app_id", appId);
        return this;
    }

    private void putOrderParam(String key, String value) {
        orderParams = orderParams != null ? new HashMap<>(orderParams) : new HashMap<String, String>();
        orderParams.put(key, value);
    }

    public String getUid() {
        return orderParam("uid");
    }

    private String orderParam(String key) {
        return orderParams != null && orderParams.get(key) != null ? orderParams.get(key) : "";
    }

    /** The gateway's host: the SDK's server url when one is set (a local backend), else none. */
    public String getBaseUrl() {
        String url = SdkCoreData.getInstance().getServerUrl();
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The page is shown from data already held instead of sending trade_create. */
    public boolean isLoading() {
        return false;
    }

    public boolean isDebugMode() {
        return false;
    }

    public void setShowTitle(boolean showTitle) {
    }

    public boolean isAutoCheck() {
        return true;
    }

    /** The host's loading animation, 0 for the wallet's own. */
    public int getLoadingGifRes() {
        return 0;
    }

    /** The host's title while paying, none for the wallet's own. */
    public String getPayingTitle() {
        return null;
    }

    /** Whether the host takes over when the balance is not enough (result 113). */
    public boolean isBalanceSufficient() {
        return false;
    }

    /**
     * Whether the counter skips its confirm page and opens on the chosen method's page (the host
     * pays with its own choice; a failure goes back to it as 113). No host asks for it here.
     */
    public boolean isClosed() {
        return false;
    }

    /** Whether the balance is listed on its own instead of sharing one row with the cards. */
    public boolean isVisible() {
        return false;
    }

    /** Whether the trade exists: trade_create answered, or the host said its create is done. */
    public boolean isPaused() {
        return finished || createDone;
    }

    /** The host's panel width in px; none set here, so the pages measure the screen. */
    public int getTimeout2() {
        return 0;
    }

    public boolean isCancelled() {
        return false;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isCreateDone() {
        return createDone;
    }

    public void setCreateDone(boolean createDone) {
        this.createDone = createDone;
    }

    /** Whether the counter may be left by back while a third-party payment answers. */
    public CashierManager setAllowBack(boolean allowBack) {
        this.allowBack = allowBack;
        return this;
    }

    public boolean isAllowBack() {
        return allowBack;
    }

    public TTCJPayResult getResult() {
        return result;
    }

    public void setResult(TTCJPayResult result) {
        this.result = result;
    }

    public CashierManager setResultCode(int code) {
        result = new TTCJPayResult().setCode(code);
        return this;
    }

    public CashierManager setCallbackInfo(Map<String, String> callbackInfo) {
        if (result == null) {
            result = new TTCJPayResult();
        }
        result.setCallBackInfo(callbackInfo);
        return this;
    }

    /** Hands the result set last to the observer. */
    public void notifyPayCallback() {
        if (observer != null && result != null) {
            if (result.getCallBackInfo() == null) {
                result.setCallBackInfo(new HashMap<String, String>());
            }
            observer.onPayCallback(result);
        }
    }

    public void onEvent(String event, Map<String, String> params) {
        if (observer != null) {
            observer.onEvent(event, params);
        }
    }

    /** Forgets the flow: no result reaches the old observer any more. */
    public void releaseAll() {
        observer = null;
        result = null;
        orderParams = null;
        finished = false;
        createDone = false;
        cashDeskInfo = null;
    }

    /** Whether the wallet's web pages pause the WebView timers while in the background. */
    public boolean shouldPauseWebViewTimers() {
        return pauseWebViewTimers;
    }

    public void setPauseWebViewTimers(boolean pause) {
        this.pauseWebViewTimers = pause;
    }
}
