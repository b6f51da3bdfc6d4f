/*
 * Shows one agreement's web page in a WebView, with a title bar, a loading view, an error panel
 * with a retry button, and an optional confirm button. setUrlAndTitle must run before the view is
 * bound, because bindViews shows mTitle and, if the network is up, loads mUrl through loadWebPage.
 * loadWebPage installs a WebViewClient whose callbacks switch between the loading, error and page
 * states, and share the loadFailed flag. initContent, the page-finished callback and both
 * analytics events read showNextButton and source, which only initData fills from the arguments.
 * The confirm button either advances a PaymentView host or calls back an
 * AgreementAnimationCallback host.
 */
package g.channel.union;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.theme.widget.TTCJPayCustomButton;
import com.android.ttcjpaysdk.view.TTCJPayLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读协议页面
 */
public class AgreementDetailFragment extends BaseIntentFragment {

    /**
     * Argument key. When false, the confirm button stays hidden after the page loads and
     * initContent clears the web view layout's margins. It defaults to true.
     */
    public static final String PARAM_SHOW_NEXT_BTN = "param_show_next_btn";
    /**
     * Argument key. When true, initData shows the root view through UiUtils.animateView instead of
     * making it visible at once.
     */
    public static final String PARAM_SHOW_WITH_ANIMATION = "params_show_with_animation";
    /**
     * Argument key holding a serializable PayConstants.ActionType. Its name is sent with both
     * analytics events.
     */
    public static final String PARAM_SOURCE = "param_source";
    /**
     * Argument key. Only an explicit true switches the back icon to the close icon; missing
     * arguments or a missing key keep the arrow.
     */
    public static final String PARAM_IS_BACK_CLOSE = "param_is_back_close";

    private ImageView backView;
    private TextView titleView;
    private RelativeLayout rootView;
    private TTCJPayCustomButton nextButton;
    private FrameLayout nextStepLayout;
    /**
     * Both are set by setUrlAndTitle. An empty mUrl means loadWebPage shows the loading view but
     * never starts a load.
     */
    private String mUrl, mTitle;
    private WebView webView;
    private TTCJPayLoadingView loadingView;
    private RelativeLayout errorLayout;
    private FrameLayout errorIconLayout;
    private TextView errorTipView;
    private TextView reconnectButton;
    private RelativeLayout webViewLayout;
    private boolean showNextButton;
    private PayConstants.ActionType source;
    /**
     * Set by showLoadFailed and cleared at the start of each load, so onPageFinished does not
     * reveal a page whose main frame failed.
     */
    private boolean loadFailed = false;

    // 是否显示动画
    private volatile boolean showWithAnimation = false;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_agreement_detail_layout;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void bindViews(View parent) {
        rootView = parent.findViewById(R.id.tt_cj_pay_agreement_detail_root_view);
        backView = parent.findViewById(R.id.tt_cj_pay_back_view);
        // 未传入关闭参数时使用左箭头返回按钮
        if (getArguments() == null || !getArguments().containsKey(AgreementDetailFragment.PARAM_IS_BACK_CLOSE) || !getArguments().getBoolean(AgreementDetailFragment.PARAM_IS_BACK_CLOSE)) {
            backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_arrow);
        } else {
            backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_close);
        }
        titleView = parent.findViewById(R.id.tt_cj_pay_middle_title);
        if (!TextUtils.isEmpty(mTitle)) {
            titleView.setText(mTitle);
        }
        nextButton = parent.findViewById(R.id.tt_cj_pay_agreement_detail_next_btn);
        nextStepLayout = parent.findViewById(R.id.layout_next_step);
        // The button starts hidden. Only onPageFinished reveals it, and only when showNextButton
        // is true.
        nextButton.setEnabled(true);
        nextButton.setVisibility(View.GONE);
        webView = parent.findViewById(R.id.tt_cj_pay_webview);
        webViewLayout = parent.findViewById(R.id.tt_cj_pay_webview_layout);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Web database and app cache files go under private directories of the application
        // context, not the activity.
        String databasePath = getActivity().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(databasePath);

        webView.getSettings().setAppCacheEnabled(true);
        String appCachePath = getActivity().getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCachePath);

        // app cache 设置8M缓存
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        // Android 5.0以上默认不支持Mixed Content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setVerticalScrollBarEnabled(true);
        // 添加CJPay版本号
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " CJPay/" + SdkVersion.VERSION);
        // Cookies are written before loadWebPage below, so the first request already carries them.
        setCookies();

        loadingView = parent.findViewById(R.id.tt_cj_pay_activity_loading_view);
        errorLayout = parent.findViewById(R.id.tt_cj_pay_loading_error_layout);
        errorIconLayout = parent.findViewById(R.id.tt_cj_pay_error_icon_layout);
        errorIconLayout.setVisibility(View.GONE);
        errorTipView = parent.findViewById(R.id.tt_cj_pay_error_tip);
        reconnectButton = parent.findViewById(R.id.tt_cj_pay_reconnect_btn);
        // This is the same style call the delayed runnables in the error handlers use to restore
        // the button after a retry.
        UiUtils.setReconnectStyle(reconnectButton, true, true, 22);
        // The page stays invisible, though laid out, until onPageFinished confirms a successful
        // load.
        webView.setVisibility(View.INVISIBLE);
        if (UiUtils.isNetworkAvailable(getActivity())) {
            loadWebPage();
        } else {
            showNetworkError();
        }
        // showWithAnimation is read at the end of binding. initData passes it to
        // onVisibilityChanged.
        showWithAnimation = getArguments().getBoolean(PARAM_SHOW_WITH_ANIMATION, false);
    }

    @Override
    protected void initContent(View parent, Bundle savedInstanceState) {
        // Without the confirm button, the web view layout's margins are zeroed on all four sides.
        if (!showNextButton) {
            ((RelativeLayout.LayoutParams)webViewLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
    }

    @Override
    protected void initData() {
        // This runs before showNextButton and source are read below, so only the animation flag
        // matters for it.
        onVisibilityChanged(showWithAnimation, true);
        if (getArguments() != null) {
            // If arguments are absent, showNextButton stays false and source stays null.
            showNextButton = getArguments().getBoolean(PARAM_SHOW_NEXT_BTN, true);
            source = (PayConstants.ActionType) getArguments().getSerializable(PARAM_SOURCE);
        }
    }

    /**
     * Network changes are ignored here. Connectivity is checked only when loading, when a page
     * finishes, on errors and on retry.
     */
    @Override
    public void onNetworkStateChanged(boolean isAvailable) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        // Coming back into view always shows the page without animation and sets page flag 7
        // again.
        onVisibilityChanged(false, true);
    }

    @Override
    protected void setListeners(View parent) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭当前Fragment
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更改按钮样式
                UiUtils.setReconnectStyle(reconnectButton, false, true, 22);
                // Retry repeats the network check from bindViews. The error paths restore the
                // button's style 300 ms later.
                if (UiUtils.isNetworkAvailable(getActivity())) {
                    loadWebPage();
                } else {
                    showNetworkError();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agree event is sent before the host reacts to the confirmation.
                uploadAgreeEvent();
                // A PaymentView host takes priority. Only other hosts that implement
                // AgreementAnimationCallback get onConfirm.
                if (getActivity() != null && (getActivity() instanceof PaymentView)) {
                    // 展示Loading等待结果
                    ((PaymentView) getActivity()).setLoading(true);
                    ((PaymentView) getActivity()).removePage(6, false);
                    // setStatus receives 2 when CashierManager reports creation done, otherwise 4.
                    if (CashierManager.getInstance().isCreateDone()) {
                        ((PaymentView) getActivity()).setStatus(7, 2, true);
                    } else {
                        ((PaymentView) getActivity()).setStatus(7, 4, true);
                    }
                } else if (getActivity() != null && getActivity() instanceof AgreementAnimationCallback) {
                    ((AgreementAnimationCallback) getActivity()).onConfirm();
                }
            }
        });
        uploadImpEvent();
    }

    @Override
    public void onVisibilityChanged(final boolean withAnimation, final boolean visible) {
        if (getActivity() == null) {
            return;
        }

        // The animation is posted to the root view's queue, and both the activity and the loading
        // view are fetched inside the runnable.
        if (withAnimation) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.animateView(rootView, visible, getActivity(),
                            PayUtils.createEmptyLoading(visible, getActivity()));
                }
            });
        } else {
            if (visible) {
                // The page flag is set only on a non-animated show.
                UiUtils.setPageFlag(7, getActivity());
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // resumeTimers and pauseTimers act on every WebView in the process, so CashierManager
            // decides whether this page may touch them.
            if (CashierManager.getInstance().shouldPauseWebViewTimers()) {
                webView.resumeTimers();
            }
        }
    }

    @Override
    public void onPause() {
        // Timers are paused before the WebView itself, the reverse of the order used in onResume.
        if (webView != null) {
            if (CashierManager.getInstance().shouldPauseWebViewTimers()) {
                webView.pauseTimers();
            }
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is detached from its parent before destroy, and loading and scripts are
            // stopped first.
            ViewParent parent = webView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(webView);

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
    }


    /**
     * Resets the error state, installs a fresh WebViewClient and loads mUrl with tracking query
     * parameters and request headers.
     */
    private void loadWebPage() {
        // 加载页面
        webView.setVisibility(View.INVISIBLE);
        hideLoading();
        showLoadingView();
        // This must be cleared before the new load, or a failure from the previous attempt would
        // keep the page hidden.
        loadFailed = false;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A main-frame error already showed the failure panel, so the finished callback
                // must not reveal the broken page over it.
                if (loadFailed) {
                    return;
                }
                // The network is checked again here because a load can finish from cache or with
                // an error page while offline.
                if (UiUtils.isNetworkAvailable(getActivity())) {
                    hideLoading();
                    webView.setVisibility(View.VISIBLE);
                    // The button is re-enabled on every successful load. Its visibility follows
                    // showNextButton as it stands when the page finishes.
                    nextButton.setEnabled(true);
                    if (showNextButton) {
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                } else {
                    showNetworkError();
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This is the older error callback. With the network up it acts only below API 23,
                // where the request-based overload is not called.
                if (UiUtils.isNetworkAvailable(getActivity())) {
                    // Android 6.0及以上由新版回调处理
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return;
                    }
                    showLoadFailed();
                } else {
                    showNetworkError();
                }
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (UiUtils.isNetworkAvailable(getActivity())) {
                    // While online, only main-frame failures show the error panel; a failed image
                    // or script is ignored.
                    if (request.isForMainFrame()) {
                        showLoadFailed();
                    }
                } else {
                    // While offline, any failed request, including a subresource, replaces the
                    // page with the network error.
                    showNetworkError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http/https 链接继续在 WebView 中加载
                try {
                    // Schemes other than http and https are handed to another app through a
                    // browsable VIEW intent.
                    if ((!url.startsWith("http:")) && (!url.startsWith("https:"))) {
                        // 拦截非http请求: 如：tel，sms，weixin等
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and the selector leaves the intent to be resolved
                        // by any matching browsable activity only.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        AgreementDetailFragment.this.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // Any failure, such as no activity handling the scheme, returns false so the
                    // WebView tries the URL itself.
                    return false;
                }

                // http and https links load in this same WebView, but without the headers passed
                // on the first load.
                view.loadUrl(url);
                return true;
            }


        });
        Map<String, String> header = PayUtils.getHeaders(getActivity(), "");

        if (!TextUtils.isEmpty(mUrl)) {
            String loadUrl;
            if (mUrl.contains("?")) {
                loadUrl = mUrl + "&tp_aid=" + CashierManager.getInstance().getAid() + "&tp_lang=" + CashierManager.getInstance().getCountryCode() + "&tp_did=" + CashierManager.getInstance().getDid();
            } else {
                loadUrl = mUrl + "?tp_aid=" + CashierManager.getInstance().getAid() + "&tp_lang=" + CashierManager.getInstance().getCountryCode() + "&tp_did=" + CashierManager.getInstance().getDid();
            }
            // A null header map falls back to the plain load.
            if (header != null) {
                webView.loadUrl(loadUrl, header);
            } else {
                webView.loadUrl(loadUrl);
            }
        }
    }

    /**
     * 加载完成隐藏Loading
     */
    private void hideLoading() {
        // Hiding the loading view also hides the error panel, so a new load starts from a clean
        // state.
        if (loadingView != null) {
            loadingView.hide();
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示Loading
     */
    private void showLoadingView() {
        if (loadingView != null) {
            loadingView.show();
        }

        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载页面失败
     */
    private void showLoadFailed() {
        // Setting loadFailed keeps the later onPageFinished from revealing the failed page.
        loadFailed = true;
        if (loadingView != null) {
            loadingView.hide();
        }

        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            // 设置文案
            errorTipView.setText(getResources().getString(R.string.tt_cj_pay_loading_failed));
            // 延时恢复重试按钮状态
            if (reconnectButton != null) {
                // The retry button's style is restored 300 ms later, and only if the activity is
                // still alive and not finishing.
                reconnectButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null &&
                                !getActivity().isFinishing()) {
                            // 恢复按钮点击状态
                            UiUtils.setReconnectStyle(reconnectButton, true, true, 22);
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * 显示网络连接错误，可点击重新加载
     */
    private void showNetworkError() {
        // Unlike showLoadFailed, this does not set loadFailed, so a later successful
        // onPageFinished can still hide the panel.
        if (loadingView != null) {
            loadingView.hide();
        }

        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            // 设置文案
            errorTipView.setText(getResources().getString(R.string.tt_cj_pay_network_error));
            // 延时恢复重试按钮状态
            if (reconnectButton != null) {
                reconnectButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null &&
                                !getActivity().isFinishing()) {
                            // 恢复按钮点击状态
                            UiUtils.setReconnectStyle(reconnectButton, true, true, 22);
                        }
                    }
                }, 300);
            }
        }
    }

    private void setCookies() {
        // The cookie list starts with tp_lang, then channel params, then extra params. Each entry
        // is set on the same domain, so a key present in both maps ends with the extra-params
        // value.
        List<String> cookies = new ArrayList<>();
        cookies.add("tp_lang=" + CashierManager.getInstance().getCountryCode());
        if (CashierManager.getInstance().getChannelParams() != null) {
            for (Map.Entry<String, String> entry : CashierManager.getInstance().getChannelParams().entrySet()) {
                cookies.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        if (CashierManager.getInstance().getExtraParams() != null) {
            for (Map.Entry<String, String> entry : CashierManager.getInstance().getExtraParams().entrySet()) {
                cookies.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        for (String cookie : cookies) {
            CookieManager.getInstance().setCookie(".snssdk.com", cookie);
        }
    }

    /**
     * 设置Fragment要加载的URL和Title
     *
     * @param url
     * @param title
     */
    public void setUrlAndTitle(String url, String title) {
        // This must be called before bindViews. Later calls do not update the title view and do
        // not reload the page.
        mUrl = url;
        mTitle = title;
    }



    /*
        是否显示Loading状态
     */
    private volatile boolean loading = false;
    /**
     * Only reports the flag set by setBusy. The fragment itself never changes it.
     */
    @Override
    public boolean isBusy() {
        return loading;
    }

    /**
     * 显示/隐藏Loading
     * @param loading
     */
    @Override
    public void setBusy(boolean loading) {
        this.loading = loading;
    }


    /**
     * 上报协议详情展示事件
     */
    private void uploadImpEvent() {
        // mTitle is sent as the agreement type. source must already be set by initData, because
        // its name is read without a check.
        Map<String, String> params = new HashMap<>();
        params.put("agreement_type", mTitle);
        params.put("is_agree_button", showNextButton ? "1" : "0");
        params.put("source", source.getName());
        // The event is dropped silently when no withdraw service is registered.
        if (ServiceManager.getInstance().getWithdrawService() != null) {
            ServiceManager.getInstance().getWithdrawService().uploadBindPhoneEvent(mContext, "wallet_agreement_detail_imp", params);
        }
    }

    /**
     * Sends the agree-click event with the title and source, but without the button flag.
     */
    private void uploadAgreeEvent() {
        Map<String, String> params = new HashMap<>();
        params.put("agreement_type", mTitle);
        params.put("source", source.getName());
        if (ServiceManager.getInstance().getWithdrawService() != null) {
            ServiceManager.getInstance().getWithdrawService().uploadBindPhoneEvent(mContext, "wallet_agreement_agree_click", params);
        }
    }
}
