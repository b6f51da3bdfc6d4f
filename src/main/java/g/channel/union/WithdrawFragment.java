/*
 * Runs a withdrawal page: it fills the amount, the withdrawal method and the account from the
 * shared CashierManager state, lets the user confirm, and sends the confirm to a binding,
 * password, SMS-check, web or direct-submit flow. refreshContent runs on every onResume and
 * rebuilds labels and visibility from CashierManager.withdrawCashDeskInfo and withdrawMethod. It
 * ends in updateConfirmText and updateConfirmButton, which decide whether confirm is enabled. A
 * direct submit posts a trade-confirm request, and handleConfirmResult dispatches the answer by
 * result code on the UI thread. A rate-limit answer starts a background countdown thread that
 * feeds CountdownHandler once a second and keeps confirm disabled; the countdown pauses in onStop
 * and resumes in onStart with the elapsed time taken off. startQuery polls for fresh cashier data
 * through PollHelper and ResultHandler, and onDestroyView tears all of this down.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.password.activity.PasswordComponentActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawFastArrivalActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawMethodActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawPwdOrSmsCodeCheckActivity;
import com.android.ttcjpaysdk.theme.widget.TTCJPayCustomButton;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;
import com.android.ttcjpaysdk.web.H5Activity;
import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Amounts compared in this class are integers on the scale that toCents produces, because
 * parseAmount compares the parsed input directly with balanceAmount and submitWithdraw sends the
 * same value as the request amount.
 */
public class WithdrawFragment extends BaseIntentFragment {
    private static final int REQUEST_TIMEOUT_MS = 1000;
    private static final int DEFAULT_COUNT = 0;
    /**
     * Sent by the countdown thread and checked by CountdownHandler. ResultHandler also has a case
     * 17, but it runs on its own handler and reads that code as a query result, so the two uses
     * never meet.
     */
    private static final int MSG_COUNTDOWN_END = 17;
    /**
     * bindViews reads the page type under this key's literal value and falls back to
     * TYPE_FIXED_AMOUNT when the extra is absent.
     */
    public static final String KEY_WITHDRAW_TYPE = "TTCJPayKeyWithdrawTypeParams";
    /**
     * Start timestamp in milliseconds, read in bindViews. reportPageShow reports now minus this
     * value as loading_time when it is nonzero.
     */
    public static final String KEY_WITHDRAW_START_TIME = "TTCJPayKeyWithdrawStartTimeParams";
    /**
     * On a fixed page the amount comes from riskInfo.tradeAmount and only the fixed block is
     * visible. On a variable page the user types the amount into variableAmountEdit.
     */
    public static final int TYPE_FIXED_AMOUNT = 0;
    public static final int TYPE_VARIABLE_AMOUNT = 1;
    /**
     * Extras that the check page returns for request 1000. onActivityResult reads them by their
     * literal values to show a rate-limit tip and start a countdown.
     */
    public static final String KEY_LIMIT_FLOW_SECONDS = "tt_cj_pay_intent_params_limit_flow_seconds";
    public static final String KEY_LIMIT_FLOW_TIPS = "tt_cj_pay_intent_params_limit_flow_tips";
    private static final int POLL_TIMEOUT_MS = 1000;
    /**
     * Seconds left on the rate-limit countdown, or 0 when none is running. The countdown thread
     * writes it, and updateConfirmText and updateConfirmButton read it on the main thread, where
     * any nonzero value keeps confirm disabled.
     */
    private long countdownSeconds;
    /**
     * Wall-clock time of the onStop that interrupted a countdown, otherwise 0. onStart subtracts
     * it from the current time to shorten the remaining count.
     */
    private long pauseTime;
    private FrameLayout rootView;
    private TextView fixedAmountDesc;
    private LinearLayout methodLayout;
    private ImageView methodIcon;
    private ImageView methodArrow;
    private ProgressBar methodRefreshLoading;
    private TextView methodTip;
    private TextView methodTitle;
    private RelativeLayout accountLayout;
    private TextView accountTitle;
    private ImageView accountIcon;
    private ImageView accountArrow;
    private RelativeLayout variableAmountLayout;
    private EditText variableAmountEdit;
    private TextView variableAmountDesc;
    private TextView fullWithdrawalView;
    private TextView tipView;
    private TTCJPayCustomButton confirmButton;
    private TextView bottomTip;
    private View transMaskView;
    /**
     * The last trade-confirm request, kept so that onDestroyView can cancel it.
     */
    private RequestCall pendingCall;
    /**
     * Whether the keyboard was open on the last layout pass. With it, the close handling runs once
     * per close instead of on every layout pass.
     */
    private volatile boolean softKeyboardShown;
    /**
     * Amount text as it stands after onAmountChanged corrects it, in yuan with at most two
     * decimals. toCents and parseAmount turn it into cents wherever an amount is needed.
     */
    private String inputAmount;
    private PollHelper pollHelper;
    private WithdrawFragment.ResultHandler resultHandler;
    /**
     * Order id from the latest startQuery call. It is stored even while a poll is already running,
     * and onQueryResult passes it to WithdrawNavigator.selectWithdrawChannel.
     */
    private String pendingOrderId;
    /** The token a confirm answered CD2105 with, handed to the SMS check page. */
    private String smsToken;
    private ImageView rightView;
    private RelativeLayout fixedAmountLayout;
    private TextView fixedAmountValue;
    private TopNotification topNotification;
    private TextView fixedAmountUnit;
    private WithdrawFragment.CountdownHandler countdownHandler;
    /**
     * The confirm label without the countdown suffix. Ticks rebuild the button text from it, and
     * the analytics events send it as button_name.
     */
    private String confirmButtonText;
    private long loadStartTime;
    private ImageView backView;
    private TextView titleView;
    private TTCJPayTextLoadingView loadingView;
    /**
     * Read once in bindViews. refreshContent, updateConfirmButton, submitWithdraw, openCheckPage
     * and the reports all branch on it.
     */
    private int withdrawType;
    private PayDialog menuDialog;
    /**
     * Guards startQuery so that only one poll runs at a time; stopQuery clears it.
     */
    private boolean polling = false;
    /**
     * Limits reportInputAmount to at most one event per fragment instance, because nothing resets
     * this flag.
     */
    private volatile boolean amountReported = false;
    /**
     * True while a countdown may go on. The thread checks it before each tick and before the end
     * message, and stopCountdown clears it. It starts as true, so the first onStop treats the page
     * as counting even when no countdown has run.
     */
    private AtomicBoolean countingDown = new AtomicBoolean(true);
    /**
     * The running countdown thread. stopCountdown sets it to null, and a thread that no longer
     * matches this field stops at its next check, which also ends an older thread once a newer one
     * replaces it.
     */
    private volatile Thread countdownThread = null;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_withdraw_layout;
    }

    @Override
    protected void bindViews(View view) {
        // The page type is read first because the later steps and every refresh branch on it.
        this.withdrawType = this.getIntParam("TTCJPayKeyWithdrawTypeParams", TYPE_FIXED_AMOUNT);
        this.rootView = (FrameLayout)view.findViewById(R.id.tt_cj_pay_withdraw_root_view);
        // The root stays hidden until refreshContent ends with onVisibilityChanged(false, true),
        // so the page appears only after its first fill.
        this.rootView.setVisibility(View.GONE);
        this.backView = (ImageView)view.findViewById(R.id.tt_cj_pay_back_view);
        this.titleView = (TextView)view.findViewById(R.id.tt_cj_pay_title_view);
        // With no desk info or an empty configured title, the title is cleared rather than left at
        // the layout's text.
        if (CashierManager.withdrawCashDeskInfo != null && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageTitle)) {
            this.titleView.setText(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageTitle);
        } else {
            this.titleView.setText("");
        }

        this.rightView = (ImageView)view.findViewById(R.id.tt_cj_pay_right_view);
        this.rightView.setVisibility(View.VISIBLE);
        this.rightView.setBackgroundResource(R.drawable.tt_cj_pay_icon_menu);
        this.loadingView = (TTCJPayTextLoadingView)view.findViewById(R.id.tt_cj_pay_loading_view);
        this.fixedAmountLayout = (RelativeLayout)view.findViewById(R.id.tt_cj_pay_withdraw_fixed_amount_layout);
        this.fixedAmountValue = (TextView)view.findViewById(R.id.tt_cj_pay_withdraw_fixed_amount_value);
        this.fixedAmountDesc = (TextView)view.findViewById(R.id.tt_cj_pay_withdraw_fixed_amount_description);
        this.methodLayout = (LinearLayout)view.findViewById(R.id.tt_cj_pay_withdraw_method_layout);
        this.methodIcon = (ImageView)view.findViewById(R.id.tt_cj_pay_withdraw_method_icon);
        this.methodArrow = (ImageView)view.findViewById(R.id.tt_cj_pay_withdraw_method_arrow);
        this.methodRefreshLoading = (ProgressBar)view.findViewById(R.id.tt_cj_pay_withdraw_method_refresh_loading);
        this.methodTitle = (TextView)view.findViewById(R.id.tt_cj_pay_withdraw_method_title);
        this.methodTip = (TextView)view.findViewById(R.id.tt_cj_pay_withdraw_method_tip);
        // Caps the method title so that it and the arrival-method label fit on one row: screen
        // width, minus 108dp of fixed spacing, minus the measured width of the label. For example,
        // a 1080px screen where 108dp measures 324px and a 150px label give a cap of 606px.
        float maxWidth = UiUtils.getScreenWidth(this.getActivity()) - UiUtils.dpToPx(this.getActivity(), 108.0F) - this.methodTip.getPaint().measureText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_arrival_method));
        this.methodTitle.setMaxWidth((int)maxWidth);
        this.accountLayout = (RelativeLayout)view.findViewById(R.id.tt_cj_pay_withdraw_account);
        this.accountTitle = (TextView)view.findViewById(R.id.tt_cj_pay_withdraw_account_title);
        this.accountIcon = (ImageView)view.findViewById(R.id.tt_cj_pay_withdraw_account_icon);
        this.accountArrow = (ImageView)view.findViewById(R.id.tt_cj_pay_withdraw_account_arrow);
        this.variableAmountLayout = (RelativeLayout)view.findViewById(R.id.tt_cj_pay_withdraw_variable_amount_layout);
        this.variableAmountEdit = (EditText)view.findViewById(R.id.tt_cj_pay_withdraw_variable_amount_edit_view);
        this.variableAmountDesc = (TextView)view.findViewById(R.id.tt_cj_pay_withdraw_variable_amount_description);
        this.fullWithdrawalView = (TextView)view.findViewById(R.id.tt_cj_pay_withdraw_variable_amount_full_withdrawal_view);
        this.confirmButton = (TTCJPayCustomButton)view.findViewById(R.id.tt_cj_pay_withdraw_confirm_btn);
        this.bottomTip = (TextView)view.findViewById(R.id.tt_cj_pay_withdraw_bottom_tip);
        this.transMaskView = view.findViewById(R.id.tt_cj_pay_trans_mask_view);
        this.tipView = (TextView)view.findViewById(R.id.tt_cj_pay_withdraw_tip);
        this.fixedAmountUnit = (TextView)view.findViewById(R.id.tt_cj_pay_withdraw_fixed_amount_unit);
        // Each handler looks up the fragment through a WeakReference. pollHelper is handed
        // resultHandler, whose messages lead to onQueryResult, onQueryError or stopQuery.
        this.resultHandler = new WithdrawFragment.ResultHandler(this);
        this.pollHelper = new PollHelper(this.mContext, this.resultHandler, 1000, 10);
        this.topNotification = new TopNotification(view.findViewById(R.id.tt_cj_pay_withdraw_top_notification));
        // The countdown handler has no Looper argument, so it is bound to the looper of the thread
        // that runs bindViews, and its ticks are handled there.
        this.countdownHandler = new WithdrawFragment.CountdownHandler(this);
        this.loadStartTime = this.getLongParam("TTCJPayKeyWithdrawStartTimeParams", 0L);
        // The bold typeface goes only on the amount unit, and only when FontHelper returns one;
        // otherwise the layout's font stays.
        Typeface typeface = FontHelper.getDinBoldTypeface(this.getActivity());
        if (typeface != null) {
            this.fixedAmountUnit.setTypeface(typeface);
        }

        // The page impression is sent right away, with the desk info as it stands, before onResume
        // fills the views.
        this.reportPageShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the page rebuilds the views from the shared CashierManager state, so
        // changes made to that state since the last visit show up, including the method chosen on
        // WithdrawMethodActivity.
        this.refreshContent();
    }

    /**
     * Fills the page in three parts: the amount block by withdrawType, the method and account rows
     * plus the confirm label by withdrawMethod.paymentType, and then the bottom tip and the
     * notice. Every method branch calls updateConfirmText, so confirm is worked out again on each
     * refresh.
     */
    private void refreshContent() {
        if (this.withdrawType == TYPE_FIXED_AMOUNT) {
            this.fixedAmountLayout.setVisibility(View.VISIBLE);
            this.variableAmountLayout.setVisibility(View.GONE);
            // A zero or negative tradeAmount leaves the fixed value text as it was.
            if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.riskInfo.tradeAmount > 0) {
                this.fixedAmountValue.setText(UiUtils.formatAmount(CashierManager.withdrawCashDeskInfo.riskInfo.tradeAmount));
            }

            if (CashierManager.withdrawCashDeskInfo != null) {
                // Balance status "1" shows the available-balance line and makes the fixed block
                // 180dp tall to hold it. Any other status hides the line and sets the block to
                // 160dp.
                if ("1".equals(CashierManager.withdrawCashDeskInfo.payChannels.balance.status)) {
                    this.fixedAmountDesc.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_withdrawal_amount, UiUtils.formatAmount(CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount)));
                    this.fixedAmountDesc.setTextColor(this.getActivity().getResources().getColor(R.color.tt_cj_pay_color_gray_153));
                    this.fixedAmountDesc.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams)this.fixedAmountLayout.getLayoutParams()).height = UiUtils.dpToPx(this.getActivity(), 180.0F);
                } else {
                    this.fixedAmountDesc.setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams)this.fixedAmountLayout.getLayoutParams()).height = UiUtils.dpToPx(this.getActivity(), 160.0F);
                }
            }
        } else if (this.withdrawType == TYPE_VARIABLE_AMOUNT) {
            this.fixedAmountLayout.setVisibility(View.GONE);
            this.variableAmountLayout.setVisibility(View.VISIBLE);
            // The balance hint is set only for a positive balance; at zero or below, the field
            // keeps its previous hint.
            if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount > 0) {
                this.variableAmountDesc.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_withdrawal_amount, UiUtils.formatAmount(CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount)));
                this.variableAmountDesc.setTextColor(this.getActivity().getResources().getColor(R.color.tt_cj_pay_color_gray_153));
            }
        }

        if (CashierManager.withdrawMethod != null) {
            String paymentType = CashierManager.withdrawMethod.paymentType;
            // The hash switch only narrows the candidates, and equals confirms the match. Any
            // other type keeps typeIndex at -1 and falls to default.
            byte typeIndex = -1;
            switch(paymentType.hashCode()) {
                case -1414960566:
                    if (paymentType.equals("alipay")) {
                        typeIndex = 0;
                    }
                    break;
                case -1066391653:
                    if (paymentType.equals("quickpay")) {
                        typeIndex = 2;
                    }
                    break;
                case 382333943:
                    if (paymentType.equals("quickwithdraw")) {
                        typeIndex = 1;
                    }
            }

            // 0 is alipay, 1 is quickwithdraw and 2 is quickpay. Alipay and quick withdraw share a
            // layout with a separate account row; quickpay shows the card in the method row; any
            // other type shows the add-bank-card prompt.
            switch(typeIndex) {
                case 0:
                case 1:
                    this.methodLayout.setVisibility(View.VISIBLE);
                    this.accountLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(CashierManager.withdrawMethod.iconUrl)) {
                        // The tag records which URL the view expects, so loadMethodIcon drops a
                        // late download for an older URL.
                        this.methodIcon.setTag(CashierManager.withdrawMethod.iconUrl);
                        this.loadMethodIcon(CashierManager.withdrawMethod.iconUrl, this.methodIcon);
                        this.methodIcon.setTag(CashierManager.withdrawMethod.iconUrl);
                        this.methodIcon.setVisibility(View.VISIBLE);
                    } else {
                        this.methodIcon.setVisibility(View.GONE);
                    }

                    this.setMethodTitle(CashierManager.withdrawMethod.title);
                    // Only quick withdraw shows an account icon, and it is taken from the bound
                    // card.
                    if ("quickwithdraw".equals(CashierManager.withdrawMethod.paymentType) && CashierManager.withdrawMethod.card != null && !TextUtils.isEmpty(CashierManager.withdrawMethod.card.iconUrl)) {
                        this.accountIcon.setTag(CashierManager.withdrawMethod.card.iconUrl);
                        this.loadMethodIcon(CashierManager.withdrawMethod.card.iconUrl, this.accountIcon);
                        this.accountIcon.setVisibility(View.VISIBLE);
                    } else {
                        this.accountIcon.setVisibility(View.GONE);
                    }

                    // A bank code means an account is already bound, so the button reads as
                    // withdraw (type 5). Without one, the row prompts to bind, and the button asks
                    // to add an Alipay account (type 2) or a quick-arrival method (type 3).
                    if (!TextUtils.isEmpty(CashierManager.withdrawMethod.bankCode)) {
                        this.accountTitle.setText(CashierManager.withdrawMethod.bankCode);
                        this.updateConfirmText(5);
                    } else {
                        this.accountTitle.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_bind_new_account));
                        this.updateConfirmText("alipay".equals(CashierManager.withdrawMethod.paymentType) ? 2 : 3);
                    }

                    // The middle tip uses the text configured for this payment type first, then
                    // the generic middle text, and is hidden when both are empty.
                    if ("alipay".equals(CashierManager.withdrawMethod.paymentType) && CashierManager.withdrawCashDeskInfo != null) {
                        if (!TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleTextByType.alipay)) {
                            this.tipView.setText(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleTextByType.alipay);
                            this.tipView.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleText)) {
                            this.tipView.setText(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleText);
                            this.tipView.setVisibility(View.VISIBLE);
                        } else {
                            this.tipView.setVisibility(View.GONE);
                        }
                    } else if ("quickwithdraw".equals(CashierManager.withdrawMethod.paymentType) && CashierManager.withdrawCashDeskInfo != null) {
                        if (!TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleTextByType.quickWithdraw)) {
                            this.tipView.setText(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleTextByType.quickWithdraw);
                            this.tipView.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleText)) {
                            this.tipView.setText(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleText);
                            this.tipView.setVisibility(View.VISIBLE);
                        } else {
                            this.tipView.setVisibility(View.GONE);
                        }
                    } else {
                        this.tipView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    this.methodLayout.setVisibility(View.VISIBLE);
                    this.accountLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(CashierManager.withdrawMethod.iconUrl)) {
                        this.methodIcon.setTag(CashierManager.withdrawMethod.iconUrl);
                        this.loadMethodIcon(CashierManager.withdrawMethod.iconUrl, this.methodIcon);
                        this.methodIcon.setTag(CashierManager.withdrawMethod.iconUrl);
                        this.methodIcon.setVisibility(View.VISIBLE);
                    } else {
                        this.methodIcon.setVisibility(View.GONE);
                    }

                    // Builds the card label from the name, the description and a bracketed tail.
                    // For example, name "Bank", description "Debit" and payChannel "12345678" give
                    // "BankDebit(5678)".
                    String cardTitle = "";
                    if (!TextUtils.isEmpty(CashierManager.withdrawMethod.channelName)) {
                        cardTitle = cardTitle + CashierManager.withdrawMethod.channelName;
                    }

                    if (!TextUtils.isEmpty(CashierManager.withdrawMethod.channelDesc)) {
                        cardTitle = cardTitle + CashierManager.withdrawMethod.channelDesc;
                    }

                    // Show the last four digits of the card number.
                    if (!TextUtils.isEmpty(CashierManager.withdrawMethod.payChannel) && CashierManager.withdrawMethod.payChannel.length() > 3) {
                        // A length above 3 means at least four characters, so the substring start
                        // index is never negative.
                        cardTitle = cardTitle + "(" + CashierManager.withdrawMethod.payChannel.substring(CashierManager.withdrawMethod.payChannel.length() - 4, CashierManager.withdrawMethod.payChannel.length()) + ")";
                    }

                    // An empty label hides the title instead of leaving the previous text.
                    if (!TextUtils.isEmpty(cardTitle)) {
                        this.setMethodTitle(cardTitle);
                        this.methodTitle.setVisibility(View.VISIBLE);
                    } else {
                        this.methodTitle.setVisibility(View.GONE);
                    }

                    // A quickpay card flagged for repair asks for activation (type 4); otherwise
                    // the button is a normal withdraw (type 5).
                    if (this.isQuickPayType()) {
                        this.updateConfirmText(4);
                    } else {
                        this.updateConfirmText(5);
                    }

                    if (CashierManager.withdrawCashDeskInfo != null && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleTextByType.quickpay)) {
                        this.tipView.setText(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleTextByType.quickpay);
                        this.tipView.setVisibility(View.VISIBLE);
                    } else if (CashierManager.withdrawCashDeskInfo != null && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleText)) {
                        this.tipView.setText(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleText);
                        this.tipView.setVisibility(View.VISIBLE);
                    } else {
                        this.tipView.setVisibility(View.GONE);
                    }
                    break;
                // An unknown payment type is shown the same way as having no method: a prompt to
                // add a bank card, with button type 1.
                default:
                    this.methodLayout.setVisibility(View.VISIBLE);
                    this.accountLayout.setVisibility(View.GONE);
                    this.setMethodTitle(this.getActivity().getResources().getString(R.string.tt_cj_pay_add_new_bank_card));
                    this.updateConfirmText(1);
                    if (CashierManager.withdrawCashDeskInfo != null && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleText)) {
                        this.tipView.setText(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleText);
                        this.tipView.setVisibility(View.VISIBLE);
                    } else {
                        this.tipView.setVisibility(View.GONE);
                    }
            }
        } else {
            // No method is selected at all, so the page shows the same add-bank-card prompt and
            // button type 1 as an unknown type.
            this.methodLayout.setVisibility(View.VISIBLE);
            this.accountLayout.setVisibility(View.GONE);
            this.setMethodTitle(this.getActivity().getResources().getString(R.string.tt_cj_pay_add_new_bank_card));
            this.updateConfirmText(1);
            if (CashierManager.withdrawCashDeskInfo != null && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleText)) {
                this.tipView.setText(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageMiddleText);
                this.tipView.setVisibility(View.VISIBLE);
            } else {
                this.tipView.setVisibility(View.GONE);
            }
        }

        // The bottom tip follows the same rule as the middle tip: shown only when the configured
        // text is non-empty.
        if (CashierManager.withdrawCashDeskInfo != null && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageBottomText)) {
            this.bottomTip.setText(CashierManager.withdrawCashDeskInfo.promotionInfo.withdrawPageBottomText);
            this.bottomTip.setVisibility(View.VISIBLE);
        } else {
            this.bottomTip.setVisibility(View.GONE);
        }

        // The notice is bound only when notice data exists; otherwise the banner keeps whatever it
        // showed last.
        this.updateTopNotification();
        // Shows the page without animation once everything above has been filled.
        this.onVisibilityChanged(false, true);
    }

    private void updateTopNotification() {
        if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.cashierInfo != null && CashierManager.withdrawCashDeskInfo.cashierInfo.noticeInfo != null) {
            this.topNotification.bind(CashierManager.withdrawCashDeskInfo.cashierInfo.noticeInfo);
        }

    }

    @Override
    protected void setListeners(View view) {
        // Back hides the keyboard first, so it is closed before the activity handles the back
        // press.
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WithdrawFragment.this.getActivity() != null) {
                    WithdrawFragment.this.hideKeyboard();
                    WithdrawFragment.this.getActivity().onBackPressed();
                }

            }
        });
        // Confirm is disabled before execute, so a second tap cannot start a second flow. Flows
        // that stay on the page enable it again themselves, and flows that leave the page get it
        // back from refreshContent on the next onResume. With no network, only a toast is shown
        // and the button keeps its state.
        this.confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (UiUtils.isNetworkAvailable(WithdrawFragment.this.mContext)) {
                    WithdrawFragment.this.reportConfirmClick();
                    WithdrawFragment.this.updateConfirmButton(false);
                    WithdrawFragment.this.hideKeyboard();
                    WithdrawFragment.this.execute();
                } else {
                    UiUtils.showToast(WithdrawFragment.this.getActivity(), WithdrawFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_network_error), 1);
                }

            }
        });
        this.methodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps rejected by UiHelper.isClickValid are ignored.
                if (!UiHelper.isClickValid()) {
                    return;
                }

                WithdrawFragment.this.hideKeyboard();
                WithdrawFragment.this.reportCardSelect();
                Intent intent = new Intent(WithdrawFragment.this.getActivity(), WithdrawMethodActivity.class);
                WithdrawFragment.this.getActivity().startActivity(intent);
                PayUtils.setActivityFadeAnimation(WithdrawFragment.this.getActivity());
            }
        });
        // The account row always goes to the bind-account page, whatever account is bound.
        this.accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawFragment.this.openFastArrival();
            }
        });
        // Every edit goes through onAmountChanged, including the programmatic setText calls in
        // onAmountChanged itself and in the full-withdrawal button. afterTextChanged then tries
        // the one-time input report.
        this.variableAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                WithdrawFragment.this.onAmountChanged(sequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                WithdrawFragment.this.reportInputAmount();
            }
        });
        // Runs on every layout pass. ADJUST_RESIZE makes the visible frame shrink when the keyboard
        // opens. The mode is set only when it differs: setting it lays the window out again, which
        // would call this again.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (WithdrawFragment.this.getActivity() != null) {
                    if (WithdrawFragment.this.getActivity().getWindow().getAttributes().softInputMode != (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
                        WithdrawFragment.this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    Rect rect = new Rect();
                    WithdrawFragment.this.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // The keyboard counts as shown when it covers more than a quarter of the screen.
                    if (UiUtils.getScreenHeight(WithdrawFragment.this.getActivity()) - rect.bottom > UiUtils.getScreenHeight(WithdrawFragment.this.getActivity()) / 4) {
                        // The flag only records the open state; nothing else happens when the
                        // keyboard opens.
                        if (!WithdrawFragment.this.softKeyboardShown) {
                            WithdrawFragment.this.softKeyboardShown = true;
                        }
                    } else if (WithdrawFragment.this.softKeyboardShown) {
                        WithdrawFragment.this.softKeyboardShown = false;
                        WithdrawFragment.this.variableAmountEdit.setFocusable(false);
                        WithdrawFragment.this.updateConfirmButton(true);
                    }
                }

            }
        });
        // Touching the field undoes the focusability change made when the keyboard closed, and
        // opens the keyboard. Returning false lets the EditText still handle the touch itself, for
        // example to place the cursor.
        this.variableAmountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WithdrawFragment.this.variableAmountEdit.setFocusable(true);
                WithdrawFragment.this.variableAmountEdit.setFocusableInTouchMode(true);
                WithdrawFragment.this.variableAmountEdit.requestFocus();
                WithdrawFragment.this.showKeyboard(WithdrawFragment.this.getActivity(), WithdrawFragment.this.variableAmountEdit);
                return false;
            }
        });
        this.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiHelper.isClickValid()) {
                    WithdrawFragment.this.showMenuDialog();
                }

            }
        });
        // Fills the field with the whole balance as formatted by UiUtils.formatAmount. setText
        // runs onAmountChanged through the watcher, and the cursor is then moved to the end.
        this.fullWithdrawalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiHelper.isClickValid() && WithdrawFragment.this.variableAmountEdit != null && CashierManager.withdrawCashDeskInfo != null) {
                    WithdrawFragment.this.reportAllMoney();
                    WithdrawFragment.this.variableAmountEdit.setText(UiUtils.formatAmount(CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount));
                    WithdrawFragment.this.variableAmountEdit.setSelection(WithdrawFragment.this.variableAmountEdit.getText().length());
                    // Checks confirm once more, after the watcher has stored the new inputAmount.
                    WithdrawFragment.this.updateConfirmButton(true);
                }

            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean animated, final boolean show) {
        // Nothing happens once the fragment has no activity. An animated change is posted to the
        // root view so that it runs after the pending layout.
        if (this.getActivity() != null) {
            if (animated) {
                this.rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.animateView(WithdrawFragment.this.rootView, show, WithdrawFragment.this.getActivity(), PayUtils.createEmptyLoading(show, WithdrawFragment.this.getActivity()));
                    }
                });
            } else if (show) {
                UiUtils.setPageFlag(-1, this.getActivity());
                this.rootView.setVisibility(View.VISIBLE);
            } else {
                this.rootView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Serves icons from ImageCache first. On a miss it downloads with the shared OkHttp client,
     * decodes and caches the bitmap in the callback, and posts it to the main thread. A failed
     * download is ignored, so the view keeps its current image.
     */
    private void loadMethodIcon(final String url, final ImageView imageView) {
        Bitmap cached = ImageCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
        } else {
            Request request = new Request.Builder().url(url).build();
            NetworkClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    final Bitmap bitmap;
                    try {
                        // The response is closed in finally, so it is released even if decoding
                        // throws.
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    } finally {
                        response.close();
                    }
                    ImageCache.put(url, bitmap);
                    // OkHttp calls onResponse off the main thread, so the view update is posted to
                    // the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Only apply if the view still expects this icon.
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }

                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                }
            });
        }

    }

    /**
     * Routes a confirm tap by the selected method. For alipay and quick withdraw: no bank code
     * opens the bind-account page, needPwd "1" goes to confirmWithdrawOrCheck, and anything else
     * submits directly. For quickpay: a card that needs repair goes to the password page, then the
     * same needPwd split applies. No method or an unknown type starts card binding.
     */
    private void execute() {
        if (this.getActivity() != null) {
            if (CashierManager.withdrawMethod != null) {
                String paymentType = CashierManager.withdrawMethod.paymentType;
                byte typeIndex = -1;
                switch(paymentType.hashCode()) {
                    case -1414960566:
                        if (paymentType.equals("alipay")) {
                            typeIndex = 0;
                        }
                        break;
                    case -1066391653:
                        if (paymentType.equals("quickpay")) {
                            typeIndex = 2;
                        }
                        break;
                    case 382333943:
                        if (paymentType.equals("quickwithdraw")) {
                            typeIndex = 1;
                        }
                }

                switch(typeIndex) {
                    case 0:
                    case 1:
                        if (TextUtils.isEmpty(CashierManager.withdrawMethod.bankCode)) {
                            this.openFastArrival();
                        } else if ("1".equals(CashierManager.withdrawMethod.needPwd)) {
                            this.confirmWithdrawOrCheck();
                        } else {
                            this.submitWithdraw(CashierManager.withdrawMethod.paymentType);
                        }
                        break;
                    case 2:
                        // Because the repair check comes first, a card flagged for repair goes to
                        // the password page whatever needPwd says.
                        if (this.isQuickPayType()) {
                            this.verifyPassword();
                        } else if ("1".equals(CashierManager.withdrawMethod.needPwd)) {
                            this.confirmWithdrawOrCheck();
                        } else {
                            this.submitWithdraw(CashierManager.withdrawMethod.paymentType);
                        }
                        break;
                    default:
                        this.startBindCardFlow();
                }

            } else {
                this.startBindCardFlow();
            }
        }
    }

    /**
     * pwdStatus "0" opens the web page built from securityInfo.linkUrl. Any other status opens the
     * check page for a result (type 0, request 1000). Confirm is enabled again at once because the
     * flow continues on another page. Without securityInfo nothing happens, and the button waits
     * for the next refresh.
     */
    private void confirmWithdrawOrCheck() {
        if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.securityInfo != null && this.getActivity() != null) {
            if ("0".equals(CashierManager.withdrawCashDeskInfo.securityInfo.pwdStatus)) {
                this.openWebWithdraw();
            } else {
                this.openCheckPage(0, true);
            }

            this.updateConfirmButton(true);
        }

    }

    private void verifyPassword() {
        if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.securityInfo != null) {
            this.startPasswordPage(this.mContext);
        }

    }

    /**
     * Marks the withdraw page as the bind-card source before it opens the password component with
     * execute type 11.
     */
    private void startPasswordPage(Context context) {
        BindCardRouter.sourceType = BindCardRouter.WITHDRAW_PAGE;
        Intent intent = new Intent(context, PasswordComponentActivity.class);
        intent.putExtra("TTCJPayKeyPasswordExecuteTypeParams", 11);
        context.startActivity(intent);
        PayUtils.setActivityAddAnimation((Activity)this.mContext);
    }

    /**
     * Appends merchant_id, app_id, service=11 and event_id to securityInfo.linkUrl. The event id
     * is the merchant id, the uid and the current milliseconds joined with no separator; for
     * example, merchant "m1", uid "u2" and time 123 give "m1u2123".
     */
    public void openWebWithdraw() {
        if (UiHelper.isClickValid() && this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.securityInfo != null && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.securityInfo.linkUrl)) {
            long currentTimeMillis = System.currentTimeMillis();
            String eventId = CashierManager.withdrawCashDeskInfo.bankCardInfo.merchant_id + CashierManager.withdrawCashDeskInfo.securityInfo.uid + currentTimeMillis;
            String url = CashierManager.withdrawCashDeskInfo.securityInfo.linkUrl + "?merchant_id=" + CashierManager.withdrawCashDeskInfo.bankCardInfo.merchant_id + "&app_id=" + CashierManager.withdrawCashDeskInfo.bankCardInfo.appId + "&service=11&event_id=" + eventId;
            Intent intent = H5Activity.createIntent(this.getActivity(), url, "", true, "0", "#ffffff");
            this.getActivity().startActivity(intent);
            PayUtils.setActivityAddAnimation(this.getActivity());
        }

    }

    /**
     * Uses the same guard and event id as openWebWithdraw. The host comes from the configured base
     * URL, or else from the server type, and the page is titled with the record-list string.
     */
    public void openRecordList() {
        if (UiHelper.isClickValid() && this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.securityInfo != null && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.securityInfo.linkUrl)) {
            long currentTimeMillis = System.currentTimeMillis();
            String eventId = CashierManager.withdrawCashDeskInfo.bankCardInfo.merchant_id + CashierManager.withdrawCashDeskInfo.securityInfo.uid + currentTimeMillis;
            String url;
            // A configured base URL wins. Otherwise, server type 0 selects the test host.
            if (!TextUtils.isEmpty(CashierManager.getInstance().getBaseUrl())) {
                url = CashierManager.getInstance().getBaseUrl() + "/cashdesk_withdraw/recordList";
            } else {
                url = CashierManager.getInstance().getServerType() == 0 ? "https://withdraw-test.example/cashdesk_withdraw/recordList" : "https://withdraw.example/cashdesk_withdraw/recordList";
            }

            url = url + "?merchant_id=" + CashierManager.withdrawCashDeskInfo.bankCardInfo.merchant_id + "&app_id=" + CashierManager.withdrawCashDeskInfo.bankCardInfo.appId + "&event_id=" + eventId;
            Intent intent = H5Activity.createIntent(this.getActivity(), url, this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_record_list), true, "0", "#ffffff");
            this.getActivity().startActivity(intent);
            PayUtils.setActivityAddAnimation(this.getActivity());
        }

    }

    /**
     * Tears down everything that could call back into a destroyed view: the reused dialog, queued
     * query messages, the poller, the countdown (the handler is released so the thread's loop
     * ends) and the in-flight confirm request. The base class destroys the view last.
     */
    @Override
    public void onDestroyView() {
        if (this.menuDialog != null) {
            this.menuDialog.dismiss();
            this.menuDialog = null;
        }

        if (this.resultHandler != null) {
            this.resultHandler.removeCallbacksAndMessages(null);
        }

        if (this.pollHelper != null) {
            this.pollHelper.stop();
        }

        this.stopCountdown(true);
        if (this.pendingCall != null) {
            this.pendingCall.cancel();
        }

        super.onDestroyView();
    }

    /**
     * Sends the trade confirm with the amount in cents: the parsed input on variable pages,
     * riskInfo.tradeAmount on fixed ones. For example, input "12.5" gives toCents "1250" and an
     * amount of 1250. An empty input parses to 0, so no request, loading or busy state follows.
     */
    private void submitWithdraw(final String paymentType) {
        if (CashierManager.withdrawCashDeskInfo != null && this.getActivity() != null) {
            final PayRequest request = PayUtils.createPayRequest(this.getActivity(), CashierManager.withdrawCashDeskInfo, CashierManager.withdrawMethod);
            // createPayRequest can return null; in that case nothing is sent.
            if (request == null) {
                return;
            }

            request.method = "cashdesk.sdk.withdraw.confirm";
            if (this.withdrawType == TYPE_VARIABLE_AMOUNT) {
                request.amount = request.payAmount = this.parseAmount(this.toCents(this.inputAmount));
            } else {
                request.payAmount = CashierManager.withdrawCashDeskInfo.riskInfo.tradeAmount;
                request.amount = CashierManager.withdrawCashDeskInfo.riskInfo.tradeAmount;
            }

            if (request.payAmount != 0 && request.amount != 0) {
                String url = PayUtils.getGatewayUrl(true);
                // Success and failure go to the same handler, which tells them apart by the keys
                // in the JSON. The call is kept in pendingCall so it can be cancelled.
                this.pendingCall = RequestSender.send(url, PayUtils.buildPublicParams("tp.cashdesk.trade_confirm", request.toJsonString(), CashierManager.withdrawCashDeskInfo == null ? null : CashierManager.withdrawCashDeskInfo.bankCardInfo.appId), PayUtils.buildHeaderParams(url, "tp.cashdesk.trade_confirm"), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        WithdrawFragment.this.handleConfirmResult(object, paymentType, String.valueOf(request.payAmount));
                    }

                    @Override
                    public void onFailure(JSONObject object) {
                        WithdrawFragment.this.handleConfirmResult(object, paymentType, String.valueOf(request.payAmount));
                    }
                });
                // Loading and the activity's busy flag stay on until handleConfirmResult clears
                // them.
                this.showLoading();
                ((SingleFragmentActivity2)this.getActivity()).setBusy(true);
            }
        }

    }

    /**
     * True only for a quickpay method whose card has needRepaire "1". It selects the activate
     * label, the password route and the bank_name field in the analytics events.
     */
    private boolean isQuickPayType() {
        return CashierManager.withdrawMethod != null && "quickpay".equals(CashierManager.withdrawMethod.paymentType) && CashierManager.withdrawMethod.card != null && "1".equals(CashierManager.withdrawMethod.card.needRepaire);
    }

    /**
     * Runs on the UI thread and first undoes the submit state: loading, the disabled button and
     * the busy flag. An error_code key means the transport failed, a response object is parsed by
     * its code, and anything else counts as an empty response. Each case sends
     * wallet_tixian_confirm with a fixed result label or the server message.
     */
    private void handleConfirmResult(final JSONObject result, final String paymentType, final String amount) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (WithdrawFragment.this.getActivity() != null) {
                        WithdrawFragment.this.hideLoading();
                        WithdrawFragment.this.updateConfirmButton(true);
                        ((SingleFragmentActivity2)WithdrawFragment.this.getActivity()).setBusy(false);
                        if (result.has("error_code")) {
                            WithdrawFragment.this.reportConfirmResult(amount, "网络问题");
                            UiUtils.showToast(WithdrawFragment.this.getActivity(), WithdrawFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_network_error), 1);
                        } else if (result.has("response")) {
                            JSONObject response = result.optJSONObject("response");
                            if (response != null) {
                                TradeConfirmResponse payResult = AggregatePayParser.parsePayResult(response);
                                // CD0000 with a session id hands the session and the desk's
                                // processInfo to WithdrawQuery; its callback does nothing here.
                                // Without a session id, only the event is sent.
                                if ("CD0000".equals(payResult.code)) {
                                    if (!TextUtils.isEmpty(payResult.sessionId)) {
                                        WithdrawFragment.this.reportConfirmResult(amount, "提交成功");
                                        WithdrawQuery.query(WithdrawFragment.this.getActivity(), payResult.sessionId, CashierManager.withdrawCashDeskInfo != null ? CashierManager.withdrawCashDeskInfo.processInfo : null, false, new WithdrawQuery.QueryCallback() {
                                            @Override
                                            public void onResult(JSONObject object) {
                                            }
                                        });
                                    } else {
                                        WithdrawFragment.this.reportConfirmResult(amount, "缺少trade_no");
                                    }
                                } else {
                                    WithdrawFragment.this.reportConfirmResult(amount, payResult.msg);
                                    // A traceInfo with showType "1" takes priority over the code
                                    // and is shown as a dialog by the host activity.
                                    if (payResult.traceInfo != null && "1".equals(payResult.traceInfo.showType)) {
                                        WithdrawFragment.this.updateConfirmButton(true);
                                        ((SingleFragmentActivity2)WithdrawFragment.this.getActivity()).showDialog(payResult.traceInfo);
                                    } else {
                                        WithdrawFragment.this.hideLoading();
                                        // CD2105 carries the SMS token in the nickname field. It
                                        // is stored before the SMS check page (type 1) opens, so
                                        // that openCheckPage can pass it on.
                                        if ("CD2105".equals(payResult.code)) {
                                            WithdrawFragment.this.smsToken = payResult.nickname;
                                            WithdrawFragment.this.openCheckPage(1, false);
                                            WithdrawFragment.this.updateConfirmButton(true);
                                        } else if ("CD0001".equals(payResult.code)) {
                                            // CD0001 reports result code 108 to the pay callback
                                            // and closes the pages through
                                            // PayUtils.finishAllPages.
                                            CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                                            PayUtils.finishAllPages(WithdrawFragment.this.getActivity());
                                            WithdrawFragment.this.updateConfirmButton(true);
                                        } else if ("CD2104".equals(payResult.code)) {
                                            // CD2104 opens securityInfo.bindUrl when one is
                                            // configured; confirm is enabled again either way.
                                            if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.securityInfo != null && !TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.securityInfo.bindUrl)) {
                                                Intent intent = H5Activity.createIntent(WithdrawFragment.this.getActivity(), CashierManager.withdrawCashDeskInfo.securityInfo.bindUrl, "", true, "0", "#ffffff");
                                                WithdrawFragment.this.getActivity().startActivity(intent);
                                                PayUtils.setActivityAddAnimation(WithdrawFragment.this.getActivity());
                                            }

                                            WithdrawFragment.this.updateConfirmButton(true);
                                        } else if (BaseResponse2.hasCode4009(payResult.code)) {
                                            // A code matched by hasCode4009 is a rate limit: the
                                            // message is shown, and the number that
                                            // parseTrailingNumber takes from the code becomes the
                                            // countdown length in seconds.
                                            WithdrawFragment.this.showLimitFlowTip(payResult.msg, BaseResponse2.parseTrailingNumber(payResult.code));
                                        } else {
                                            // Any other code shows the server message when there
                                            // is one, and enables confirm again.
                                            if (!TextUtils.isEmpty(payResult.msg) && WithdrawFragment.this.getActivity() != null) {
                                                UiUtils.showToast(WithdrawFragment.this.getActivity(), payResult.msg, 1);
                                            }

                                            WithdrawFragment.this.updateConfirmButton(true);
                                        }
                                    }
                                }
                            }
                        } else {
                            WithdrawFragment.this.reportConfirmResult(amount, "response为空");
                            UiUtils.showToast(WithdrawFragment.this.getActivity(), WithdrawFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_network_error), 1);
                        }

                    }
                }
            });
        }

    }

    /**
     * The toast and its impression event happen only for a non-empty tip. A positive seconds value
     * starts the countdown, which keeps confirm disabled until it ends; zero or fewer seconds
     * leave the button as it is.
     */
    private void showLimitFlowTip(String tip, int seconds) {
        if (this.getActivity() != null) {
            if (!TextUtils.isEmpty(tip)) {
                UiUtils.showToast(this.getActivity(), tip);
                BindCardEventUtils.uploadBindPhoneEvent(this.getActivity(), "wallet_pv_limit_toast_imp", null);
            }

            if (seconds > 0) {
                this.startCountdown(seconds);
            }

        }
    }

    /**
     * Sets the label for a page state and appends the remaining countdown in brackets; for
     * example, label "Withdraw" with countdownSeconds 7 shows "Withdraw(7)". Types 1 to 4 are
     * prompts, type 5 and default use cashierInfo.confirmBtnDesc or the stock confirm text, and
     * type 6 keeps the stored label. Nothing happens without an activity, a button or desk info.
     */
    private void updateConfirmText(int type) {
        if (this.getActivity() != null && this.confirmButton != null && CashierManager.withdrawCashDeskInfo != null) {
            String empty = "";
            switch(type) {
                case 1:
                    this.confirmButtonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_add_savings_card_to_withdraw);
                    this.confirmButton.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_add_savings_card_to_withdraw) + (this.countdownSeconds > 0L ? "(" + this.countdownSeconds + ")" : empty));
                    break;
                case 2:
                    this.confirmButtonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_add_ali_account_to_withdraw);
                    this.confirmButton.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_add_ali_account_to_withdraw) + (this.countdownSeconds > 0L ? "(" + this.countdownSeconds + ")" : empty));
                    break;
                case 3:
                    this.confirmButtonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_add_quick_arrival_instant_method_to_withdraw);
                    this.confirmButton.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_add_quick_arrival_instant_method_to_withdraw) + (this.countdownSeconds > 0L ? "(" + this.countdownSeconds + ")" : empty));
                    break;
                case 4:
                    this.confirmButtonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_activate);
                    this.confirmButton.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_activate) + (this.countdownSeconds > 0L ? "(" + this.countdownSeconds + ")" : empty));
                    break;
                case 5:
                    if (!TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.cashierInfo.confirmBtnDesc)) {
                        this.confirmButtonText = CashierManager.withdrawCashDeskInfo.cashierInfo.confirmBtnDesc;
                        this.confirmButton.setText(CashierManager.withdrawCashDeskInfo.cashierInfo.confirmBtnDesc + (this.countdownSeconds > 0L ? "(" + this.countdownSeconds + ")" : empty));
                    } else {
                        this.confirmButtonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_confirm);
                        this.confirmButton.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_confirm) + (this.countdownSeconds > 0L ? "(" + this.countdownSeconds + ")" : empty));
                    }
                    break;
                case 6:
                    // Keep the current label and only refresh the countdown suffix.
                    if (TextUtils.isEmpty(this.confirmButtonText)) {
                        if (!TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.cashierInfo.confirmBtnDesc)) {
                            this.confirmButtonText = CashierManager.withdrawCashDeskInfo.cashierInfo.confirmBtnDesc;
                        } else {
                            this.confirmButtonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_confirm);
                        }
                    }

                    this.confirmButton.setText(this.confirmButtonText + (this.countdownSeconds > 0L ? "(" + this.countdownSeconds + ")" : empty));
                    break;
                default:
                    if (!TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.cashierInfo.confirmBtnDesc)) {
                        this.confirmButtonText = CashierManager.withdrawCashDeskInfo.cashierInfo.confirmBtnDesc;
                        this.confirmButton.setText(CashierManager.withdrawCashDeskInfo.cashierInfo.confirmBtnDesc + (this.countdownSeconds > 0L ? "(" + this.countdownSeconds + ")" : empty));
                    } else {
                        this.confirmButtonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_confirm);
                        this.confirmButton.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_confirm) + (this.countdownSeconds > 0L ? "(" + this.countdownSeconds + ")" : empty));
                    }
            }

            // A running countdown forces the button off. With none running,
            // updateConfirmButton(true) still applies its own checks.
            this.updateConfirmButton(this.countdownSeconds == 0L);
        }
    }

    /**
     * With enable false, the button is simply disabled and the state reported. With enable true it
     * is worked out from the amount, the balance, withdrawBtnStatus and the countdown. Every call
     * sends wallet_tixian_confirm_enable, including the one made on each countdown tick.
     */
    private void updateConfirmButton(boolean enable) {
        if (this.getActivity() != null && this.confirmButton != null && CashierManager.withdrawCashDeskInfo != null) {
            if (enable) {
                if (this.withdrawType == TYPE_VARIABLE_AMOUNT) {
                    if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount >= 0 && !TextUtils.isEmpty(this.inputAmount)) {
                        int amount = this.parseAmount(this.toCents(this.inputAmount));
                        // -1 (over the balance) and -2 (overflow) both show the over-balance hint
                        // in the link colour. For example, a balance of 1000 and input "10.01"
                        // give 1001, so parseAmount returns -1.
                        if (amount != -1 && amount != -2) {
                            this.variableAmountDesc.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_withdrawal_amount, UiUtils.formatAmount(CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount)));
                            this.variableAmountDesc.setTextColor(this.getActivity().getResources().getColor(R.color.tt_cj_pay_color_gray_153));
                            boolean canSubmit;
                            // Every condition must hold. An amount of 0, such as input "0" or
                            // "0.00", keeps confirm off while the hint stays normal.
                            if (!"1".equals(CashierManager.withdrawCashDeskInfo.cashierInfo.noticeInfo.withdrawBtnStatus) || amount <= 0 || CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount <= 0 || this.countdownSeconds != 0L) {
                                canSubmit = false;
                            } else {
                                canSubmit = true;
                            }

                            this.confirmButton.setEnabled(canSubmit);
                            this.confirmButton.setVisibility(View.VISIBLE);
                            this.reportConfirmEnable(canSubmit ? "1" : "0");
                        } else {
                            this.variableAmountDesc.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_input_amount_over_the_balance));
                            this.variableAmountDesc.setTextColor(ResourceUtils.getLinkTextColor());
                            this.confirmButton.setEnabled(false);
                            this.confirmButton.setVisibility(View.VISIBLE);
                            this.reportConfirmEnable("0");
                        }
                    } else {
                        // Empty input restores the normal balance hint and keeps confirm off.
                        this.variableAmountDesc.setText(this.getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_withdrawal_amount, UiUtils.formatAmount(CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount)));
                        this.variableAmountDesc.setTextColor(this.getActivity().getResources().getColor(R.color.tt_cj_pay_color_gray_153));
                        this.confirmButton.setEnabled(false);
                        this.confirmButton.setVisibility(View.VISIBLE);
                        this.reportConfirmEnable("0");
                    }
                } else {
                    // On fixed pages the balance is compared with the amount only when the balance
                    // line is shown, which is status "1".
                    boolean balanceShown = "1".equals(CashierManager.withdrawCashDeskInfo.payChannels.balance.status);
                    boolean canSubmit = true;
                    if (!"1".equals(CashierManager.withdrawCashDeskInfo.cashierInfo.noticeInfo.withdrawBtnStatus) || CashierManager.withdrawCashDeskInfo.riskInfo.tradeAmount <= 0 || this.countdownSeconds != 0L) {
                        canSubmit = false;
                    }

                    // For example, tradeAmount 500 with a balance of 300 disables confirm when the
                    // status is "1"; with any other status the two values are not compared.
                    if (balanceShown) {
                        if (!canSubmit || CashierManager.withdrawCashDeskInfo.riskInfo.tradeAmount > CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount) {
                            canSubmit = false;
                        }
                    }

                    this.confirmButton.setEnabled(canSubmit);
                    this.confirmButton.setVisibility(View.VISIBLE);
                    this.reportConfirmEnable(canSubmit ? "1" : "0");
                }
            } else {
                this.confirmButton.setEnabled(false);
                this.confirmButton.setVisibility(View.VISIBLE);
                this.reportConfirmEnable("0");
            }
        }
    }

    /**
     * Corrects the typed amount, stores it in inputAmount and checks confirm again. Each setText
     * here re-enters this method through the watcher with the corrected text, and the two early
     * returns leave the rest to that re-entered call.
     */
    private void onAmountChanged(String text) {
        if (TextUtils.isEmpty(text)) {
            // Empty text stores an empty inputAmount, which keeps confirm off.
            this.inputAmount = this.variableAmountEdit.getText().toString();
            this.updateConfirmButton(true);
        } else {
            // A lone "." becomes "0.", which the re-entered call then stores.
            if (text.equals(".")) {
                this.variableAmountEdit.setText("0.");
                this.variableAmountEdit.setSelection(this.variableAmountEdit.getText().length());
                return;
            }

            // A leading zero followed by a digit collapses to "0": "05" and "00" both become "0",
            // while "0." is kept.
            if (text.length() == 2 && text.startsWith("0") && !text.endsWith(".")) {
                this.variableAmountEdit.setText("0");
                this.variableAmountEdit.setSelection(this.variableAmountEdit.getText().length());
                return;
            }

            if (text.contains(".")) {
                // Allow at most two digits after the decimal point.
                String[] parts = text.split("\\.");
                // The limit is the integer length plus the dot plus two decimals. For "123.456" it
                // is 3 + 3 = 6, so the text becomes "123.45".
                int maxLength = 3;
                if (parts.length > 0 && !TextUtils.isEmpty(parts[0])) {
                    maxLength += parts[0].length();
                }

                if (text.length() > maxLength) {
                    this.variableAmountEdit.setText(text.subSequence(0, maxLength));
                    this.variableAmountEdit.setSelection(this.variableAmountEdit.getText().length());
                }
            } else if (text.length() > 8) {
                this.variableAmountEdit.setText(text.subSequence(0, 8));
                this.variableAmountEdit.setSelection(this.variableAmountEdit.getText().length());
            }

            // The value is read back from the field, so the stored text is the corrected one.
            this.inputAmount = this.variableAmountEdit.getText().toString();
            this.updateConfirmButton(true);
        }

    }

    // Converts a yuan amount string into a cents digit string.
    private String toCents(String text) {
        // Worked cases: "12" gives "1200", "12.5" gives "1250", "12.34" gives "1234", "12." gives
        // "1200" and ".5" gives "50". Empty text or a detached fragment returns null, which
        // parseAmount treats as 0.
        if (!TextUtils.isEmpty(text) && this.getActivity() != null) {
            if (!text.contains(".")) {
                return text + "00";
            } else {
                String digits = "";
                String[] parts = text.split("\\.");
                if (parts != null && parts.length > 0) {
                    for(int i = 0; i < parts.length; ++i) {
                        if (!TextUtils.isEmpty(parts[i])) {
                            digits = digits + parts[i];
                        }
                    }

                    if (!TextUtils.isEmpty(digits)) {
                        // A single part happens when the dot ends the text, because split drops
                        // trailing empty strings.
                        if (parts.length > 1) {
                            // One decimal digit needs one padding zero; two decimal digits are
                            // already cents.
                            if (parts[parts.length - 1].length() == 1) {
                                digits = digits + "" + "0";
                            }
                        } else {
                            digits = digits + "00";
                        }

                        return digits;
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    // Returns -2 on int overflow and -1 when the amount exceeds the balance.
    private int parseAmount(String cents) {
        // Builds the integer digit by digit so that overflow can be detected, then compares it
        // with the balance in the same unit. For example, "1250" with a balance of 2000 returns
        // 1250, and with a balance of 1000 returns -1. Empty input, a detached fragment or missing
        // desk info return 0.
        if (!TextUtils.isEmpty(cents) && this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null) {
            int i = 0;
            int value = 0;

            for(int length = cents.length(); i < length; ++i) {
                // Each character becomes a digit by subtracting '0' (48); the text is expected to
                // hold digits only.
                int digit = cents.charAt(i) - 48;
                // 214748364 is Integer.MAX_VALUE / 10, so above it value * 10 alone would
                // overflow.
                if (value > 214748364) {
                    return -2;
                }

                // At exactly that value the next digit may be at most 7, the last digit of
                // MAX_VALUE. "2147483648" therefore returns -2.
                if (value == 214748364 && Integer.MAX_VALUE - value * 10 < digit) {
                    return -2;
                }

                value = value * 10 + digit;
            }

            if (value > CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount) {
                return -1;
            } else {
                return value;
            }
        } else {
            return 0;
        }
    }

    public void hideKeyboard() {
        // Only variable pages have an input field, so fixed pages skip the call.
        if (this.withdrawType == TYPE_VARIABLE_AMOUNT && this.variableAmountEdit != null) {
            KeyboardHelper.hideSoftInput(this.getActivity());
        }

    }

    /**
     * Resumes a countdown that onStop interrupted, taking off whole elapsed seconds. For example,
     * 10 seconds left and 4.5 s away restart the count at 6, while 12 s away end it at once
     * through onCountdownEnd.
     */
    @Override
    public void onStart() {
        super.onStart();
        long currentTimeMillis = System.currentTimeMillis();
        long pausedAt = this.pauseTime;
        long elapsed = currentTimeMillis - pausedAt;
        // A pauseTime above 0 with countingDown false is the state onStop leaves after stopping a
        // countdown. Because countingDown starts true, the first onStop also leaves this state,
        // with 0 seconds, and the next onStart just runs onCountdownEnd.
        if (pausedAt > 0L && !this.countingDown.get()) {
            long remaining = this.countdownSeconds;
            long elapsedSeconds = elapsed / 1000L;
            if (remaining - elapsedSeconds > 0L) {
                int seconds = (int)(remaining - elapsedSeconds);
                this.countdownSeconds = seconds;
                // The label is updated before the thread starts, so the shortened count shows at
                // once.
                this.updateConfirmText(6);
                this.startCountdown(seconds);
            } else {
                this.onCountdownEnd();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        this.hideKeyboard();
        // While counting, the thread is stopped but the handler is kept, and the time is recorded
        // for onStart. Otherwise any leftover count is cleared, so onStart does nothing.
        if (this.countingDown.get()) {
            this.stopCountdown(false);
            this.pauseTime = System.currentTimeMillis();
        } else {
            this.pauseTime = 0L;
            this.countdownSeconds = 0L;
        }

    }

    /**
     * Showing the keyboard is best effort: any exception from the input method service is
     * swallowed.
     */
    private void showKeyboard(Context context, View view) {
        try {
            // The string is the value of Context.INPUT_METHOD_SERVICE.
            InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(view, 0);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Each view is read into a local and checked for null, so these helpers do nothing before
     * bindViews has run.
     */
    private void showLoading() {
        TTCJPayTextLoadingView loadingView = this.loadingView;
        if (loadingView != null) {
            loadingView.show();
        }

    }

    private void hideLoading() {
        TTCJPayTextLoadingView loadingView = this.loadingView;
        if (loadingView != null) {
            loadingView.hide();
        }

    }

    /**
     * Swaps the method arrow for a spinner and shows the mask view while a poll runs.
     * onQueryResult checks the spinner's visibility to decide whether to redraw.
     */
    private void showMethodRefreshing() {
        ImageView arrow = this.methodArrow;
        if (arrow != null) {
            arrow.setVisibility(View.GONE);
        }

        ProgressBar bar = this.methodRefreshLoading;
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }

        View mask = this.transMaskView;
        if (mask != null) {
            mask.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Undoes showMethodRefreshing. stopQuery always calls it, whether or not the spinner was
     * shown.
     */
    private void hideMethodRefreshing() {
        ImageView arrow = this.methodArrow;
        if (arrow != null) {
            arrow.setVisibility(View.VISIBLE);
        }

        ProgressBar bar = this.methodRefreshLoading;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }

        View mask = this.transMaskView;
        if (mask != null) {
            mask.setVisibility(View.GONE);
        }

    }

    /**
     * Handles a polled cashier result. A null or invalid result counts as a failed attempt and may
     * retry. A valid one replaces CashierManager.withdrawCashDeskInfo and the manager's merchant
     * and app ids, and the poll stops with result "1".
     */
    private void onQueryResult(CashierResult result) {
        if (this.getActivity() == null) {
            return;
        }

        if (result == null) {
            this.onQueryError();
        } else if (this.isResultValid(result)) {
            CashierManager.withdrawCashDeskInfo = result;
            CashierManager.getInstance().setMerchantId(CashierManager.withdrawCashDeskInfo.bankCardInfo.merchant_id).setAppId(CashierManager.withdrawCashDeskInfo.bankCardInfo.appId);
            ProgressBar bar = this.methodRefreshLoading;
            // Only polls started with the spinner showing reselect the channel for pendingOrderId
            // and redraw the page; a silent poll only updates the shared data.
            if (bar != null && bar.getVisibility() == View.VISIBLE) {
                WithdrawNavigator.selectWithdrawChannel(this.pendingOrderId);
                this.refreshContent();
            }

            this.stopQuery("1");
        } else {
            this.onQueryError();
        }

    }

    /**
     * Retries until PollHelper reports it is exhausted, then stops with result "0".
     */
    private void onQueryError() {
        PollHelper helper = this.pollHelper;
        if (helper != null) {
            if (helper.isExhausted()) {
                this.stopQuery("0");
            } else {
                this.pollHelper.retry();
            }
        }

    }

    /**
     * Ends a poll. It drops queued result messages so none is handled after the stop, records the
     * result on the helper, clears polling and the activity's busy flag, and restores the method
     * row.
     */
    private void stopQuery(String result) {
        ResultHandler handler = this.resultHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        PollHelper helper = this.pollHelper;
        if (helper != null) {
            helper.setResult(result);
            this.pollHelper.stop();
        }

        this.polling = false;
        if (this.getActivity() != null) {
            ((SingleFragmentActivity2)this.getActivity()).setBusy(false);
        }

        this.hideMethodRefreshing();
    }

    /**
     * Starts a poll unless one is already running, and marks the activity busy until stopQuery.
     * The order id is stored first, so a call made during a running poll still changes which
     * channel onQueryResult selects.
     */
    public void startQuery(boolean showRefreshing, String orderId) {
        this.pendingOrderId = orderId;
        if (this.getActivity() == null) {
            return;
        }

        if (!this.polling && this.pollHelper != null) {
            this.polling = true;
            ((SingleFragmentActivity2)this.getActivity()).setBusy(true);
            this.pollHelper.start();
            if (showRefreshing) {
                this.showMethodRefreshing();
            }
        }

    }

    private boolean isResultValid(CashierResult result) {
        return result != null && this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null;
    }

    /**
     * Returns the first quickpay card whose status is "1", or null when the result is null or no
     * card matches.
     */
    private CardInfo findSelectedMethod(CashierResult result) {
        if (result == null) {
            return null;
        }

        for (int i = 0; i < result.payChannels.quickPay.cards.size(); i++) {
            CardInfo method = result.payChannels.quickPay.cards.get(i);
            if ("1".equals(method.status)) {
                return method;
            }
        }

        return null;
    }

    /**
     * Opens the password or SMS check page. Check type 1 adds the bound mobile in a UserIdentity
     * and the token saved from a CD2105 answer, and both types carry the amount in cents. With
     * forResult the page answers request 1000, which onActivityResult reads for a rate-limit tip.
     */
    private void openCheckPage(int checkType, boolean forResult) {
        if (this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null) {
            Intent intent = new Intent(this.getActivity(), WithdrawPwdOrSmsCodeCheckActivity.class);
            intent.putExtra("TTCJPayKeyWithdrawCheckTypeParams", checkType);
            if (1 == checkType) {
                UserIdentity param = new UserIdentity();
                param.mobile = CashierManager.withdrawCashDeskInfo.securityInfo.mobile;

                intent.putExtra("param_ul_pay_sms_real_name", param);
                intent.putExtra(WithdrawPwdOrSmsCodeCheckActivity.SMS_TOKEN_PARAMS_KEY, this.smsToken);
            }

            intent.putExtra("TTCJPayKeyWithdrawAmountParams", this.withdrawType == TYPE_VARIABLE_AMOUNT ? this.parseAmount(this.toCents(this.inputAmount)) : CashierManager.withdrawCashDeskInfo.riskInfo.tradeAmount);
            if (forResult) {
                this.startActivityForResult(intent, 1000);
            } else {
                this.startActivity(intent);
            }

            PayUtils.setActivityFadeAnimation(this.getActivity());
        }

    }

    /**
     * Opens a menu at the bottom of the screen with the record-list entry and a cancel button,
     * both of which close it.
     */
    private void showMenuDialog() {
        if (this.getActivity() == null) {
            return;
        }

        // The dialog is built once and reused. It is full screen width with wrapped height, and
        // BOTTOM gravity places it at the bottom.
        if (this.menuDialog == null) {
            View view = this.getActivity().getLayoutInflater().inflate(R.layout.tt_cj_pay_view_withdraw_menu_dialog_layout, null);
            ((TextView)view.findViewById(R.id.tt_cj_pay_withdraw_record_list)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WithdrawFragment.this.openRecordList();
                    if (WithdrawFragment.this.menuDialog != null) {
                        WithdrawFragment.this.menuDialog.dismiss();
                    }

                }
            });
            ((TextView)view.findViewById(R.id.tt_cj_pay_cancel_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WithdrawFragment.this.menuDialog != null) {
                        WithdrawFragment.this.menuDialog.dismiss();
                    }

                }
            });
            // The dialog is not cancelable but is cancelled by a touch outside it, and its cancel
            // listener does nothing.
            this.menuDialog = new PayDialog.Builder(this.getActivity(), R.style.TT_CJ_Pay_Dialog_With_Layer).setContentView2(view).setCancelable2(false).setCanceledOnTouchOutside2(Boolean.valueOf(true)).setOnCancelListener2(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            }).create();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = UiUtils.getScreenWidth(this.getActivity());
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
            Window window = this.menuDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.x = 0;
            attributes.y = 0;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
            window.setWindowAnimations(R.style.TT_CJ_Pay_Dialog_Window_Anim_Up_Or_Down);
            this.menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consume the back key.
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                }
            });
        }

        // Because the dialog is reused, a repeated tap only shows it again when it is hidden.
        if (!this.menuDialog.isShowing()) {
            this.menuDialog.show();
        }

    }

    /**
     * Sends wallet_tixian_imp with the notice flag, the record flag, the balance, the withdraw
     * amount (empty on variable pages), the account type ("addcard" with no method), active_card
     * and loading_time.
     */
    private void reportPageShow() {
        if (this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null) {
            Map<String, String> map = PayUtils.getRequestParams(this.getActivity(), null);
            map.put("is_paytype_notice_show", TextUtils.isEmpty(CashierManager.withdrawCashDeskInfo.cashierInfo.noticeInfo.notice) ? "0" : "1");
            map.put("is_tixian_record_show", "1");
            map.put("balance_amount", String.valueOf(CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount));
            if (this.withdrawType == TYPE_FIXED_AMOUNT) {
                map.put("withdraw_amount", String.valueOf(CashierManager.withdrawCashDeskInfo.riskInfo.tradeAmount));
            } else {
                map.put("withdraw_amount", "");
            }

            if (CashierManager.withdrawMethod != null) {
                map.put("account_type", CashierManager.withdrawMethod.paymentType);
            } else {
                map.put("account_type", "addcard");
            }

            map.put("active_card", "0");
            // active_card becomes "1" if any quickpay card is not flagged for repair.
            if (CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawCashDeskInfo.payChannels != null && CashierManager.withdrawCashDeskInfo.payChannels.quickPay != null && CashierManager.withdrawCashDeskInfo.payChannels.quickPay.cards != null) {
                for (CardInfo method : CashierManager.withdrawCashDeskInfo.payChannels.quickPay.cards) {
                    if (!"1".equals(method.needRepaire)) {
                        map.put("active_card", "1");
                    }
                }
            }

            // loading_time is now minus the start time passed in, in milliseconds; it is left out
            // when no start time was passed.
            if (this.loadStartTime != 0L) {
                map.put("loading_time", String.valueOf(System.currentTimeMillis() - this.loadStartTime));
            }

            if (CashierManager.getInstance().getEventObserver() != null) {
                CashierManager.getInstance().getEventObserver().onEvent("wallet_tixian_imp", map);
            }
        }

    }

    /**
     * Sends wallet_tixian_inputmoney once, with the amount in cents. The flag is set before the
     * amount is checked, so if the first amount is negative (over the balance or overflowing), no
     * event is ever sent.
     */
    private void reportInputAmount() {
        if (this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null && !TextUtils.isEmpty(this.inputAmount) && !this.amountReported) {
            this.amountReported = true;
            int amount = this.parseAmount(this.toCents(this.inputAmount));
            if (amount < 0) {
                return;
            }

            Map<String, String> map = PayUtils.getRequestParams(this.getActivity(), null);
            map.put("input_amount", String.valueOf(amount));
            if (CashierManager.getInstance().getEventObserver() != null) {
                CashierManager.getInstance().getEventObserver().onEvent("wallet_tixian_inputmoney", map);
            }
        }

    }

    /**
     * account_type is "addcard" when no method is selected, the same value the page impression
     * uses.
     */
    private void reportCardSelect() {
        if (this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null) {
            Map<String, String> map = PayUtils.getRequestParams(this.getActivity(), null);
            if (CashierManager.withdrawMethod != null) {
                map.put("account_type", CashierManager.withdrawMethod.paymentType);
            } else {
                map.put("account_type", "addcard");
            }

            if (CashierManager.getInstance().getEventObserver() != null) {
                CashierManager.getInstance().getEventObserver().onEvent("wallet_tixian_cardselect", map);
            }
        }

    }

    private void reportConfirmResult(String amount, String result) {
        // Needs a selected method; without one no confirm-result event is sent.
        if (this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawMethod != null) {
            Map<String, String> map = PayUtils.getRequestParams(this.getActivity(), null);
            map.put("account_type", CashierManager.withdrawMethod.paymentType);
            map.put("tixian_result", result);
            map.put("tixian_amount", amount);
            if (CashierManager.getInstance().getEventObserver() != null) {
                CashierManager.getInstance().getEventObserver().onEvent("wallet_tixian_confirm", map);
            }
        }

    }

    private void reportAllMoney() {
        if (this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawMethod != null) {
            Map<String, String> map = PayUtils.getRequestParams(this.getActivity(), null);
            map.put("account_type", CashierManager.withdrawMethod.paymentType);
            // tixian_amount is the full balance, the same value the button puts in the field.
            map.put("tixian_amount", String.valueOf(CashierManager.withdrawCashDeskInfo.payChannels.balance.balanceAmount));
            if (CashierManager.getInstance().getEventObserver() != null) {
                CashierManager.getInstance().getEventObserver().onEvent("wallet_tixian_allmoney", map);
            }
        }

    }

    private void reportConfirmClick() {
        if (this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawMethod != null) {
            Map<String, String> map = PayUtils.getRequestParams(this.getActivity(), null);
            map.put("account_type", CashierManager.withdrawMethod.paymentType);
            // On variable pages the amount is in cents and can be -1 or -2 when the input is over
            // the balance or overflows.
            map.put("tixian_amount", String.valueOf(this.withdrawType == TYPE_VARIABLE_AMOUNT ? this.parseAmount(this.toCents(this.inputAmount)) : CashierManager.withdrawCashDeskInfo.riskInfo.tradeAmount));
            if (this.isQuickPayType()) {
                map.put("bank_name", CashierManager.withdrawMethod.channelName);
            }

            if (!TextUtils.isEmpty(this.confirmButtonText)) {
                map.put("button_name", this.confirmButtonText);
            }

            if (CashierManager.getInstance().getEventObserver() != null) {
                CashierManager.getInstance().getEventObserver().onEvent("wallet_tixian_confirm_click", map);
            }
        }

    }

    private void reportConfirmEnable(String status) {
        if (this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null && CashierManager.withdrawMethod != null) {
            Map<String, String> map = PayUtils.getRequestParams(this.getActivity(), null);
            map.put("account_type", CashierManager.withdrawMethod.paymentType);
            map.put("tixian_amount", String.valueOf(this.withdrawType == TYPE_VARIABLE_AMOUNT ? this.parseAmount(this.toCents(this.inputAmount)) : CashierManager.withdrawCashDeskInfo.riskInfo.tradeAmount));
            if (this.isQuickPayType()) {
                map.put("bank_name", CashierManager.withdrawMethod.channelName);
            }

            if (!TextUtils.isEmpty(this.confirmButtonText)) {
                map.put("button_name", this.confirmButtonText);
            }

            // status "1" means enabled. Because updateConfirmButton calls this on every check,
            // including each countdown tick, the event repeats often.
            map.put("status", status);
            if (CashierManager.getInstance().getEventObserver() != null) {
                CashierManager.getInstance().getEventObserver().onEvent("wallet_tixian_confirm_enable", map);
            }
        }

    }

    private void reportBindAccountClick() {
        if (this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null) {
            // withdrawMethod is used without a null check. This path is reached from the account row
            // and from account types that exist only when withdrawMethod is set.
            Map<String, String> map = PayUtils.getRequestParams(this.getActivity(), null);
            map.put("account_type", CashierManager.withdrawMethod.paymentType);
            if (CashierManager.getInstance().getEventObserver() != null) {
                CashierManager.getInstance().getEventObserver().onEvent("wallet_tixian_daozhangzhanghu_qubangding_click", map);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK from the check page (request 1000) is handled. A missing seconds extra
        // defaults to 0, which shows the tip without a countdown.
        if (resultCode == Activity.RESULT_OK && intent != null && requestCode == 1000) {
            int seconds = intent.getIntExtra("tt_cj_pay_intent_params_limit_flow_seconds", 0);
            // A null tip skips the toast, but a positive seconds value still starts the countdown.
            this.showLimitFlowTip(intent.getStringExtra("tt_cj_pay_intent_params_limit_flow_tips"), seconds);
        }

    }

    /**
     * Runs the rate-limit count on a plain thread that sleeps one second per tick and sends each
     * remaining value to countdownHandler. For example, 3 seconds give ticks 3, 2 and 1 about a
     * second apart, and the end message about three seconds after the start. If a thread is still
     * alive, it keeps running and this call only sets countingDown again.
     */
    private void startCountdown(final int seconds) {
        this.countingDown.set(true);
        Thread thread = this.countdownThread;
        if (thread != null && thread.isAlive()) {
            return;
        }

        this.countdownThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The loop stops early when the count is cancelled, a newer thread has replaced
                // this one, or onDestroyView has released the handler.
                for (int i = seconds; i > 0 && WithdrawFragment.this.countingDown.get() && WithdrawFragment.this.countdownThread == this && WithdrawFragment.this.countdownHandler != null; i--) {
                    Message message = WithdrawFragment.this.countdownHandler.obtainMessage();
                    message.arg1 = i;
                    // countdownSeconds is written before the message is sent, so updateConfirmText
                    // reads this tick's value.
                    WithdrawFragment.this.countdownSeconds = message.arg1;
                    message.what = 0;
                    WithdrawFragment.this.countdownHandler.sendMessage(message);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The end message is sent only when the loop ran out naturally. A stopped
                // countdown never calls onCountdownEnd from here.
                if (WithdrawFragment.this.countingDown.get() && WithdrawFragment.this.countdownThread == this && WithdrawFragment.this.countdownHandler != null) {
                    Message message = WithdrawFragment.this.countdownHandler.obtainMessage();
                    WithdrawFragment.this.countdownSeconds = 0L;
                    message.what = MSG_COUNTDOWN_END;
                    WithdrawFragment.this.countdownHandler.sendMessage(message);
                }
            }
        };
        this.countdownThread.start();
    }

    /**
     * Stops the ticks: clears the flag, drops queued tick and end messages, and detaches the
     * thread. With release true it also drops the handler, as onDestroyView does; onStop keeps the
     * handler so that onStart can resume.
     */
    private void stopCountdown(boolean release) {
        this.countingDown.set(false);
        CountdownHandler handler = this.countdownHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            if (release) {
                this.countdownHandler = null;
            }
        }

        this.countdownThread = null;
    }

    /**
     * Clears all countdown state and redraws the label without a suffix, which enables confirm
     * again if its other checks pass.
     */
    private void onCountdownEnd() {
        this.countingDown.set(false);
        this.pauseTime = 0L;
        this.countdownSeconds = 0L;
        this.updateConfirmText(6);
    }

    /**
     * Shows loading and starts card binding from the withdraw page; loading is hidden only when
     * the flow reports success.
     */
    private void startBindCardFlow() {
        if (UiHelper.isClickValid() && this.getActivity() != null && CashierManager.withdrawCashDeskInfo != null) {
            this.showLoading();
            BindCardRouter.startBindCardFlow(this.getActivity(), BindCardRouter.WITHDRAW_PAGE, new WithdrawService.Callback2() {
                @Override
                public void onSuccess() {
                    WithdrawFragment.this.hideLoading();
                }
            });
        }

    }

    /**
     * Opens the bind-account page with type 1 for quick withdraw and 0 otherwise. It is reached
     * from the account row, and from execute when no bank code is bound.
     */
    private void openFastArrival() {
        if (UiHelper.isClickValid() && this.getActivity() != null) {
            this.hideKeyboard();
            this.reportBindAccountClick();
            Intent intent = new Intent(this.getActivity(), WithdrawFastArrivalActivity.class);
            intent.putExtra("TTCJPayKeyWithdrawFastArrivalTypeParams", CashierManager.withdrawMethod != null && "quickwithdraw".equals(CashierManager.withdrawMethod.paymentType) ? 1 : 0);
            this.getActivity().startActivity(intent);
            PayUtils.setActivityAddAnimation(this.getActivity());
        }

    }

    /**
     * An empty title is ignored, so the previous title stays.
     */
    private void setMethodTitle(String title) {
        if (this.methodTitle != null && !TextUtils.isEmpty(title)) {
            this.methodTitle.setText(title);
        }

    }

    /**
     * The content is built in bindViews and refreshContent, so this hook stays empty.
     */
    @Override
    protected void initContent(View view, Bundle bundle) {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onNetworkStateChanged(boolean enabled) {
    }

    /**
     * Static, and it holds the fragment only weakly, so queued ticks do not keep a destroyed
     * fragment alive. what=0 is a tick and MSG_COUNTDOWN_END is the end.
     */
    static class CountdownHandler extends Handler {
        /**
         * When the reference has been cleared, messages do nothing.
         */
        WeakReference<BaseIntentFragment> fragmentRef;

        public CountdownHandler(BaseIntentFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * A tick redraws the label from the current countdownSeconds rather than from
         * message.arg1; the end message clears the countdown state.
         */
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            BaseIntentFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment instanceof WithdrawFragment) {
                int what = message.what;
                if (what != 0) {
                    if (what == MSG_COUNTDOWN_END) {
                        ((WithdrawFragment)fragment).onCountdownEnd();
                    }
                } else {
                    ((WithdrawFragment)fragment).updateConfirmText(6);
                }
            }
        }
    }

    /**
     * Dispatches poll outcomes: 0 is a failed attempt, 1 is a rate limit whose seconds come in obj
     * (0 when absent), and 17 is a cashier result in obj, where a null obj counts as an error. As
     * an inner class it also reaches the fragment through WithdrawFragment.this.
     */
    class ResultHandler extends Handler {
        WeakReference<BaseIntentFragment> fragmentRef;

        public ResultHandler(BaseIntentFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            BaseIntentFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment instanceof WithdrawFragment) {
                WithdrawFragment withdrawFragment = (WithdrawFragment)fragment;
                switch(message.what) {
                    case 0:
                        withdrawFragment.onQueryError();
                        break;
                    case 1:
                        // The poll is stopped with result "0" before the tip, so the countdown
                        // runs with no poll in progress.
                        withdrawFragment.stopQuery("0");
                        int seconds = message.obj != null ? ((Integer)message.obj).intValue() : 0;
                        withdrawFragment.showLimitFlowTip(WithdrawFragment.this.getActivity().getResources().getString(R.string.tt_cj_pay_limit_flow_toast), seconds);
                        break;
                    case 17:
                        if (message != null && message.obj != null) {
                            withdrawFragment.onQueryResult((CashierResult)message.obj);
                        } else {
                            withdrawFragment.onQueryError();
                        }
                }

            }
        }
    }
}
