/*
 * Runs a card-binding pay page built from fragments inside the shared single-fragment layout.
 * onCreate requests the configured orientation, binds the root and loading views, lets the
 * subclass build its views, registers three local broadcast receivers (unless
 * shouldRegisterReceivers returns false), and then adds the subclass's first fragment. Each
 * fragment operation runs in its own transaction, and add and show record the fragment as
 * currentFragment. Two broadcasts close the page with no transition, and the third calls
 * onUntiedBankCardBound. finish always ends in onFinish, which picks its animation from
 * setExitAll. showDialog keeps its PayDialog in a shared field, and submitBindCard reports a
 * bind_card request to the cashier callback.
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
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.ttcjpaysdk.view.TTCJPayLoadingView;
import com.android.ttcjpaysdk.web.H5Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the first fragment, the views, the reaction to the untied-card broadcast and
 * onChanged. onCreate calls setupViews after rootLayout and loadingView are bound but before
 * createFirstFragment. A subclass can therefore style the root, for example with
 * setRootBackgroundColor, before any fragment is added.
 */
public abstract class BindCardActivity extends PayBaseActivity implements OnChangedListener {

    /**
     * Public so senders can broadcast the same string that UntiedBankCardReceiver matches. The
     * other two action strings are written out where they are registered and again where they are
     * checked, so both copies must change together.
     */
    public static final String UNTIED_BANK_CARD_ACTION = "com.android.ttcjpaysdk.untied.bank.card.action";
    protected Context mContext;
    protected FragmentTransaction fragmentTransaction;
    protected RelativeLayout rootLayout;
    /**
     * Holds the dialog made by the latest showDialog call. Each call replaces it without
     * dismissing the previous one, and onDestroy dismisses only the dialog held here.
     */
    public PayDialog dialog;
    private TTCJPayLoadingView loadingView;
    /**
     * All three receivers are created with the activity, so they are non-null even when
     * shouldRegisterReceivers returns false and nothing is registered.
     */
    private FinishAllReceiver finishAllReceiver = new FinishAllReceiver();
    private BindCardFinishReceiver bindCardFinishReceiver = new BindCardFinishReceiver();
    private UntiedBankCardReceiver untiedBankCardReceiver = new UntiedBankCardReceiver();
    /**
     * Only addFragment and showFragment set this. hideFragment and removeFragment leave it
     * unchanged, so it can still name a fragment that is hidden or removed. It is null until the
     * first add or show.
     */
    private Fragment currentFragment = null;
    /**
     * onFinish reads this to choose the close animation; it stays false until setExitAll(true) is
     * called.
     */
    private boolean exitAll = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        UiHelper.initActivity(this);
        mContext = this;
        // Keeps the soft keyboard closed when the page opens, whichever view takes focus first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.tt_cj_pay_activity_single_fragment_layout);
        rootLayout = (RelativeLayout)findViewById(R.id.tt_cj_pay_single_fragment_activity_root_view);
        loadingView = (TTCJPayLoadingView)findViewById(R.id.tt_cj_pay_activity_loading_view);
        setupViews();

        // When shouldRegisterReceivers returns false, all three registrations are skipped, so
        // neither finish broadcast nor the untied-card broadcast reaches this page.
        if (shouldRegisterReceivers()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    finishAllReceiver,
                    new IntentFilter("com.android.ttcjpaysdk.ttcjpaybase.finish.all.single.fragment..activity.action"));
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    untiedBankCardReceiver,
                    new IntentFilter(UNTIED_BANK_CARD_ACTION));
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    bindCardFinishReceiver,
                    new IntentFilter("com.android.ttcjpaysdk.bind.card.all.page.finish.action"));
        }

        execute();
    }

    public boolean shouldRegisterReceivers() {
        return true;
    }

    /**
     * Called by execute during onCreate and again on each accepted back press. A null result means
     * no fragment is added, the loading view stays as laid out, and back never finishes the page.
     */
    abstract public BaseIntentFragment createFirstFragment();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver fields are never null, so these checks always pass and each receiver is
        // unregistered here.
        if (finishAllReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishAllReceiver);
        }
        if (untiedBankCardReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(untiedBankCardReceiver);
        }
        if (bindCardFinishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bindCardFinishReceiver);
        }
        // Dismissing the held dialog keeps it from outliving the destroyed activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // super.finish runs first and onFinish second, so every close path, including back press
        // and both finish receivers, picks its animation after finishing has begun.
        super.finish();
        onFinish();
    }

    @SuppressLint("ResourceType")
    public void hideFragment(Fragment fragment, boolean isImmediiately) {
        if (null != fragment && null != this.mContext) {
            fragmentTransaction = this.getFragmentManager().beginTransaction();
            if (isImmediiately) {
                PayUtils.setFragmentShowAnimation(fragmentTransaction);
            }

            fragmentTransaction.hide(fragment);

            // commitAllowingStateLoss commits even after the activity has saved its state, instead
            // of throwing. The change can then be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @SuppressLint("ResourceType")
    public void showFragment(Fragment fragment, boolean isImmediiately) {
        if (null != fragment && null != this.mContext) {
            fragmentTransaction = this.getFragmentManager().beginTransaction();
            if (isImmediiately) {
                PayUtils.setFragmentShowAnimation(fragmentTransaction);
            }

            fragmentTransaction.show(fragment);

            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    @SuppressLint("ResourceType")
    public void addFragment(Fragment fragment, boolean isImmediiately) {
        if (null != fragment && null != this.mContext) {
            fragmentTransaction = this.getFragmentManager().beginTransaction();
            if (isImmediiately) {
                PayUtils.setFragmentAddAnimation(fragmentTransaction);
            }
            fragmentTransaction.add(
                    R.id.tt_cj_pay_single_fragment_container,
                    fragment);
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    @SuppressLint("ResourceType")
    public void removeFragment(Fragment fragment, boolean isImmediiately) {
        if (null != fragment && null != this.mContext) {
            fragmentTransaction = this.getFragmentManager().beginTransaction();
            if (isImmediiately) {
                PayUtils.setFragmentAddAnimation(fragmentTransaction);
            }
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    abstract public void onUntiedBankCardBound();

    abstract public void setupViews();

    /**
     * color must be a string Color.parseColor accepts, such as "#ffffff" or "#80000000"; anything
     * else makes it throw IllegalArgumentException. The call does nothing before onCreate binds
     * rootLayout.
     */
    public void setRootBackgroundColor(String color) {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(Color.parseColor(color));
        }
    }

    private void execute() {
        BaseIntentFragment curFragment = createFirstFragment();
        if (curFragment != null) {
            // The loading view is hidden only when a first fragment exists; that fragment is then
            // added without animation.
            hideLoading();
            addFragment(curFragment, false);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    private boolean isFragmentBusy(Fragment fragment) {
        // Busy only when the fragment is a BaseIntentFragment whose isBusy returns true. Null and
        // other types count as idle.
        if (fragment instanceof BaseIntentFragment && ((BaseIntentFragment)fragment).isBusy()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (UiHelper.isClickValid()) {
            // Back checks a new fragment from createFirstFragment, not currentFragment, so busy is
            // detected only if that fresh fragment reports isBusy true. Presses that
            // UiHelper.isClickValid rejects are dropped.
            BaseIntentFragment firstFragment = createFirstFragment();
            if (firstFragment != null && !isFragmentBusy(firstFragment)) {
                finish();
            }
        }
    }

    /**
     * Runs after super.finish. setExitAll(true) selects the fade animation; otherwise the add
     * animation is used.
     */
    public void onFinish() {
        if (exitAll) {
            PayUtils.setActivityFadeAnimation(this);
        } else {
            PayUtils.setActivityAddAnimation(this);
        }
    }

    private void setOrientation() {
        // getScreenOrientation selects the orientation: 0 is portrait, 1 is landscape, -1 is reverse
        // landscape, and any other value is BEHIND.
        if (CashierManager.getInstance().getScreenOrientation() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (CashierManager.getInstance().getScreenOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (CashierManager.getInstance().getScreenOrientation() == - 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (CashierManager.getInstance().getScreenOrientation() == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
    }

    /**
     * Builds and shows the shared dialog from a TraceInfo; a null info shows nothing.
     * leftButtonDesc, rightButtonDesc and buttonDesc fill the order amount, order title and
     * merchant name slots. The three click listeners come from leftButtonAction, rightButtonAction
     * and action through UiHelper.
     */
    public void showDialog(final TraceInfo info) {

        if (info == null) {
            return;
        }

        String orderAmount = info.leftButtonDesc;
        String orderTitle = info.rightButtonDesc;
        String merchantName = info.buttonDesc;
        String style = info.buttonType;

        boolean addOrder = true;
        boolean addMerchant = true;

        // style "2" hides the merchant line, every other style hides the order lines
        char c = 65535;
        // c starts at 65535 to mean no match. The cases 50 and 51 are the hash codes of "2" and
        // "3", and equals confirms each match. Example: buttonType "3" hashes to 51, equals holds,
        // and c becomes 1. That value falls to default, so addOrder becomes false and amount and
        // title are cleared. For "2", c becomes 0 and only the merchant name is cleared.
        switch (style.hashCode()) {
            case 50:
                if (style.equals("2")) {
                    c = 0;
                    break;
                }
                break;
            case 51:
                if (style.equals("3")) {
                    c = 1;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                addMerchant = false;
                break;
            default:
                addOrder = false;
                break;
        }

        // Cleared parts are passed on as empty strings, not null.
        if (!addOrder) {
            orderTitle = "";
            orderAmount = "";
        }

        if (!addMerchant) {
            merchantName = "";
        }

        // UiHelper's listeners call this to close the dialog. It reads the field when it runs, so
        // it closes whichever dialog the field holds at that moment.
        UiHelper.UiHelperCallback callback = new UiHelper.UiHelperCallback() {

            @Override
            public void dismissDialog() {

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        // The new dialog is stored in the field before show is called, which the callback and
        // onDestroy rely on. All three button colors are tt_cj_pay_color_new_blue.
        dialog = PayUtils.showCommonDialog(
                this,
                info.pageDesc,
                "",
                orderAmount,
                orderTitle,
                merchantName,
                UiHelper.createClickListener(info.leftButtonAction, dialog, this, info.findPwdUrl, CashierManager.getInstance().getAppId(), CashierManager.getInstance().getMerchantId(), callback),
                UiHelper.createClickListener(info.rightButtonAction, dialog, this, info.findPwdUrl, CashierManager.getInstance().getAppId(), CashierManager.getInstance().getMerchantId(), callback),
                UiHelper.createClickListener(info.action, dialog, this, info.findPwdUrl, CashierManager.getInstance().getAppId(), CashierManager.getInstance().getMerchantId(), callback),
                0,
                0,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                false,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                false,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                false,
                R.style.TT_CJ_Pay_Dialog_With_Layer);
        dialog.show();
    }

    /**
     * Same fields as showDialog(TraceInfo), but the caller supplies the first two listeners. The
     * third button only dismisses, and the buttons use color_blue.
     */
    public void showDialog(
            final TraceInfo info,
            View.OnClickListener colseListener,
            View.OnClickListener bottomeClickLintener) {

        if (info == null) {
            return;
        }

        String orderAmount = info.leftButtonDesc;
        String orderTitle = info.rightButtonDesc;
        String merchantName = info.buttonDesc;
        String style = info.buttonType;

        boolean addOrder = true;
        boolean addMerchant = true;

        // style "2" hides the merchant line, every other style hides the order lines
        char c = 65535;
        switch (style.hashCode()) {
            case 50:
                if (style.equals("2")) {
                    c = 0;
                    break;
                }
                break;
            case 51:
                if (style.equals("3")) {
                    c = 1;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                addMerchant = false;
                break;
            default:
                addOrder = false;
                break;
        }

        if (!addOrder) {
            orderTitle = "";
            orderAmount = "";
        }

        if (!addMerchant) {
            merchantName = "";
        }

        dialog = PayUtils.showCommonDialog(
                this,
                info.pageDesc,
                "",
                orderAmount,
                orderTitle,
                merchantName,
                colseListener,
                bottomeClickLintener,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the field at click time, so it closes the dialog stored there,
                        // normally the one this call built.
                        dialog.dismiss();
                    }
                },
                0,
                0,
                getResources().getColor(R.color.tt_cj_pay_color_blue),
                false,
                getResources().getColor(R.color.tt_cj_pay_color_blue),
                false,
                getResources().getColor(R.color.tt_cj_pay_color_blue),
                false,
                R.style.TT_CJ_Pay_Dialog_With_Layer);
        dialog.show();
    }

    /**
     * Opens the FAQ page in H5Activity, dropping invalid clicks. The URL is the cashier base URL,
     * then the walletFaq path, then merchant_id and app_id concatenated as they are. The page
     * title comes from tt_cj_pay_common_problem.
     */
    public void openFaq() {
        if (!UiHelper.isClickValid()) {
            return;
        }
        startActivity(H5Activity.createIntent(
                this,
                CashierManager.getInstance().getBaseUrl()
                        + "/usercenter/help/walletFaq?merchant_id="
                        + CashierManager.getInstance().getMerchantId()
                        + "&app_id="
                        + CashierManager.getInstance().getAppId(),
                getResources().getString(R.string.tt_cj_pay_common_problem),
                true,
                "0",
                "#ffffff"));
        PayUtils.setActivityAddAnimation(this);
    }

    class BindCardFinishReceiver extends BroadcastReceiver {
        private BindCardFinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Skipping when the page is already finishing keeps a repeated broadcast from
            // finishing it twice.
            if (isFinishing()) {
                return;
            }

            if ("com.android.ttcjpaysdk.bind.card.all.page.finish.action".equals(intent.getAction())) {

                finish();
                // overridePendingTransition(0, 0) after finish removes the exit animation. It runs
                // after onFinish, so this is the last animation choice made.
                overridePendingTransition(0, 0);
            }
        }
    }

    class UntiedBankCardReceiver extends BroadcastReceiver {
        private UntiedBankCardReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the two finish receivers, this one does not check isFinishing before calling
            // onUntiedBankCardBound.
            if (UNTIED_BANK_CARD_ACTION.equals(intent.getAction())) {
                onUntiedBankCardBound();
            }
        }
    }

    class FinishAllReceiver extends BroadcastReceiver {
        private FinishAllReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Uses the same guard as BindCardFinishReceiver; the two receivers differ only in the
            // action they accept.
            if (isFinishing()) {
                return;
            }

            if ("com.android.ttcjpaysdk.ttcjpaybase.finish.all.single.fragment..activity.action"
                    .equals(intent.getAction())) {

                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Reports a bind_card request to the cashier callback with result code 114. Nothing is sent
     * when CashierManager is missing or its merchant id or app id is empty. extraData, when given,
     * is nested under user_info.
     */
    public void submitBindCard(JSONObject extraData) {
        if (CashierManager.getInstance() == null) {
            return;
        }
        if (TextUtils.isEmpty(CashierManager.getInstance().getMerchantId())
                || TextUtils.isEmpty(CashierManager.getInstance().getAppId())) {
            return;
        }

        Map<String, String> callbackInfo = new HashMap<String, String>();
        callbackInfo.put("method", "bind_card");
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("merchant_id", CashierManager.getInstance().getMerchantId());
            dataObj.put("app_id", CashierManager.getInstance().getAppId());
            if (extraData != null) {
                dataObj.put("user_info", extraData);
            }
            // data is stored as JSON text, for example {"merchant_id":"m1","app_id":"a1"}. If any
            // put throws, data is left out and the callback still fires with only method.
            callbackInfo.put("data", dataObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // setResultCode and setCallbackInfo return the manager, so notifyPayCallback at the end of
        // the chain carries both values.
        CashierManager.getInstance()
                .setResultCode(114)
                .setCallbackInfo(callbackInfo)
                .notifyPayCallback();
    }

    @Override
    abstract public void onChanged(boolean visible);

    /**
     * Must be called before finish for onFinish to see the new value.
     */
    public void setExitAll(boolean isFinishAll) {
        this.exitAll = isFinishAll;
    }

    @Override
    public boolean shouldForcePortrait() {
        return false;
    }
}
