/*
 * Base screen for a cashier flow that first creates a trade on the gateway and then shows a
 * fragment supplied by the subclass. onCreate styles the window and either picks an orientation or
 * hands it to OrientationManager. It then inflates the shared layout, registers for the finish-all
 * broadcast and runs initPage. If CashierManager already reports loading, the fragment is added at
 * once. Otherwise createTrade sends trade_create, and handleTradeResponse parses the reply into
 * CashierManager.cashDeskInfo on the main thread, then either adds the fragment or sends a result
 * code to the pay callback and closes all pages. reportResult paints the root background from the
 * parsed style.
 */
package g.channel.union;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.ttcjpaysdk.view.TTCJPayLoadingView;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseTradeActivity extends PayBaseActivity {
    private TradeFinishReceiver finishReceiver = new TradeFinishReceiver();
    protected Context context;
    protected FragmentTransaction fragmentTransaction;
    private RelativeLayout rootView;
    /**
     * Shown while the trade request runs if auto-check is on, and hidden once the response
     * arrives.
     */
    protected TTCJPayLoadingView loadingView;
    /**
     * Set only for orientation values other than 0, 1, -1 and 3; otherwise it stays null, which
     * onStart checks.
     */
    private OrientationManager orientationHelper;
    /**
     * Handle to the running trade_create request, kept so that onDestroy can cancel it.
     */
    private RequestCall tradeRequestTask;
    /**
     * Set just before the request is sent; reportTradeCreate measures loading_time from it.
     */
    private long tradeStartTime;
    /**
     * Starts at -1, is set right after the request is sent, and reportCreateDuration resets it to
     * -1 after each report.
     */
    private long createStartTime = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.styleWindow(this);
        context = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ActivityStyler.setStatusBarStyle(this, null, true);

        // 设置横竖屏，0表示竖屏，1表示横屏
        if (CashierManager.getInstance().getScreenOrientation() == 0) {
            // Values 0, 1 and -1 request portrait, landscape and reverse landscape; 3 follows the
            // activity underneath.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (CashierManager.getInstance().getScreenOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (CashierManager.getInstance().getScreenOrientation() == -1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (CashierManager.getInstance().getScreenOrientation() == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        } else {
            // 其他取值：使用OrientationManager动态适配
            orientationHelper = OrientationManager.getInstance();
            if (CashierManager.getInstance() != null) {
                // Any other value is handed to OrientationManager, which passes each orientation
                // it applies on to onOrientationChanged. onStart starts it only for value 2.
                orientationHelper.setOrientationMode(CashierManager.getInstance().getScreenOrientation());
                orientationHelper.setCallback(new OrientationManager.OrientationCallback() {
                    @Override
                    public void onOrientationApplied(int orientation) {
                        onOrientationChanged(orientation);
                    }

                    // Raw orientation values are ignored; only applied orientations reach the
                    // subclass.
                    @Override
                    public void onRawOrientation(int orientation) {
                    }
                });
            }
        }
        setContentView(R.layout.tt_cj_pay_activity_single_fragment_layout);
        rootView = findViewById(R.id.tt_cj_pay_single_fragment_activity_root_view);
        loadingView = findViewById(R.id.tt_cj_pay_activity_loading_view);
        initRootView(findViewById(R.id.tt_cj_pay_single_fragment_activity_root_view));
        initLoadingView(findViewById(R.id.tt_cj_pay_single_fragment_activity_root_view));

        // Registered in every case, unlike BaseSingleFragmentActivity. The broadcast reaches
        // onFinishRequested, and the subclass decides what happens.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter(PayConstants.ACTION_FINISH_ALL_SINGLE_FRAGMENT_ACTIVITY));
        // Runs after the views exist, because both of its paths call reportResult and use
        // loadingView.
        initPage();
    }

    /**
     * There are two paths. When the manager reports loading, the trade step is skipped and the
     * fragment is added here; otherwise a trade is created and the fragment waits for
     * handleTradeResponse. In both paths, debug mode hides the title and passes a different
     * background color string.
     */
    private void initPage() {
        if (CashierManager.getInstance().isLoading()) {
            if (CashierManager.getInstance().isDebugMode()) {
                CashierManager.getInstance().setShowTitle(false);
                reportResult("#01000000", -1, "", 0);
                loadingView.hide();
            } else {
                reportResult("#4D000000", -1, "", 0);
                loadingView.hide();
            }
            // A null fragment ends the flow with result code 105 and closes every page.
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                // When the flow is cancelled, no result is sent here, but the fragment is still
                // added.
                if (!CashierManager.getInstance().isCancelled()) {
                    CashierManager.getInstance().setResultCode(110).notifyPayCallback();
                    CashierManager.getInstance().setResultCode(111).notifyPayCallback();
                }
                if (context == null) {
                    return;
                }
                addFragment(currentFragment, false);
            } else {
                CashierManager.getInstance().setResultCode(105).notifyPayCallback();
                PayUtils.finishAllPages(this);
            }
        } else {
            if (CashierManager.getInstance().isDebugMode()) {
                CashierManager.getInstance().setShowTitle(false);
                reportResult("#01000000", -1, "", 0);
                loadingView.hide();
            } else {
                reportResult("#4D000000", -1, "", 0);
                // Outside debug mode the loading view is shown only if auto-check is on; debug
                // mode hides it instead.
                if (CashierManager.getInstance().isAutoCheck()) {
                    loadingView.show();
                }
            }
            // The fragment is added later, by handleTradeResponse, once the server replies.
            createTrade();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
        // Cancels the outstanding trade request so its callback is not left pending after destroy.
        if (tradeRequestTask != null) {
            tradeRequestTask.cancel();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // The fade is applied after super.finish so that it affects this close.
        PayUtils.setActivityFadeAnimation(this);
    }

    /**
     * fragment隐藏
     *
     * @param fragment 要隐藏的fragment
     */
    @SuppressLint("ResourceType")
    public void hideFragment(Fragment fragment, boolean enableAnimation) {
        // Exceptions from the fragment manager are printed and swallowed, so a failed hide leaves
        // the screen unchanged instead of crashing.
        try {
            if (fragment != null) {
                if (context == null) {
                    return;
                }
                fragmentTransaction = getFragmentManager().beginTransaction();
                if (enableAnimation) {
                    PayUtils.setFragmentShowAnimation(fragmentTransaction);
                }
                fragmentTransaction.hide(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * fragment显示
     *
     * @param fragment 要显示的fragment
     */
    @SuppressLint("ResourceType")
    public void showFragment(Fragment fragment, boolean enableAnimation) {
        try {
            if (fragment != null) {
                if (context == null) {
                    return;
                }
                fragmentTransaction = getFragmentManager().beginTransaction();
                if (enableAnimation) {
                    PayUtils.setFragmentShowAnimation(fragmentTransaction);
                }
                fragmentTransaction.show(fragment);
                fragmentTransaction.commitAllowingStateLoss();
                // Like addFragment, and unlike hideFragment, this reports the fragment to
                // onFragmentAdded.
                onFragmentAdded(fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加fragment
     */
    @SuppressLint("ResourceType")
    public void addFragment(Fragment fragment, boolean enableAnimation) {
        try {
            if (fragment != null) {
                if (context == null) {
                    return;
                }
                fragmentTransaction = getFragmentManager().beginTransaction();
                if (enableAnimation) {
                    PayUtils.setFragmentAddAnimation(fragmentTransaction);
                }
                fragmentTransaction.add(R.id.tt_cj_pay_single_fragment_container, fragment);
                fragmentTransaction.commitAllowingStateLoss();
                // The commit only schedules the transaction, so the fragment may not be attached
                // yet when onFragmentAdded runs.
                onFragmentAdded(fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除fragment
     */
    @SuppressLint("ResourceType")
    public void removeFragment(Fragment fragment, boolean enableAnimation) {
        try {
            if (fragment != null) {
                if (context == null) {
                    return;
                }
                fragmentTransaction = getFragmentManager().beginTransaction();
                if (enableAnimation) {
                    PayUtils.setFragmentAddAnimation(fragmentTransaction);
                }
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRootView(View rootView) {
    }

    private void initLoadingView(View loadingView) {
    }

    /**
     * Posts a background change on the root view after time milliseconds. Only the color
     * "#4D000000" lets the parsed cashDeskInfo styles turn it white. For resultCode 0, 1, 2 and 4
     * that depends on defaultStyle.whiteBg == 1; for 3 it depends on payTypeStyle and payType; 5
     * is always white. Any other code, such as the -1 that callers in this class pass, uses the
     * given color. Any other color string is applied unchanged.
     */
    public void reportResult(final String color, final int resultCode, final String payType, int time) {
        if (rootView == null) {
            // Before the layout is inflated there is no root view, so nothing is posted.
            return;
        }
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Drops the change if the activity is closing by the time the posted task runs.
                if (BaseTradeActivity.this == null || BaseTradeActivity.this.isFinishing()) {
                    return;
                }
                // The status bar style is set again each time the background changes.
                ActivityStyler.setStatusBarStyle(BaseTradeActivity.this, null, true);

                if ("#4D000000".equals(color)) {
                    switch (resultCode) {
                        case 0:
                        case 1:
                            // cashDeskInfo stays null until a trade response is parsed, so until
                            // then the given color is used.
                            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.defaultStyle.whiteBg == 1) {
                                rootView.setBackgroundColor(Color.parseColor("#ffffff"));
                            } else {
                                rootView.setBackgroundColor(Color.parseColor(color));
                            }
                            break;
                        case 2:
                        case 4:
                            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.defaultStyle.whiteBg == 1) {
                                rootView.setBackgroundColor(Color.parseColor("#ffffff"));
                            } else {
                                rootView.setBackgroundColor(Color.parseColor(color));
                            }
                            break;
                        case 3:
                            // For payType "wx" or "alipay" the wxAlipayWhiteBg flag decides; for
                            // any other payType, otherPayWhiteBg does. A flag of 0 keeps the given
                            // color and any other value gives white. For example, "balance" with
                            // otherPayWhiteBg 1 paints "#ffffff".
                            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.payTypeStyle.whiteBg == 1) {
                                String payTypeTemp = payType;
                                int payTypeIndex = -1;
                                // A string switch written in hashCode form: each case confirms the
                                // match with equals, because different strings can share a hash.
                                // payTypeIndex stays -1 for every other string.
                                switch (payTypeTemp.hashCode()) {
                                    case -1414960566:
                                        if (payTypeTemp.equals("alipay")) {
                                            payTypeIndex = 1;
                                            break;
                                        }
                                        break;
                                    case 3809:
                                        if (payTypeTemp.equals("wx")) {
                                            payTypeIndex = 0;
                                            break;
                                        }
                                        break;
                                }
                                switch (payTypeIndex) {
                                    case 0:
                                    case 1:
                                        if (CashierManager.cashDeskInfo.payTypeStyle.wxAlipayWhiteBg == 0) {
                                            rootView.setBackgroundColor(Color.parseColor(color));
                                        } else {
                                            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
                                        }
                                        break;
                                    default:
                                        if (CashierManager.cashDeskInfo.payTypeStyle.otherPayWhiteBg == 0) {
                                            rootView.setBackgroundColor(Color.parseColor(color));
                                        } else {
                                            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
                                        }
                                        break;
                                }
                            } else {
                                rootView.setBackgroundColor(Color.parseColor(color));
                            }
                            break;
                        case 5:
                            // Code 5 is painted white whatever cashDeskInfo holds.
                            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
                            break;
                        default:
                            rootView.setBackgroundColor(Color.parseColor(color));
                    }
                } else {
                    rootView.setBackgroundColor(Color.parseColor(color));
                }
            }
        }, time);
    }

    /**
     * Sends trade_create with the order params from CashierManager to the URL that
     * PayUtils.getGatewayUrl(true) returns. Both callbacks go to handleTradeResponse, which tells
     * failure from success by the JSON keys, not by which callback fired.
     */
    private void createTrade() {
        PayCreateRequest request = new PayCreateRequest();
        request.params = CashierManager.getInstance().getOrderParams();
        String url = PayUtils.getGatewayUrl(true);

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleTradeResponse(jsonObject);
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                handleTradeResponse(jsonObject);
            }
        };
        // Taken before send, so loading_time also covers building the request.
        tradeStartTime = System.currentTimeMillis();
        tradeRequestTask = RequestSender.send(url,
                PayUtils.buildPublicParams("tp.cashdesk.trade_create", request.toJsonString(), null),
                PayUtils.buildHeaderParams(url, "tp.cashdesk.trade_create"),
                callback
        );
        // Taken after send returns, so the create_time event starts a little later than
        // tradeStartTime.
        createStartTime = System.currentTimeMillis();
    }

    /**
     * Logs wallet_cashier_trade_create with the common request params plus is_success,
     * loading_time and code. For example, a reply 850 ms after tradeStartTime logs loading_time
     * "850". The failure paths pass a null code.
     */
    private void reportTradeCreate(boolean isSuccess, String errorCode) {
        // The cast assumes getRequestParams returns a HashMap; any other Map type throws
        // ClassCastException.
        HashMap<String, String> params = (HashMap<String, String>) PayUtils.getRequestParams(CashierManager.getInstance().getApplicationContext(), "");
        params.put("is_success", String.valueOf(isSuccess));
        params.put("loading_time", String.valueOf(System.currentTimeMillis() - tradeStartTime));
        params.put("code", errorCode);
        CashierManager.getInstance().onEvent("wallet_cashier_trade_create", params);
    }

    private void handleTradeResponse(final JSONObject jsonObject) {
        if (context == null) {
            return;
        }
        // The manager is marked finished before the UI work is posted, so the flag is set even if
        // the posted task runs late.
        CashierManager.getInstance().setFinished(true);
        // Views must be changed on the main thread, so the rest is posted to the main looper
        // whichever thread delivered the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadingView.hide();
                reportResult("#4D000000", -1, "", 0);

                // There are three outcomes. An error_code key shows the network-error toast and
                // sends result 109; a response key is parsed; anything else ends with 105.
                if (jsonObject.has("error_code")) {
                    reportCreateDuration("0");
                    reportTradeCreate(false, null);
                    // The toast style gets defaultStyle.whiteBg, or -1 when no cashDeskInfo has
                    // been parsed yet.
                    UiUtils.showToast(BaseTradeActivity.this,
                            getResources().getString(R.string.tt_cj_pay_network_error),
                            CashierManager.cashDeskInfo != null ? CashierManager.cashDeskInfo.defaultStyle.whiteBg : -1
                    );
                    CashierManager.getInstance().setResultCode(109).notifyPayCallback();
                    PayUtils.finishAllPages(BaseTradeActivity.this);
                } else if (jsonObject.has("response")) {
                    JSONObject responseObj = jsonObject.optJSONObject("response");
                    // optJSONObject returns null when the response value is not a JSON object;
                    // that case ends with 105.
                    if (responseObj == null) {
                        reportCreateDuration("0");
                        reportTradeCreate(false, null);
                        CashierManager.getInstance().setResultCode(105).notifyPayCallback();
                        PayUtils.finishAllPages(BaseTradeActivity.this);
                    } else {
                        // The parsed info is stored globally before any code check, so
                        // reportResult and other pages see it even when the code is not a success.
                        CashierManager.cashDeskInfo = AggregatePayParser.parseAggregateResponse(responseObj);
                        reportTradeCreate(true, CashierManager.cashDeskInfo.code);
                        applyNavigationBarColor();
                        // CD0000 adds the fragment; CD0001 sends result 108 and any other code
                        // sends 105. Each non-success path closes all pages.
                        if ("CD0000".equals(CashierManager.cashDeskInfo.code)) {
                            // The create duration is reported with status "1" only on this path
                            // and "0" on every other.
                            reportCreateDuration("1");
                            Fragment currentFragment = getCurrentFragment();
                            if (currentFragment != null) {
                                if (!CashierManager.getInstance().isCancelled()) {
                                    CashierManager.getInstance().setResultCode(110).notifyPayCallback();
                                }
                                if (context == null) {
                                    return;
                                }
                                addFragment(currentFragment, false);
                            } else {
                                CashierManager.getInstance().setResultCode(105).notifyPayCallback();
                                PayUtils.finishAllPages(BaseTradeActivity.this);
                            }
                        } else {
                            reportCreateDuration("0");
                            if ("CD0001".equals(CashierManager.cashDeskInfo.code)) {
                                CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                            } else {
                                CashierManager.getInstance().setResultCode(105).notifyPayCallback();
                            }
                            PayUtils.finishAllPages(BaseTradeActivity.this);
                        }
                    }
                } else {
                    reportCreateDuration("0");
                    reportTradeCreate(false, null);
                    CashierManager.getInstance().setResultCode(105).notifyPayCallback();
                    PayUtils.finishAllPages(BaseTradeActivity.this);
                }
            }
        });
    }

    @Override
    public boolean shouldForcePortrait() {
        return false;
    }

    /**
     * The fragment to add after a successful create or when already loading. Returning null ends
     * the flow with 105.
     */
    public abstract Fragment getCurrentFragment();

    class TradeFinishReceiver extends BroadcastReceiver {

        private TradeFinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored while the activity is already finishing.
            if (BaseTradeActivity.this.isFinishing()) {
                return;
            }
            if (PayConstants.ACTION_FINISH_ALL_SINGLE_FRAGMENT_ACTIVITY.equals(intent.getAction())) {
                onFinishRequested();
            }
        }
    }

    /**
     * Called for the finish-all broadcast; the subclass decides how to close.
     */
    public abstract void onFinishRequested();

    /**
     * Called after an add or show is committed, which may be before the fragment is attached.
     */
    public abstract void onFragmentAdded(Fragment fragment);

    @Override
    protected void onStart() {
        super.onStart();
        // Starts orientation tracking only for mode 2; for 0, 1, -1 and 3, onCreate leaves
        // orientationHelper null.
        if (CashierManager.getInstance().getScreenOrientation() == 2 && orientationHelper != null) {
            orientationHelper.start(this);
        }
    }


    private void applyNavigationBarColor() {
        // setNavigationBarColor needs API 21 (Lollipop), so older versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.defaultStyle == null) {
            return;
        }
        Window window = getWindow();
        // whiteBg 2 makes the navigation bar transparent; 0, 1 and any other value leave the
        // window's color as it is.
        switch (CashierManager.cashDeskInfo.defaultStyle.whiteBg) {
            case 0:
            case 1:
                break;
            case 2:
                window.setNavigationBarColor(Color.TRANSPARENT);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the orientations OrientationManager applies; this is wired up only for the fallback
     * orientation values.
     */
    public abstract void onOrientationChanged(int orientation);


    /**
     * Reports the time from createStartTime to now under wallet_cashier_create_time with the given
     * status, then resets the start to -1.
     */
    private void reportCreateDuration(String status) {
        PayUtils.reportEvent(this, createStartTime, System.currentTimeMillis(), status, "wallet_cashier_create_time");
        createStartTime = -1;
    }
}
