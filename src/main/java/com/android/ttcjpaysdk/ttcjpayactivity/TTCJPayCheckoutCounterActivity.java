/*
 * Runs a cashier flow as a set of pages held in six fields, with selectedIndex saying which one is
 * current. Moves between pages go through setStatusWithFlag, which removes the page being left,
 * sets the index, hides the rest and then shows the target, building it through createPage on its
 * first visit. Back presses, bus events, local broadcasts, new intents and calls from the pages
 * through PaymentView all feed that path. The build*Method methods turn channel data from
 * CashierManager.cashDeskInfo into PaymentMethodInfo rows whose checked state follows payType.
 * Closing with a result goes through dismissCounter, which sets a cancel result when none is set
 * and finishes the activity 300 ms later.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;
import com.android.ttcjpaysdk.web.H5Activity;
import g.channel.union.ActiveInfo;
import g.channel.union.BaseIntentFragment;
import g.channel.union.BaseTradeActivity;
import g.channel.union.CardInfo;
import g.channel.union.CashierManager;
import g.channel.union.Event;
import g.channel.union.DiscountFragment;
import g.channel.union.EventBus2;
import g.channel.union.EventSubscriber;
import g.channel.union.FragmentTypeEvent;
import g.channel.union.PayChannelInfo;
import g.channel.union.PayDialog;
import g.channel.union.PayUtils;
import g.channel.union.PaymentConfirmFragment;
import g.channel.union.PaymentMethodFragment;
import g.channel.union.PaymentMethodInfo;
import g.channel.union.PaymentPasswordFragment;
import g.channel.union.PaymentView;
import g.channel.union.QuickPayFragment;
import g.channel.union.R;
import g.channel.union.SmsVerificationFragment;
import g.channel.union.TradeEvent;
import g.channel.union.TraceInfo;
import g.channel.union.UiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout counter. It holds the cashier's pages by index (0 confirm, 1 pay methods, 2 password, 3 result,
 * 4 SMS code), switches between them as the pages ask through PaymentView, and listens for local
 * broadcasts from its pages.
 */
public class TTCJPayCheckoutCounterActivity extends BaseTradeActivity implements EventSubscriber, PaymentView {
    /**
     * Page fields for indices 0 to 5, in order. A null field means that page is not built.
     * showCurrentPage and countPresenters test for null, and removePage and backToFirstPage set
     * fields back to null.
     */
    private PaymentConfirmFragment cashierFragment;
    private PaymentMethodFragment balanceFragment;
    private PaymentPasswordFragment passwordFragment;
    private QuickPayFragment quickPayFragment;
    private SmsVerificationFragment smsFragment;
    private DiscountFragment discountFragment;
    /**
     * Written only by onFragmentAdded. Back handling, finishFlow and the exit dialog read it
     * through getCurrentFragment2, so it stays null until the first page is reported as added.
     */
    private Fragment currentFragment = null;
    /**
     * Both receivers are created with the activity, so onDestroy can unregister the same instances
     * that onCreate registered.
     */
    private PwdChangeReceiver pwdChangeReceiver = new PwdChangeReceiver();
    private CardNoUpdateReceiver cardNoUpdateReceiver = new CardNoUpdateReceiver();

    /**
     * Volatile so that a write on one thread is seen by reads on other threads.
     */
    private volatile boolean isLoading;
    private volatile boolean isFinished;
    /**
     * hasBalance is written by setVisible and read by isVerified. hasAddCard is written by
     * setEnabled and read by isBound. The PaymentView names do not match the field names.
     */
    private volatile boolean hasBalance = false;
    private volatile boolean hasQuickPay = false;
    private volatile boolean hasAddCard = false;
    /**
     * Set by setSelected and returned by isPaying.
     */
    private volatile boolean inForeground;

    /**
     * Set by handleServiceResult, getCurrentFragment and setSelectedMethod. The build*Method
     * methods compare it with their own type to decide whether a row starts checked.
     */
    private String payType;
    private String appName = "";
    private String bizToken = "";
    /**
     * Handed to the pay-method page only when createPage builds it. setPayMethodType changes this
     * field but not a page that is already built.
     */
    private String payMethodType = "allPayment";
    private String extraInfo = "";
    private String mobile = "";
    private String merchantId;
    private String appId;
    /**
     * Index of the current page. createPage and showCurrentPage read it, so setStatusWithFlag and
     * getCurrentFragment set it before calling them.
     */
    private int selectedIndex = 0;
    private PaymentMethodInfo selectedMethod;
    private boolean showClose;
    private boolean agreementChecked;
    private boolean agreementReset;
    private String password;
    private String nickname;
    /**
     * Created on the first non-empty id. indexOfCard and getCardIdCount treat null as an empty
     * list.
     */
    private ArrayList<String> cardIds;
    /**
     * payDialog is replaced on every showBackendDialog call. exitDialog is built once and shown
     * again on later calls.
     */
    private PayDialog payDialog;
    private PayDialog exitDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The receivers listen only through LocalBroadcastManager, so they receive broadcasts sent
        // inside this app process and no others.
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(pwdChangeReceiver, new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.pwd.change.action"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cardNoUpdateReceiver, new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.front.cashier.card.no.update.action"));
        // After this call, onEvent2 receives the event classes returned by getSubscribedEvents
        // until onDestroy unregisters.
        EventBus2.INSTANCE.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unregister matches a register in onCreate. Skipping one would leave the manager
        // holding a receiver that reaches into this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pwdChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cardNoUpdateReceiver);
        // Closes any open dialog, so none outlives the activity.
        if (payDialog != null) {
            payDialog.dismiss();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        // Unregistering stops bus events from reaching this activity after it is destroyed.
        EventBus2.INSTANCE.unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The result arrives as a nested Bundle under "param_checkout_counter". An intent without
        // it, or with a null bundle, is ignored.
        if (intent == null || !intent.hasExtra("param_checkout_counter")) {
            return;
        }
        Bundle extras = intent.getBundleExtra("param_checkout_counter");
        if (extras == null) {
            return;
        }
        handleServiceResult(extras);
    }

    private void handleServiceResult(Bundle bundle) {
        String service = bundle.getString("service");
        String code = bundle.getString("code");
        // Only service "12" with a non-empty code is acted on: "0" shows the result page, "1"
        // and "3" go back to the first page.
        if ("12".equals(service) && !TextUtils.isEmpty(code)) {
            // Example: service "12" with code "0" sets the pay type to quickpay and moves to page
            // 3. Code "1" or "3" returns to page 0. Any other code, or any other service, changes
            // nothing.
            switch (code) {
                case "0":
                    setPayType("quickpay");
                    // fromPage -1 matches no case in removePage, so nothing is removed. If page 3
                    // is already current, setStatusWithFlag returns without doing anything.
                    setStatusWithFlag(-1, 3, true, true);
                    break;
                case "1":
                case "3":
                    // setStatus(1, 0, …) removes the pay-method page by its index, whatever page
                    // is current at the time.
                    backToFirstPage(1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a single page the page index is not consulted. The only choice is to stay or
        // dismiss the counter.
        if (countPresenters() == 1) {
            // isFragmentReady returns true while a page is busy. A busy page keeps the counter
            // open, and any other page closes it.
            Fragment fragment = getCurrentFragment2();
            if (!isFragmentReady(fragment)) {
                dismissCounter(fragment);
            }
            return;
        }
        // Indices outside 0 to 7 fall through with no action. super.onBackPressed is never called,
        // so back never finishes the activity by itself.
        switch (selectedIndex) {
            case 0:
            case 3: {
                Fragment fragment = getCurrentFragment2();
                if (isFragmentReady(fragment)) {
                    return;
                }
                dismissCounter(fragment);
                break;
            }
            // Back from the pay-method list always returns to the first page and drops the other
            // pages built in the meantime.
            case 1:
                backToFirstPage(1);
                break;
            case 2: {
                Fragment fragment = getCurrentFragment2();
                if (isFragmentReady(fragment)) {
                    return;
                }
                if (isFinished()) {
                    dismissCounter(fragment);
                } else {
                    backToFirstPage(2);
                }
                break;
            }
            // From the SMS page, back goes to the password page (2). Because setStatus removes
            // page 4, a later visit to the SMS page builds a new one.
            case 4: {
                Fragment fragment = getCurrentFragment2();
                if (isFragmentReady(fragment)) {
                    return;
                }
                if (isFinished()) {
                    dismissCounter(fragment);
                } else {
                    setStatus(4, 2, true);
                }
                break;
            }
            // The discount page returns to page 0. The last flag true means the confirm page is
            // hidden along with the others before it is shown again.
            case 5:
                setStatusWithFlag(5, 0, true, true);
                break;
            // removePage has no case for 6 or 7, so nothing is removed here. showCurrentPage then
            // shows or builds the password page.
            case 6:
            case 7:
                if (isFragmentReady(getCurrentFragment2())) {
                    return;
                }
                setStatus(selectedIndex, 2, true);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the counter 300 ms later and sends the result set last; a counter closed before
     * paying sends 104 (cancel).
     */
    private void dismissCounter(final Fragment fragment) {
        if (this.cashierFragment != null) {
            this.cashierFragment.stopTimer(true);
        }
        // The current page must be a BaseIntentFragment, or the cast throws ClassCastException. A
        // null page skips both the visibility call and the report.
        if (fragment != null) {
            ((BaseIntentFragment) fragment).onVisibilityChanged(true, false);
            reportResult("#4D000000", -1, getPayType(), 0);
        }
        // With no result but the page-shown codes (110, 111) the flow ends as cancelled.
        if (CashierManager.getInstance().getResult() == null || CashierManager.getInstance().getResult().getCode() == 110
                || CashierManager.getInstance().getResult().getCode() == 111) {
            // Example: a stored result with code 110 becomes 104 here. A result already set to
            // another code, such as 104 from the exit dialog, is kept.
            CashierManager.getInstance().setResultCode(104).setCallbackInfo(PayUtils.getCallbackParams(this));
        }
        // The isFinishing check makes sure the pay callback fires at most once if this runs
        // twice.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable runs on the main looper, so finish and the pay callback run
                // on the UI thread.
                if (!TTCJPayCheckoutCounterActivity.this.isFinishing()) {
                    TTCJPayCheckoutCounterActivity.this.finish();
                    CashierManager.getInstance().notifyPayCallback();
                }
            }
        }, 300L);
    }

    /**
     * True only for a page that reports a request in progress; back is ignored then.
     */
    private boolean isFragmentReady(Fragment fragment) {
        // Each busy flag is asked of the page itself. A page type not listed here is never treated
        // as busy.
        if (fragment instanceof PaymentConfirmFragment) {
            return ((PaymentConfirmFragment) fragment).isLoading();
        }
        if (fragment instanceof PaymentPasswordFragment) {
            return ((PaymentPasswordFragment) fragment).isBusy();
        }
        if (fragment instanceof SmsVerificationFragment) {
            return ((SmsVerificationFragment) fragment).isLoading();
        }
        // Any other page, including null and the pay-method, result and discount pages, returns
        // false, so back is acted on.
        return false;
    }

    /**
     * Maps selectedIndex to a new page and stores it in the matching field, so each call replaces
     * the earlier instance. An index without a page returns null.
     */
    private BaseIntentFragment createPage() {
        switch (selectedIndex) {
            case 0:
                // The confirm page passes 300 as the last argument of its report, while every
                // other page passes 0.
                reportResult("#4D000000", 0, getPayType(), 300);
                cashierFragment = new PaymentConfirmFragment();
                return cashierFragment;
            case 1:
                reportResult("#4D000000", 1, getPayType(), 0);
                balanceFragment = new PaymentMethodFragment();
                // The list page gets payMethodType only at this moment of creation.
                balanceFragment.setPayType(payMethodType);
                return balanceFragment;
            case 2:
                reportResult("#4D000000", 2, getPayType(), 0);
                passwordFragment = new PaymentPasswordFragment();
                return passwordFragment;
            case 3:
                reportResult("#4D000000", 3, getPayType(), 0);
                quickPayFragment = new QuickPayFragment();
                return quickPayFragment;
            case 4:
                reportResult("#4D000000", 4, getPayType(), 0);
                smsFragment = new SmsVerificationFragment();
                return smsFragment;
            case 5:
                reportResult("#4D000000", 5, getPayType(), 0);
                discountFragment = new DiscountFragment();
                return discountFragment;
            // For indices outside 0 to 5 no page is built. showCurrentPage returns before reaching
            // here for those indices, but getCurrentFragment calls this directly.
            default:
                return null;
        }
    }

    /**
     * Each index owns one page. The first visit builds it through createPage, later visits show
     * the one already built.
     */
    private void showCurrentPage(boolean withAnimation) {
        // The switch picks the field for the current index. A null field means the page must be
        // built and added instead of shown again.
        Fragment page;
        switch (selectedIndex) {
            case 0:
                page = cashierFragment;
                break;
            case 1:
                page = balanceFragment;
                break;
            case 2:
                page = passwordFragment;
                break;
            case 3:
                page = quickPayFragment;
                break;
            case 4:
                page = smsFragment;
                break;
            case 5:
                page = discountFragment;
                break;
            default:
                return;
        }
        if (page == null) {
            // createPage already made its own report, so this branch adds no second one.
            addFragment(createPage(), withAnimation);
            return;
        }
        // Reporting here as well gives one report per showing, whether the page was just built or
        // reused.
        reportResult("#4D000000", selectedIndex, getPayType(), 0);
        showFragment(page, withAnimation);
    }

    // The confirm page is only hidden when includeConfirm is set.
    private void hideAllFragments(boolean animation, boolean includeConfirm) {
        if (cashierFragment != null && includeConfirm) {
            hideFragment(cashierFragment, animation);
        }
        // This also hides the page about to be shown. setStatusWithFlag calls showCurrentPage
        // afterwards, and that order is what brings the target back into view.
        for (Fragment fragment : new Fragment[]{balanceFragment, passwordFragment, quickPayFragment, smsFragment, discountFragment}) {
            if (fragment != null) {
                hideFragment(fragment, animation);
            }
        }
    }

    /**
     * Counts the pages built so far.
     */
    public int countPresenters() {
        // The result ranges from 0 to 6. onBackPressed treats exactly 1 as the case where only one
        // page has been built.
        int c = 0;
        for (Fragment fragment : new Fragment[]{cashierFragment, balanceFragment, passwordFragment, quickPayFragment, smsFragment, discountFragment}) {
            if (fragment != null) {
                ++c;
            }
        }
        return c;
    }

    @Override
    public Fragment getCurrentFragment() {
        // The default pay type of the answer is the selected one. With the confirm page closed the
        // counter opens on that method's page, otherwise on its first page.
        if (CashierManager.cashDeskInfo != null) {
            // Example: with the confirm page closed and a default channel of "wx" whose status is
            // "1", the index becomes 2 and the first page built is the password page. With
            // cashDeskInfo null, the index keeps its current value, which starts at 0.
            setPayType(CashierManager.cashDeskInfo.payChannels.defaultPayChannel);
            if (CashierManager.getInstance().isClosed()) {
                handlePaymentType(getPayType());
            } else {
                selectedIndex = 0;
            }
        }
        // The index must already be set, because createPage decides the page from it.
        return createPage();
    }

    /**
     * Selects the method of payType; an enabled ("1") method goes to the password page (2), any
     * other stays on the first page (0). An empty or unknown type does nothing.
     */
    private void handlePaymentType(String payType) {
        // The channel info is read before the empty check, so cashDeskInfo must be non-null.
        // getCurrentFragment checks this before calling.
        PayChannelInfo info = CashierManager.cashDeskInfo.payChannels;
        if (TextUtils.isEmpty(payType)) {
            return;
        }
        switch (payType) {
            case "alipay":
                setSelectedMethod(buildAlipayMethod(info, true));
                selectedIndex = "1".equals(info.aliPay.status) ? 2 : 0;
                return;
            case "wx":
                setSelectedMethod(buildWxMethod(info, true));
                selectedIndex = "1".equals(info.wxPay.status) ? 2 : 0;
                return;
            case "balance":
                setSelectedMethod(buildBalanceMethod(info, true, false));
                selectedIndex = "1".equals(info.balance.status) ? 2 : 0;
                return;
            case "quickpay":
                // An empty card list leaves the index unchanged.
                if (info.quickPay.cards.size() > 0) {
                    // Only the first card in the list is used as the default choice.
                    CardInfo card = info.quickPay.cards.get(0);
                    setSelectedMethod(buildQuickPayMethod(info, card, true, false, -1));
                    selectedIndex = "1".equals(card.status) ? 2 : 0;
                }
                return;
            default:
                return;
        }
    }

    public Fragment getCurrentFragment2() {
        // Returns the page last passed to onFragmentAdded, or null before any page has been added.
        return currentFragment;
    }

    @Override
    public void onFinishRequested() {
        // Finishes at once. It does not set the cancel result or fire the delayed pay callback the
        // way dismissCounter does.
        finish();
    }

    @Override
    public void onFragmentAdded(Fragment fragment) {
        this.currentFragment = fragment;
    }

    @Override
    public void onOrientationChanged(int orientation) {
    }

    @Override
    public void onEvent2(Event event) {
        // A FragmentTypeEvent opens the method list. A TradeEvent carries a full move, including
        // its own hideConfirm flag. Any other event type is ignored.
        if (event instanceof FragmentTypeEvent) {
            showMethodList(((FragmentTypeEvent) event).getFragmentType());
        } else if (event instanceof TradeEvent) {
            TradeEvent e = (TradeEvent) event;
            setStatusWithFlag(e.getFromPage(), e.getToPage(), e.getWithAnimation(), e.getHideConfirm());
        }
    }

    @Override
    public Class<Event>[] getSubscribedEvents() {
        // The raw Class array is an unchecked conversion. Its entries must match the instanceof
        // checks in onEvent2, or events would be delivered but ignored.
        return new Class[]{FragmentTypeEvent.class, TradeEvent.class};
    }

    @Override
    public void setStatus(int fromPage, int toPage, boolean withAnimation) {
        // hideConfirm is false only when the desk info exists and showStyle is 1. In that case
        // hideAllFragments leaves the confirm page visible under the others.
        boolean hideConfirm = CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.cashierInfo.showStyle != 1;
        setStatusWithFlag(fromPage, toPage, withAnimation, hideConfirm);
    }

    @Override
    public void setStatusWithFlag(int fromPage, int toPage, boolean withAnimation, boolean hideConfirm) {
        // Removal goes by fromPage, not by the current index. For example, setStatus(4, 2, true)
        // removes the SMS page even if another page is current. Moving to the page already current
        // does nothing, not even a removal.
        if (selectedIndex == toPage) {
            return;
        }
        // The page left is removed, the index set, the others hidden and the new one shown.
        removePage(fromPage, withAnimation);
        setSelectedIndex(toPage);
        hideAllFragments(withAnimation, hideConfirm);
        showCurrentPage(withAnimation);
    }

    @Override
    public void removePage(int page, boolean withAnimation) {
        // The field is cleared after removal, so a later request builds a new page. Any other
        // code does nothing.
        switch (page) {
            case 0:
                // Removing a page clears its field, so its next visit builds a new instance and
                // makes a fresh report.
                removeFragment(cashierFragment, withAnimation);
                cashierFragment = null;
                break;
            case 1:
                removeFragment(balanceFragment, withAnimation);
                balanceFragment = null;
                break;
            case 2:
                removeFragment(passwordFragment, withAnimation);
                passwordFragment = null;
                break;
            case 3:
                removeFragment(quickPayFragment, withAnimation);
                quickPayFragment = null;
                break;
            case 4:
                removeFragment(smsFragment, withAnimation);
                smsFragment = null;
                break;
            case 5:
                removeFragment(discountFragment, withAnimation);
                discountFragment = null;
                break;
            default:
                break;
        }
    }

    public void setSelectedIndex(int index) {
        // Only the index changes. Nothing is shown until showCurrentPage runs.
        selectedIndex = index;
    }

    /**
     * Goes back to the first page from fromPage: the page is shown, then the other pages are
     * dropped.
     */
    @Override
    public void backToFirstPage(final int fromPage) {
        setStatus(fromPage, 0, true);
        // These fields are cleared after setStatus has already hidden the pages. cashierFragment
        // and discountFragment are kept, and each cleared page is rebuilt on its next visit.
        balanceFragment = null;
        passwordFragment = null;
        quickPayFragment = null;
        smsFragment = null;
    }

    /**
     * Opens the pay-method list (page 1) from the current page; the fragment type passed in is not
     * read.
     */
    @Override
    public void showMethodList(final int fragmentType) {
        // The current index is passed as fromPage, so the page being left is removed. Leaving page
        // 0 this way removes the confirm page.
        setStatus(selectedIndex, 1, true);
    }

    public void setPayType(String payType) {
        // Plain setter. setSelectedMethod calls it so the pay type tracks the chosen row.
        this.payType = payType;
    }

    /**
     * Builds the query string with merchant, app, process and promotion info.
     */
    private String buildPayParams(boolean useDefaultActive, ActiveInfo activeInfo) {
        // Returns "" when cashDeskInfo is null. Example: merchant "m1" and app "a1" start the
        // string as "?merchant_id=m1&app_id=a1".
        String params = "";
        if (CashierManager.cashDeskInfo != null) {
            if (!TextUtils.isEmpty(CashierManager.cashDeskInfo.bankCardInfo.merchant_id)) {
                params = "?merchant_id=" + CashierManager.cashDeskInfo.bankCardInfo.merchant_id;
            }
            if (!TextUtils.isEmpty(CashierManager.cashDeskInfo.bankCardInfo.appId)) {
                params = params + "&app_id=" + CashierManager.cashDeskInfo.bankCardInfo.appId;
            }
            if (CashierManager.cashDeskInfo.processInfo != null) {
                // Flag 10 is Base64.URL_SAFE | Base64.NO_WRAP.
                params = params + "&process_info="
                        + Base64.encodeToString(CashierManager.cashDeskInfo.processInfo.toJson().toString().getBytes(), 10);
            }
            // The discount list goes into "discount" and the campaign list into "discount_v2" of
            // one object, and that object is Base64-encoded into promo_pay_info.
            JSONArray discountArray = new JSONArray();
            try {
                // Only the first checked discount is sent, because the break ends the scan.
                for (TTCJPayDiscount discount : CashierManager.cashDeskInfo.discountInfo.discounts) {
                    if (discount.isChecked) {
                        JSONObject discountObject = new JSONObject();
                        discountObject.put("merchant_id", discount.merchant_id);
                        discountObject.put("discount_id", discount.discount_id);
                        discountObject.put("discount_amount", discount.discount_amount);
                        discountArray.put(discountObject);
                        break;
                    }
                }
                // Holds at most one campaign object, keyed by campaign_no.
                JSONArray activeArray = new JSONArray();
                // With useDefaultActive a passed activeInfo wins, otherwise the default is
                // fetched. Without it, the selected method's campaign is used.
                if (useDefaultActive) {
                    if (activeInfo == null) {
                        // With no activeInfo passed in, the same lookup kind 3 is used as the
                        // add-card row uses.
                        activeInfo = PayUtils.findCampaign(null, 3);
                    }
                } else if (getSelectedMethod() != null) {
                    // The card-specific limitInfo comes first. extraLimit is used only when
                    // limitInfo is null.
                    activeInfo = getSelectedMethod().limitInfo != null ? getSelectedMethod().limitInfo : getSelectedMethod().extraLimit;
                } else {
                    activeInfo = null;
                }
                if (activeInfo != null) {
                    JSONObject activeObject = new JSONObject();
                    activeObject.put("campaign_no", activeInfo.campaignNo);
                    activeArray.put(activeObject);
                }
                JSONObject promoObject = new JSONObject();
                promoObject.put("discount", discountArray);
                promoObject.put("discount_v2", activeArray);
                // The promo part is appended only as the last step of the try. If a put throws
                // JSONException, the string ends after process_info.
                params = params + "&promo_pay_info=" + Base64.encodeToString(promoObject.toString().getBytes(), 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    @Override
    public PaymentMethodInfo buildQuickPayMethod(PayChannelInfo info, CardInfo card, boolean canSelect, boolean reBind, int num) {
        // card must be non-null, because its fields are read directly.
        PaymentMethodInfo method = new PaymentMethodInfo();
        method.cardType = card.cardType;
        method.status = card.status;
        method.title = "";
        if (!TextUtils.isEmpty(card.frontBankCodeName)) {
            method.title = method.title + card.frontBankCodeName;
        }
        if (!TextUtils.isEmpty(card.cardTypeName)) {
            method.title = method.title + card.cardTypeName;
        }
        // The last four characters of the masked number close the title, e.g. "ICBCdebit(1234)".
        if (!TextUtils.isEmpty(card.cardNoMask) && card.cardNoMask.length() > 3) {
            method.title = method.title + "(" + card.cardNoMask.substring(card.cardNoMask.length() - 4) + ")";
        }
        method.cardNumber = card.msg;
        method.tradeNo = card.cardNo;
        // A selectable list always checks the card; otherwise the check follows the pay type.
        method.isChecked = canSelect || "quickpay".equals(getPayType());
        method.paymentType = "quickpay";
        // needPwd, needRepaire and mark are copied straight across from the card into cardHolder,
        // bindId and mark.
        method.cardHolder = card.needPwd;
        method.mark = card.mark;
        method.bindId = card.needRepaire;
        // limitInfo is looked up for this card with kind 2, and extraLimit with no card and kind
        // 1. buildPayParams reads them in that order of preference.
        method.limitInfo = PayUtils.findCampaign(card, 2);
        method.extraLimit = PayUtils.findCampaign(null, 1);
        method.iconUrl = card.iconUrl;
        method.bankCode = card.frontBankCode;
        // Clearing first makes the row hold exactly the card's agreements, whatever the new
        // PaymentMethodInfo started with.
        method.agreements.clear();
        method.agreements.addAll(card.userAgreements);
        return method;
    }

    @Override
    public PaymentMethodInfo buildBalanceMethod(PayChannelInfo info, boolean canSelect, boolean needExpand) {
        // The balance row takes its text, icon, status and password flag from info.balance.
        PaymentMethodInfo method = new PaymentMethodInfo();
        method.status = info.balance.status;
        method.title = info.balance.title;
        method.cardNumber = info.balance.msg;
        method.iconUrl = info.balance.iconUrl;
        // For non-card rows, tradeNo holds the fixed type name. For card rows it holds the card
        // number.
        method.tradeNo = "balance";
        if (canSelect) {
            method.isChecked = true;
        } else {
            // With needExpand only the "balance" pay type checks it; otherwise "quickpay" does as
            // well.
            method.isChecked = needExpand ? "balance".equals(getPayType()) : ("quickpay".equals(getPayType()) || "balance".equals(getPayType()));
        }
        method.paymentType = "balance";
        method.cardHolder = info.balance.needPwd;
        method.mark = info.balance.mark;
        method.extraLimit = PayUtils.findCampaign(null, 1);
        // The hint is set only when a campaign with a non-empty label exists. Otherwise it keeps
        // its default value.
        if (method.extraLimit != null && !TextUtils.isEmpty(method.extraLimit.label)) {
            method.hint = method.extraLimit.label;
        }
        return method;
    }

    @Override
    public PaymentMethodInfo buildAlipayMethod(PayChannelInfo info, boolean auth) {
        PaymentMethodInfo method = new PaymentMethodInfo();
        method.status = info.aliPay.status;
        method.title = info.aliPay.title;
        method.cardNumber = info.aliPay.msg;
        method.iconUrl = info.aliPay.iconUrl;
        // Same fixed-name tradeNo scheme as the balance row.
        method.tradeNo = "alipay";
        // Without auth the alipay row is checked only when the current pay type is "alipay".
        method.isChecked = auth || "alipay".equals(getPayType());
        method.paymentType = "alipay";
        method.cardHolder = info.aliPay.needPwd;
        method.mark = info.aliPay.mark;
        return method;
    }

    @Override
    public PaymentMethodInfo buildWxMethod(PayChannelInfo info, boolean selected) {
        PaymentMethodInfo method = new PaymentMethodInfo();
        method.iconUrl = info.wxPay.iconUrl;
        method.status = info.wxPay.status;
        method.title = info.wxPay.title;
        method.cardNumber = info.wxPay.msg;
        // The wx row carries no campaign lookup, unlike the balance and card rows.
        method.tradeNo = "wx";
        // It is checked when selected is true; otherwise only when the pay type is "wx".
        method.isChecked = selected || "wx".equals(getPayType());
        method.paymentType = "wx";
        method.cardHolder = info.wxPay.needPwd;
        method.mark = info.wxPay.mark;
        return method;
    }

    @Override
    public PaymentMethodInfo buildSpecificCardMethod(CardInfo card) {
        // Unlike buildQuickPayMethod, the title has no masked-number suffix, and the campaign is
        // looked up with kind 4.
        PaymentMethodInfo method = new PaymentMethodInfo();
        method.cardType = card.cardType;
        method.status = card.status;
        method.title = "";
        if (!TextUtils.isEmpty(card.frontBankCodeName)) {
            method.title += card.frontBankCodeName;
        }
        if (!TextUtils.isEmpty(card.cardTypeName)) {
            method.title += card.cardTypeName;
        }
        method.cardNumber = card.msg;
        method.limitInfo = PayUtils.findCampaign(card, 4);
        if (method.limitInfo != null && !TextUtils.isEmpty(method.limitInfo.label)) {
            method.noteText = method.limitInfo.label;
        }
        // This row always starts unchecked, whatever the pay type is.
        method.isChecked = false;
        method.paymentType = "addspecificcard";
        return method;
    }

    /**
     * The pay type follows the selection; setPayType runs only for a non-null method, so clearing
     * the selection keeps the last pay type.
     */
    @Override
    public void setSelectedMethod(PaymentMethodInfo method) {
        selectedMethod = method;
        if (method == null) {
            return;
        }
        setPayType(method.paymentType);
    }

    @Override
    public PaymentMethodInfo getSelectedMethod() {
        return selectedMethod;
    }

    @Override
    public PaymentMethodInfo buildAddCardMethod() {
        PaymentMethodInfo addCard = new PaymentMethodInfo();
        // The add-card row is always enabled ("1"), and its title comes from a string resource.
        addCard.status = "1";
        addCard.title = getResources().getString(R.string.tt_cj_pay_add_bank_card);
        // Kind 3 here is the same default campaign that buildPayParams falls back to.
        addCard.limitInfo = PayUtils.findCampaign(null, 3);
        if (addCard.limitInfo != null && !TextUtils.isEmpty(addCard.limitInfo.label)) {
            addCard.noteText = addCard.limitInfo.label;
        }
        addCard.isChecked = false;
        addCard.paymentType = "addnormalcard";
        return addCard;
    }

    /**
     * Shows the backend's dialog: one button, or two when buttonType is "2"; a button closes it.
     */
    @Override
    public void showBackendDialog(TraceInfo info) {
        if (info == null) {
            return;
        }
        // All three button slots share this listener, so every button only dismisses the dialog.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDialog != null) {
                    payDialog.dismiss();
                }
            }
        };
        // An earlier dialog is dismissed before the field is replaced, so at most one backend
        // dialog is on screen at a time.
        if (payDialog != null) {
            payDialog.dismiss();
        }
        // Example: buttonType "2" passes the left and right texts and an empty single text. Any
        // other value passes empty left and right texts and buttonDesc as the single button.
        boolean two = "2".equals(info.buttonType);
        payDialog = PayUtils.showCommonDialog(this, info.pageDesc, "", two ? info.leftButtonDesc : "",
                two ? info.rightButtonDesc : "", two ? "" : info.buttonDesc, close, close, close, 0, 0,
                getResources().getColor(R.color.tt_cj_pay_color_blue), false,
                getResources().getColor(R.color.tt_cj_pay_color_blue), false,
                getResources().getColor(R.color.tt_cj_pay_color_blue), false, R.style.TT_CJ_Pay_Dialog_With_Layer);
        // A finishing activity may no longer have a window to attach the dialog to.
        if (!isFinishing()) {
            payDialog.show();
        }
    }

    @Override
    public void showBalanceNotEnoughDialog() {
        // A local TraceInfo is built and sent through showBackendDialog, so it replaces any
        // backend dialog that is open.
        TraceInfo info = new TraceInfo();
        info.pageDesc = "银行卡余额不足，请使用其他银行卡或添加新卡支付";
        info.buttonType = "2";
        info.leftButtonDesc = "放弃支付";
        info.leftButtonAction = 1;
        info.rightButtonDesc = "使用其他卡";
        info.rightButtonAction = 2;
        showBackendDialog(info);
    }

    /**
     * Asks before leaving; confirming reports 104 (cancel) and closes the counter.
     */
    @Override
    public void showExitDialog() {
        // The dialog and its two listeners are built only on the first back press.
        if (exitDialog == null) {
            // The cancel button only dismisses the dialog. The third listener slot is null.
            View.OnClickListener stay = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                }
            };
            View.OnClickListener leave = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set before dismissCounter runs, so that method's check for 110
                    // and 111 sees 104 and leaves it in place.
                    CashierManager.getInstance().setResultCode(104).setCallbackInfo(PayUtils.getCallbackParams(TTCJPayCheckoutCounterActivity.this));
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    dismissCounter(getCurrentFragment2());
                }
            };
            // The cancel text uses the gray color and the other slots use blue.
            int blue = getResources().getColor(R.color.tt_cj_pay_color_blue);
            exitDialog = PayUtils.showCommonDialog(this, "确定要退出吗？", "",
                    "取消", "确定",
                    "", stay, leave, null, 0, 0, getResources().getColor(R.color.tt_cj_pay_color_gray_202), false, blue, false,
                    blue, false, R.style.TT_CJ_Pay_Dialog_With_Layer);
        }
        // The exit dialog is not shown again while it is visible or while the activity is
        // finishing.
        if (isFinishing() || exitDialog.isShowing()) {
            return;
        }
        exitDialog.show();
    }

    @Override
    public void finishFlow() {
        // With no page added yet, nothing happens and the counter stays open.
        Fragment page = getCurrentFragment2();
        if (page != null) {
            dismissCounter(page);
        }
    }

    public void addCardId(String cardId) {
        // Empty or null ids are ignored. Duplicates are added again, and indexOfCard then returns
        // the first one.
        if (!TextUtils.isEmpty(cardId)) {
            if (cardIds == null) {
                cardIds = new ArrayList<>();
            }
            cardIds.add(cardId);
        }
    }

    @Override
    public int indexOfCard(String cardId) {
        // -1 for an empty id, no list, or an id not in the list; with duplicates the first one.
        if (!TextUtils.isEmpty(cardId) && cardIds != null && cardIds.contains(cardId)) {
            return cardIds.indexOf(cardId);
        }
        return -1;
    }

    @Override
    public int getCardIdCount() {
        // A list that was never created counts as 0.
        return cardIds == null ? 0 : cardIds.size();
    }

    @Override
    public void showResult(int res, ActiveInfo activeInfo) {
        // The current index is the page left, and res is the page moved to. activeInfo is not
        // passed on.
        setStatus(selectedIndex, res, true);
    }

    @Override
    public void showToast(String message) {
        g.channel.union.UiUtils.showToast(this, message, -1);
    }

    @Override
    public void showError(String message) {
        // This writes extraInfo, the same field that setUid writes and getUid returns, so the
        // later call wins.
        extraInfo = message;
    }

    @Override
    public void setLoading(boolean loading) {
        // setCheckable(boolean) writes this same flag, and isLoading returns whichever was written
        // last.
        isLoading = loading;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Read back through isBound.
        hasAddCard = enabled;
    }

    @Override
    public void setVisible(boolean visible) {
        // Read back through isVerified.
        hasBalance = visible;
    }

    @Override
    public void setCheckable(int index) {
        // Moves from the current page to the given index, like showResult.
        setStatus(selectedIndex, index, true);
    }

    @Override
    public void setCheckable(boolean checkable) {
        // Shares the isLoading field with setLoading.
        isLoading = checkable;
    }

    @Override
    public void setSelected(boolean selected) {
        // Read back through isPaying.
        inForeground = selected;
    }

    public boolean isPaying() {
        return inForeground;
    }

    @Override
    public void setToken(String token) {
        // setAuthUrl writes the same field, and getUidType returns it.
        bizToken = token;
    }

    @Override
    public void setUid(String uid) {
        // Shares extraInfo with showError.
        this.extraInfo = uid;
    }

    @Override
    public String getUid() {
        return extraInfo;
    }

    @Override
    public void setMid(String mid) {
        // Stored in appName and returned by getMid.
        this.appName = mid;
    }

    @Override
    public String getMid() {
        return appName;
    }

    @Override
    public void setAuthUrl(String authUrl) {
        // Overwrites any token set by setToken, because both write bizToken.
        bizToken = authUrl;
    }

    @Override
    public String getUidType() {
        return bizToken;
    }

    @Override
    public void setPayMethodType(String payMethodType) {
        // Only pages built after this call receive the new value, because createPage reads it at
        // build time.
        this.payMethodType = payMethodType;
    }

    @Override
    public String getPayMethodType() {
        return payMethodType;
    }

    @Override
    public String getPayType() {
        return payType;
    }

    @Override
    public void setMobile(String phone) {
        this.mobile = phone;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    public void setMerchantId(String merchantId) {
        // Returned by getPageUrl.
        this.merchantId = merchantId;
    }

    public String getPageUrl() {
        return merchantId;
    }

    public String getTradeNo() {
        return appId;
    }

    public boolean isFinished() {
        return isFinished;
    }

    @Override
    public void openForgotPassword() {
        // Repeated clicks are dropped before anything else is checked.
        if (!UiHelper.isClickValid()) {
            return;
        }
        // securityInfo must be non-null once cashDeskInfo is. An empty url opens nothing. The page
        // is opened with service "21".
        if (CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.findPwdUrl)) {
            openWalletPage(CashierManager.cashDeskInfo.securityInfo.findPwdUrl, "21", "cjpay_cashdesk_forgetpass", "sdk_cashdesk_pwd");
        }
    }

    /**
     * Repeated clicks are ignored. Opens the balance authorization page with service=11, only when
     * its url is non-empty.
     */
    @Override
    public void openBalanceAuth() {
        if (!UiHelper.isClickValid()) {
            return;
        }
        if (CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.authUrl)) {
            openWalletPage(CashierManager.cashDeskInfo.securityInfo.authUrl, "11", "cjpay_cashdesk_auth", "sdk_cashdesk_balance");
        }
    }

    /**
     * The same time goes into the event id and the report, so the two can be matched: merchant
     * "m1", uid "u2" and time 123 give "m1u2123".
     */
    private void openWalletPage(String url, String service, String eventName, String curPage) {
        long downTime = System.currentTimeMillis();
        String eventId = CashierManager.cashDeskInfo.bankCardInfo.merchant_id + CashierManager.cashDeskInfo.securityInfo.uid + downTime;
        // The url must not carry a query already, because "?merchant_id=" is appended directly.
        // The merchant and app ids come from bankCardInfo.
        startActivity(H5Activity.createIntent(this, url + "?merchant_id=" + CashierManager.cashDeskInfo.bankCardInfo.merchant_id
                + "&app_id=" + CashierManager.cashDeskInfo.bankCardInfo.appId + "&service=" + service + "&event_id=" + eventId,
                "", true, "0", "#ffffff"));
        // The enter animation is applied right after startActivity, so it belongs to the new page.
        PayUtils.setActivityAddAnimation(this);
        reportVisitPage(eventName, downTime, curPage, eventId);
    }

    public void reportVisitPage(String eventName, long millis, String curPage, String eventId) {
        // A null log object skips the report entirely.
        JSONObject jsonObject = PayUtils.buildEventLog(this, eventName, "page", millis, eventId);
        if (jsonObject != null) {
            try {
                jsonObject.put("cur_page", curPage);
                jsonObject.put("next_page", "usercenter");
                // With no observer registered, the report is built but not sent. next_page is
                // fixed to "usercenter".
                if (CashierManager.getInstance().getObserver() != null) {
                    CashierManager.getInstance().getObserver().onMonitor("cj_pay_visit_page", 0, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getPageState() {
        // The index doubles as the page state that pages read back.
        return selectedIndex;
    }

    @Override
    public boolean isVerified() {
        return hasBalance;
    }

    @Override
    public boolean isBound() {
        return hasAddCard;
    }

    @Override
    public boolean isLocked() {
        return hasQuickPay;
    }

    @Override
    public boolean shouldShowClose() {
        return showClose;
    }

    @Override
    public void setShouldShowClose(boolean show) {
        showClose = show;
    }

    @Override
    public boolean isAgreementChecked() {
        return agreementChecked;
    }

    @Override
    public void setAgreementChecked(boolean checked) {
        // The agreement flags are only stored here and are read back by the pages through their
        // getters.
        agreementChecked = checked;
    }

    @Override
    public boolean isAgreementReset() {
        return agreementReset;
    }

    @Override
    public void setAgreementReset(boolean reset) {
        agreementReset = reset;
    }

    /**
     * The password typed last, kept for the SMS page that confirms the trade again.
     */
    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Inner class, so onReceive reads the activity's passwordFragment field directly.
     */
    class PwdChangeReceiver extends BroadcastReceiver {
        private PwdChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // If the password page does not exist yet, there is no input to clear.
            if ("com.android.ttcjpaysdk.ttcjpayactivity.pwd.change.action".equals(intent.getAction()) && passwordFragment != null) {
                passwordFragment.clearInput();
            }
        }
    }

    class CardNoUpdateReceiver extends BroadcastReceiver {
        private CardNoUpdateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.ttcjpaysdk.ttcjpayactivity.front.cashier.card.no.update.action".equals(intent.getAction())) {
                // A missing extra counts as false, and the value is passed to showCurrentPage as
                // withAnimation. If the current page is built, it is reported and shown again.
                // Otherwise it is built and added.
                boolean isSwitchSilently = intent.getBooleanExtra("tt_cj_pay_is_switch_silently", false);
                showCurrentPage(isSwitchSilently);
            }
        }
    }
}
