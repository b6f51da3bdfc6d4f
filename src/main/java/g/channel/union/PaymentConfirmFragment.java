/*
 * Builds and runs a payment confirmation page whose views, sizes and countdown follow the shared
 * static CashierManager.cashDeskInfo, chiefly cashierInfo.showStyle. refreshView fills the amount,
 * title, countdown and method list (via loadPayItems). The confirm button goes through
 * startPayment to payWithSelectedMethod, which, by pay type, launches a payment from wx or alipay
 * channel data, posts trade_confirm, or hands off to the activity; handleConfirmResponse turns a
 * trade_confirm reply into the next step on the host PaymentView. A worker thread ticks the
 * countdown into CountdownHandler, sharing active, deadline and remainingSeconds with onStop and
 * onStart, which pause and resume it. Request handles and dialogs sit in fields so onDestroyView
 * can cancel and dismiss them.
 */
package g.channel.union;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;
import com.android.ttcjpaysdk.view.TTCJPayLoadingView;
import com.android.ttcjpaysdk.web.H5Activity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation screen for a payment (the counter's page 0). Its layout depends on
 * cashierInfo.showStyle (1, 2, 3, anything else), and the host activity must implement
 * PaymentView, because bindViews and the retry handler cast getActivity() to it.
 */
@Keep2
public class PaymentConfirmFragment extends BaseIntentFragment {
    private ImageView iconView;
    private TextView titleText;
    private ImageView iconView2;
    private TextView amountText2;
    private TextView amountView;
    private TextView descriptionView;
    private TextView morePaymentIcon;
    private CustomerServiceViewHolder customerServiceHolder;
    private TextView countdownView;
    private RelativeLayout discountLayout;
    private TextView amountText;
    private RelativeLayout discountLayout2;
    private TextView deductionText;
    private ImageView rightView;
    private View confirmLayer;
    private RefreshHandler handler;
    private TextView confirmView;
    private RelativeLayout contentLayout;
    private PayDialog confirmDialog;
    private PayDialog finishDialog;
    private RelativeLayout dialogLayout;
    private RelativeLayout dialogTwoRootView;
    /**
     * Last parsed trade_confirm reply; handleConfirmResponse stores it here before posting its UI
     * runnable, and that runnable reads this field rather than a local copy.
     */
    private TradeConfirmResponse confirmResponse;
    private TTCJPayLoadingView loadingView;
    private PaymentMethodAdapter methodAdapter;
    private ListView cardListView;
    private RelativeLayout bottomLayout;
    private RelativeLayout headerLayout;

    /**
     * Written only through setBusy: startTradeConfirm and refreshPayView(..., true) set it,
     * handleConfirmResponse and the no-argument refreshPayView clear it, and isLoading exposes it.
     */
    private volatile boolean loading = false;
    /**
     * Set to the opposite of the last visible flag in onVisibilityChanged; invokePayChannel uses
     * it, instead of needsRetry, to choose 20 or 24 when it restyles the confirm button.
     */
    private volatile boolean hasPendingRequest = false;
    /**
     * True when cashierInfo.leftTime is not positive; it lets isConfirmEnabled pass without a
     * running countdown and makes onStop and onStart skip all pause and resume handling.
     */
    private volatile boolean noTimeLimit = false;
    /**
     * While set, isBelowOptionCount reports false and loadPayItems does not trim surplus rows.
     */
    private volatile boolean finished;
    /**
     * True while the countdown is meant to run: startCountdown sets it, stopTimer and the expiry
     * paths clear it, and the countdown thread checks it before each tick.
     */
    private AtomicBoolean active = new AtomicBoolean(false);
    /**
     * Rows handed to methodAdapter; loadPayItems clears and rebuilds it on every call, and
     * refreshButtonText scans it for an addcard row.
     */
    private ArrayList<PaymentMethodInfo> payItems = new ArrayList<>();
    private CountdownHandler countdownHandler;
    /**
     * Seconds the next countdown thread starts from: seeded from leftTime in refreshView, or
     * recomputed in onStart after a pause.
     */
    private int remainingSeconds = 0;
    /**
     * The thread that currently owns the countdown; a thread keeps ticking only while this field
     * still refers to it, so setting it to null or to a newer thread retires the old one.
     */
    private volatile Thread countdownThread = null;
    /**
     * Seconds left as of the last tick, 0 after expiry. -1 means no tick has happened yet, and
     * refreshView starts a countdown only while it is -1 and active is false.
     */
    private long deadline = -1L;
    /**
     * Text last chosen for confirmView; refreshButtonText and the addcard branch of loadPayItems
     * write it, and updateButtonText writes it on the discount path.
     */
    private String buttonText = "";
    /**
     * The three request handles are kept only so onDestroyView can cancel whatever is still in
     * flight.
     */
    private RequestCall updatePayTypeRequest;
    private RequestCall pollTask;
    private RequestCall changePayTypeRequest;
    /**
     * Stamped just before trade_confirm is posted; reportResult subtracts it to compute
     * loading_time.
     */
    private long pollStartTime;
    /**
     * Wall-clock milliseconds when onStop paused a running countdown; 0 means there is nothing for
     * onStart to resume.
     */
    private long pauseTime;
    private static final long NO_START_TIME = -1;
    /**
     * saveConfirmTime reports the interval from this start and then resets it to NO_START_TIME.
     */
    private long mStartTime = NO_START_TIME;
    /**
     * Records when the last change_paytype or trade_confirm request was sent.
     */
    private long lastChangePayTypeTime = -1;
    /**
     * Channel data cached from a change_paytype reply by handlePayResponse. payWithChannel falls
     * back to it when cashDeskInfo holds none, and clearChannelData drops it after a launch so it
     * is used once.
     */
    private ChannelInfo alipayChannelData = null;
    private ChannelInfo wxChannelData = null;

    public void hideOverlay() {
        // confirmLayer is bound only for showStyle 1, so in other styles this does nothing;
        // showCountdownView is the matching call that brings the layer in.
        if (confirmLayer != null && confirmLayer.getVisibility() == View.VISIBLE) {
            UiUtils.animateView(confirmLayer, false, getActivity(), null);
        }
    }

    public void hideLoading(boolean success) {
        // Unlocks the page after a payment attempt: hides the spinner, optionally rebuilds
        // everything through refreshView(false), then recomputes the confirm button state and
        // re-enables the method rows. onHiddenChanged passes true so a page shown again is
        // rebuilt; onResume passes false and only unlocks.
        TTCJPayLoadingView loadingView = this.loadingView;
        if (loadingView != null) {
            loadingView.hide();
        }
        if (success) {
            refreshView(false);
        }
        // The last argument is 20 when needsRetry() holds (showStyle 3 or 4) and 24 otherwise; the
        // same choice recurs wherever setReconnectStyle styles confirmView.
        UiUtils.setReconnectStyle(this.confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null
                && needsRetry()) ? 20 : 24);
        if (this.methodAdapter != null) {
            this.methodAdapter.setEnabled(true);
        }
    }

    public void updatePayType(String orderPriority) {
        // Nothing is sent without desk info, an activity and a non-empty pay type. Success and
        // failure both go to PayUtils.handleResponse, and the handle is kept so onDestroyView can
        // cancel it. handlePayResult, handlePayError and payWithChannel call this after each
        // hand-off.
        if (CashierManager.cashDeskInfo != null && getActivity() != null) {
            if (!TextUtils.isEmpty(orderPriority)) {
                TokenRequest request0 = PayUtils.createRequest(getActivity(), orderPriority);
                String url = PayUtils.getGatewayUrl(false);
                this.updatePayTypeRequest = RequestSender.send(url, PayUtils.buildPublicParams("tp.cashdesk.update_paytype_rank", request0.toJsonString(), null),
                        PayUtils.buildHeaderParams(url, "tp.cashdesk.update_paytype_rank"), new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                PayUtils.handleResponse(PaymentConfirmFragment.this.getActivity(), response, orderPriority);
                            }

                            @Override
                            public void onFailure(JSONObject error) {
                                PayUtils.handleResponse(PaymentConfirmFragment.this.getActivity(), error, orderPriority);
                            }
                        });
            }
        }
    }

    /**
     * The host activity must be a PaymentView, or the casts throw. This returns null when there is
     * no desk info, no activity, or an unknown key. That null is still passed to setSelectedMethod.
     */
    public PaymentMethodInfo getSelectedPayment() {
        PaymentMethodInfo payment = null;

        if (CashierManager.cashDeskInfo != null && getActivity() != null) {
            String orderPriority = ((PaymentView) getActivity()).getPayType();
            if ("alipay".equals(orderPriority)) {
                payment = ((PaymentView) getActivity()).buildAlipayMethod(CashierManager.cashDeskInfo.payChannels, true);
            } else if ("wx".equals(orderPriority)) {
                payment = ((PaymentView) getActivity()).buildWxMethod(CashierManager.cashDeskInfo.payChannels, true);
            } else if ("balance".equals(orderPriority)) {
                payment = ((PaymentView) getActivity()).buildBalanceMethod(CashierManager.cashDeskInfo.payChannels, true, CashierManager.getInstance().isVisible());
            } else if ("quickpay".equals(orderPriority) && CashierManager.cashDeskInfo.payChannels.quickPay.cards.size() > 0) {
                CardInfo card = CashierManager.cashDeskInfo.payChannels.quickPay.cards.get(0);
                payment = ((PaymentView) getActivity()).buildQuickPayMethod(CashierManager.cashDeskInfo.payChannels, card, true, false, -1);
            }
            ((PaymentView) getActivity()).setSelectedMethod(payment);
        }
        return payment;
    }

    /**
     * Reports the busy flag set by setBusy, which is true while a trade_confirm request is
     * outstanding.
     */
    public boolean isLoading() {
        return this.loading;
    }

    @Override
    protected int getLayoutId() {
        // Style 1 gets the full-screen layout, 2 and 3 the two dialog layouts, and every other
        // value (0, 4 or anything else), as well as missing cashier info, the default layout.
        // bindViews looks up ids in the same layout, so its branches follow the same showStyle
        // values.
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null) {
            switch (CashierManager.cashDeskInfo.cashierInfo.showStyle) {
                case 1:
                    return R.layout.tt_cj_pay_fragment_payment_full_screen_confirm_layout;
                case 2:
                    return R.layout.tt_cj_pay_fragment_payment_dialog_confirm_layout;
                case 3:
                    return R.layout.tt_cj_pay_fragment_payment_dialog_two_confirm_layout;
                default:
                    return R.layout.tt_cj_pay_fragment_payment_confirm_layout;
            }
        } else {
            return R.layout.tt_cj_pay_fragment_payment_confirm_layout;
        }
    }

    @Override
    protected void initData() {
        // init=true lets loadPayItems build card rows from the first card instead of the current
        // selection, and makes refreshView end with an animated entrance through
        // onVisibilityChanged(true, true).
        this.refreshView(true);
    }

    @Override
    public void onVisibilityChanged(boolean closing, final boolean visible) {
        // A visible call re-sizes the dialog roots through refreshData, and hasPendingRequest
        // records the opposite of visible. When closing is true the change is animated; otherwise
        // contentLayout is shown or hidden at once. refreshView calls here with (init, true) on
        // every refresh, so each refresh also re-runs refreshData and reportImpression.
        if (getActivity() != null) {
            if (visible) {
                refreshData();
            }
            hasPendingRequest = !visible;
            if (closing) {
                // Posting runs the animation after the work already queued on the UI thread, such
                // as the pending layout pass of contentLayout.
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // The animation depends on the cashier's layout style
                        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null) {
                            switch (CashierManager.cashDeskInfo.cashierInfo.showStyle) {
                                case 1:
                                    UiUtils.animateView(contentLayout, visible, getActivity(),
                                            PayUtils.createEmptyLoading(visible, getActivity()));
                                    break;
                                case 2:
                                    UiUtils.animateView(contentLayout, visible, getActivity(),
                                            PayUtils.createEmptyLoading(visible, getActivity()));
                                    break;
                                case 3: {
                                    // With style 3 and no dialogTwoRootView, the panel is not animated
                                    // at all.
                                    if (dialogTwoRootView != null) {
                                        // The tag is 0 after layoutDialog (portrait) and 1 after
                                        // applyTotalLayout (landscape), so it tells which style-3
                                        // layout is in place.
                                        if ((int) dialogTwoRootView.getTag() == 0) {
                                            UiUtils.animateView(contentLayout, visible, getActivity(),
                                                    PayUtils.createEmptyLoading(visible, getActivity()));
                                        } else {
                                            UiUtils.animateView(contentLayout, visible, getActivity(),
                                                    PayUtils.createEmptyLoading(visible, getActivity()));
                                        }
                                    }
                                    break;
                                }
                                default:
                                    UiUtils.animateView(contentLayout, visible, getActivity(),
                                            PayUtils.createEmptyLoading(visible, getActivity()));
                                    break;
                            }
                        } else {
                            UiUtils.animateView(contentLayout, visible, getActivity(),
                                    PayUtils.createEmptyLoading(visible, getActivity()));
                        }
                    }
                });
            } else if (visible) {
                UiUtils.applyWindowMode(0, getActivity());
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
        }

        if (visible) {
            // Every visible call reports an impression, including the one at the end of each
            // refreshView, so the event fires once per refresh rather than once per page.
            reportImpression();
        }
    }

    public void showCustomerServiceDialog() {
        // An empty telephone number ends here, so the dialog never opens without a number to show.
        if (CashierManager.cashDeskInfo == null || TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.helpInfo.tel)) {
            return;
        }
        // The dialog is built on the first call and reused, so its message keeps the number
        // present at that time; the cancel button dismisses it and the confirm button opens the
        // dialer.
        if (confirmDialog == null) {
            confirmDialog = PayUtils.buildCommonDialog(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_customer_service_make_sure_to_call, CashierManager.cashDeskInfo.cashierInfo.helpInfo.tel), "", "取消", "确定", "", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // ACTION_DIAL only fills the number into the dialer; the user still places the
                    // call there.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CashierManager.cashDeskInfo.cashierInfo.helpInfo.tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);

                }
            }, null, 0, 0, getResources().getColor(R.color.tt_cj_pay_color_blue), false, getResources().getColor(R.color.tt_cj_pay_color_blue), false, getResources().getColor(R.color.tt_cj_pay_color_blue), false, R.style.TT_CJ_Pay_Dialog_With_Layer, -1, true, false);
        }

        // Showing is skipped while the activity finishes or the dialog is already up, so repeated
        // taps do not stack windows.
        if (!getActivity().isFinishing() && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    protected void bindViews(View resultView) {
        // Only views present in the chosen layout are looked up, so fields for other styles stay
        // null: customerServiceHolder and rightView exist only for style 2; the countdown,
        // discount rows and confirmLayer only for style 1; the footer for style 1 and the default
        // layouts; headerLayout only for the default ones. Later code null-checks many of these
        // before use.
        contentLayout = resultView.findViewById(R.id.tt_cj_pay_payment_confirm_root_view);
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 2) {
            dialogLayout = resultView.findViewById(R.id.tt_cj_pay_view_payment_confirm_dialog_root_view);
            // dialogLayout is sized before cardListView is bound, so this first pass sets only the
            // dialog size; the list margin is applied by later refreshData calls.
            updateLayoutForConfig(null);
            iconView = resultView.findViewById(R.id.tt_cj_pay_back_view);
            loadingView = resultView.findViewById(R.id.tt_cj_pay_activity_loading_view);
            titleText = resultView.findViewById(R.id.tt_cj_pay_middle_title);
            iconView2 = resultView.findViewById(R.id.tt_cj_pay_middle_view);
            amountView = resultView.findViewById(R.id.tt_cj_pay_total_value);
            amountText2 = resultView.findViewById(R.id.tt_cj_pay_unit);
            descriptionView = resultView.findViewById(R.id.tt_cj_pay_product_name);
            cardListView = resultView.findViewById(R.id.tt_cj_pay_payment_list_view);
            confirmView = resultView.findViewById(R.id.tt_cj_pay_confirm);

            rightView = resultView.findViewById(R.id.tt_cj_pay_right_view);
            // The question-mark icon is set but hidden at start; its click listener runs
            // refreshView(true).
            rightView.setImageResource(R.drawable.tt_cj_pay_icon_question_mark);
            rightView.setVisibility(View.GONE);

            customerServiceHolder = new CustomerServiceViewHolder(resultView.findViewById(R.id.tt_cj_pay_customer_service_layout));
        } else if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 3) {
            dialogTwoRootView = resultView.findViewById(R.id.tt_cj_pay_view_payment_confirm_dialog_two_root_view);

            // Sizes dialogTwoRootView for the current orientation and tags it 0 or 1, which the
            // style-3 closing animation reads.
            adjustLayout(null);

            descriptionView = resultView.findViewById(R.id.tt_cj_pay_product_name);
            iconView = resultView.findViewById(R.id.tt_cj_pay_back_view);
            loadingView = resultView.findViewById(R.id.tt_cj_pay_activity_loading_view);
            titleText = resultView.findViewById(R.id.tt_cj_pay_middle_title);
            amountView = resultView.findViewById(R.id.tt_cj_pay_total_value);
            amountText2 = resultView.findViewById(R.id.tt_cj_pay_unit);
            cardListView = resultView.findViewById(R.id.tt_cj_pay_payment_list_view);
            confirmView = resultView.findViewById(R.id.tt_cj_pay_confirm);
        } else if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
            iconView = resultView.findViewById(R.id.tt_cj_pay_back_view);
            loadingView = resultView.findViewById(R.id.tt_cj_pay_activity_loading_view);
            titleText = resultView.findViewById(R.id.tt_cj_pay_middle_title);
            amountView = resultView.findViewById(R.id.tt_cj_pay_total_value);
            amountText2 = resultView.findViewById(R.id.tt_cj_pay_unit);
            cardListView = resultView.findViewById(R.id.tt_cj_pay_payment_list_view);
            confirmView = resultView.findViewById(R.id.tt_cj_pay_confirm);
            descriptionView = resultView.findViewById(R.id.tt_cj_pay_product_name);

            countdownView = resultView.findViewById(R.id.tt_cj_pay_left_time);
            discountLayout = resultView.findViewById(R.id.tt_cj_pay_total_original_value_layout);
            amountText = resultView.findViewById(R.id.tt_cj_pay_total_original_value);
            discountLayout2 = resultView.findViewById(R.id.tt_cj_pay_discount_layout);
            deductionText = resultView.findViewById(R.id.tt_cj_pay_deduction_value);

            // Inflated with no parent, so the footer lives apart from the list and can be added to
            // or removed from cardListView later.
            View footerLayout = getActivity().getLayoutInflater().inflate(R.layout.tt_cj_pay_view_more_payment_footer_layout, null);
            bottomLayout = footerLayout.findViewById(R.id.tt_cj_pay_more_payment_footer_layout);
            morePaymentIcon = footerLayout.findViewById(R.id.tt_cj_pay_more_payment_icon);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) morePaymentIcon.getLayoutParams();
            // In style 1 the more-payment icon sits at a fixed 56 dp from the left.
            params.setMargins(UiUtils.dpToPx(PaymentConfirmFragment.this.getActivity(), 56), 0, 0, 0);
            // The footer is added only when there are more countable options than showChannelNum,
            // so a short list shows no footer.
            if (isBelowOptionCount()) {
                cardListView.addFooterView(bottomLayout);
            }

            confirmLayer = resultView.findViewById(R.id.tt_cj_pay_payment_confirm_layer);
            confirmLayer.setVisibility(View.GONE);
            // An empty listener makes the layer consume taps, so while it is shown the views under
            // it do not react.
            confirmLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            iconView = resultView.findViewById(R.id.tt_cj_pay_back_view);
            loadingView = resultView.findViewById(R.id.tt_cj_pay_activity_loading_view);
            titleText = resultView.findViewById(R.id.tt_cj_pay_middle_title);
            iconView2 = resultView.findViewById(R.id.tt_cj_pay_middle_view);
            amountView = resultView.findViewById(R.id.tt_cj_pay_total_value);
            amountText2 = resultView.findViewById(R.id.tt_cj_pay_unit);
            cardListView = resultView.findViewById(R.id.tt_cj_pay_payment_list_view);
            confirmView = resultView.findViewById(R.id.tt_cj_pay_confirm);
            headerLayout = resultView.findViewById(R.id.tt_cj_pay_total_value_layout);

            View footerLayout = getActivity().getLayoutInflater().inflate(R.layout.tt_cj_pay_view_more_payment_footer_layout, null);
            bottomLayout = footerLayout.findViewById(R.id.tt_cj_pay_more_payment_footer_layout);
            morePaymentIcon = footerLayout.findViewById(R.id.tt_cj_pay_more_payment_icon);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) morePaymentIcon.getLayoutParams();
            String moreText = getActivity().getResources().getString(R.string.tt_cj_pay_more_payment);
            // Centers the icon and label within the screen width less 28 dp. Example: 1080 px
            // screen, 28 dp = 84 px at density 3, 180 px of text: (1080 - 84 - 180) / 2 = 408 px
            // left margin.
            int marginLength = (int) (UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(getActivity(), 28) - morePaymentIcon.getPaint().measureText(moreText)) / 2;
            params.setMargins(marginLength, 0, 0, 0);
            if (isBelowOptionCount()) {
                cardListView.addFooterView(bottomLayout);
            }

            // Style 4 uses the default layout with larger amount text, tighter unit margins, a 24
            // dp header top margin and a fake-bold title.
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 4) {
                descriptionView = resultView.findViewById(R.id.tt_cj_pay_product_name);

                amountText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34);
                amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
                RelativeLayout.LayoutParams priceUnitParams = (RelativeLayout.LayoutParams) amountText2.getLayoutParams();
                priceUnitParams.rightMargin = UiUtils.dpToPx(getActivity(), 2);
                priceUnitParams.bottomMargin = UiUtils.dpToPx(getActivity(), 9);
                RelativeLayout.LayoutParams priceValueParams = (RelativeLayout.LayoutParams) amountView.getLayoutParams();
                priceValueParams.bottomMargin = UiUtils.dpToPx(getActivity(), 1);
                RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                headLayoutParams.topMargin = UiUtils.dpToPx(getActivity(), 24);

                titleText.getPaint().setFakeBoldText(true);
            }
        }
        // set common UI here
        String color;
        // The fallback amount color is red for styles 3 and 4 and dark gray otherwise. It is used
        // when the theme gives no color and also when reading or parsing the theme color throws,
        // since Color.parseColor rejects strings it cannot read.
        if (CashierManager.cashDeskInfo != null && needsRetry()) {
            color = "#ff2200";
        } else {
            color = "#222222";
        }
        try {
            if (CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.amountColor)) {
                amountView.setTextColor(Color.parseColor(CashierManager.cashDeskInfo.cashierInfo.theme.amountColor));
                amountText2.setTextColor(Color.parseColor(CashierManager.cashDeskInfo.cashierInfo.theme.amountColor));
            } else {
                amountView.setTextColor(Color.parseColor(color));
                amountText2.setTextColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            amountView.setTextColor(Color.parseColor(color));
            amountText2.setTextColor(Color.parseColor(color));
        }
        // The custom typeface goes on the currency label only, and only when the helper returns
        // one.
        Typeface custom_font = FontHelper.getDinBoldTypeface(getActivity());

        if (custom_font != null) {
            amountText2.setTypeface(custom_font);
        }
        iconView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_close);
        // contentLayout starts hidden; the first refreshView ends in onVisibilityChanged, which
        // shows or animates it in.
        contentLayout.setVisibility(View.GONE);
        // Only onMethodsChanged is acted on, so selection changes reach the fragment through
        // onMethodsSelected with the whole list.
        methodAdapter = new PaymentMethodAdapter(mContext, 0, ((PaymentView) getActivity()).getPayMethodType());
        methodAdapter.setListener(new PaymentMethodAdapter.PaymentMethodListener() {
            @Override
            public void onMethodsChanged(List<PaymentMethodInfo> paymentMethodItems) {
                PaymentConfirmFragment.this.onMethodsSelected(paymentMethodItems);
            }

            @Override
            public void onMethodSelected(PaymentMethodInfo paymentMethodItem) {
            }
        });
        cardListView.setAdapter(methodAdapter);

        // RefreshHandler is created only when the activity's pay type is wx or alipay at bind
        // time; onDestroyView and onNetworkStateChanged clear its queue.
        if ("wx".equals(((PaymentView) getActivity()).getPayType()) || "alipay".equals(((PaymentView) getActivity()).getPayType())) {
            handler = new RefreshHandler(this);
        }
    }

    @Override
    protected void setListeners(View resultView) {
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap goes through startPayment, which checks network, manager state and pay
                // type before anything is sent.
                startPayment();
            }
        });

        if (discountLayout2 != null) {
            discountLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delegates the discount row tap to the activity with setStatusWithFlag(-1, 5,
                    // true, true); the row is bound only in style 1.
                    if (getActivity() != null && getActivity() instanceof PaymentView) {
                        ((PaymentView) getActivity()).setStatusWithFlag(-1, 5, true, true);
                    }
                }
            });
        }

        if (bottomLayout != null) {
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // dismissLoading runs first and may re-enter startPayment; then the wx or
                    // alipay switch state is set, the footer removed and the help panel hidden.
                    dismissLoading();
                    dispatchSwitchState(true);
                    // The footer-count check keeps a later tap from removing a footer that is
                    // already gone.
                    if (bottomLayout != null && cardListView != null && cardListView.getFooterViewsCount() > 0) {
                        cardListView.removeFooterView(bottomLayout);
                    }
                    animatePanel(false);
                }
            });
        }

        if (customerServiceHolder != null) {
            // Rebuilds with init=false, so loadPayItems keeps the current selection instead of the
            // first card.
            customerServiceHolder.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rapid repeated taps are dropped whenever UiHelper.isClickValid() refuses
                    // them. The same guard is used on every customer-service button.
                    if (!UiHelper.isClickValid()) {
                        return;
                    }
                    refreshView(false);
                }
            });
        }

        if (customerServiceHolder != null) {
            customerServiceHolder.telCallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UiHelper.isClickValid()) {
                        return;
                    }
                    if (CashierManager.cashDeskInfo == null || TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.helpInfo.tel) || getActivity() == null) {
                        return;
                    }
                    showCustomerServiceDialog();
                }
            });
        }
        if (customerServiceHolder != null) {
            customerServiceHolder.qqCopyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UiHelper.isClickValid()) {
                        return;
                    }
                    if (CashierManager.cashDeskInfo == null || TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.helpInfo.qq) || getActivity() == null) {
                        return;
                    }
                    // The qq value is copied as plain text and a toast confirms it; an empty value
                    // returned earlier, so nothing is copied then.
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(CashierManager.cashDeskInfo.cashierInfo.helpInfo.qq);
                    UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_copy_succeed));
                }
            });
        }

        if (rightView != null) {
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UiHelper.isClickValid()) {
                        return;
                    }
                    // Unlike the help back button, this re-runs refreshView with init=true, so
                    // card rows are rebuilt from the first card and contentLayout is animated in
                    // again.
                    refreshView(true);
                }
            });
        }

        if (customerServiceHolder == null) {
            return;
        }

        // View.setOnClickListener marks the view clickable even with a null listener, so the panel
        // root absorbs taps without acting on them.
        customerServiceHolder.getRootView().setOnClickListener(null);

    }

    /**
     * Handles any message by hiding the page through refreshPayView(true, true) and then calling
     * payWithChannel with the activity's current pay type. Messages are ignored once the weakly
     * held fragment is gone; getActivity and payWithChannel resolve to the enclosing fragment
     * because this is an inner class.
     */
    class RefreshHandler extends Handler {

        WeakReference<BaseIntentFragment> fragmentRef;

        public RefreshHandler(BaseIntentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseIntentFragment fragment = fragmentRef.get();
            if (fragment != null && fragment instanceof PaymentConfirmFragment) {
                ((PaymentConfirmFragment) fragment).refreshPayView(true, true);
                if (getActivity() != null && getActivity() instanceof PaymentView) {
                    payWithChannel(((PaymentView) getActivity()).getPayType());
                }
            }
        }
    }

    public void changePayType(final String payType) {
        // Asks the backend for channel data for the current selection: the request's method is set
        // to cashdesk.sdk.pay.change_paytype but it is sent under tp.cashdesk.trade_confirm.
        // Nothing is sent unless CashierManager reports isPaused() and createPayRequest returns a
        // request.
        if (CashierManager.cashDeskInfo == null || getActivity() == null) {
            return;
        }
        if (CashierManager.getInstance().isPaused()) {
            PayRequest preRequest = PayUtils.createPayRequest(getActivity(), CashierManager.cashDeskInfo, ((PaymentView) getActivity()).getSelectedMethod());
            if (preRequest == null) {
                return;
            }
            preRequest.method = "cashdesk.sdk.pay.change_paytype";
            String url = PayUtils.getGatewayUrl(true);
            RequestCallback responder = new RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // handlePayResponse takes both outcomes and caches any returned wx or alipay
                    // channel data for payWithChannel.
                    handlePayResponse(response);
                }

                @Override
                public void onFailure(JSONObject response) {
                    handlePayResponse(response);
                }
            };
            changePayTypeRequest = RequestSender.send(url, PayUtils.buildPublicParams("tp.cashdesk.trade_confirm", preRequest.toJsonString(), null), PayUtils.buildHeaderParams(url, "tp.cashdesk.trade_confirm"), responder);
            lastChangePayTypeTime = System.currentTimeMillis();
        }
    }

    /**
     * 统计计算支付方式个数
     *
     * @return 支付方式个数
     */
    private int countPayOptions() {
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.payChannels != null
                && CashierManager.cashDeskInfo.payChannels.payChannels != null
                && CashierManager.cashDeskInfo.payChannels.payChannels.size() > 0) {
            int count = 0;
            boolean isAccountAdded = false; // 余额与有卡的快捷支付合计只算一个

            // Example: channels [wx, balance, quickpay] with one card give 2 when isVisible() is
            // false (wx, then one shared account slot) and 3 when it is true; quickpay with no
            // cards adds nothing either way.
            for (int i = 0; i < CashierManager.cashDeskInfo.payChannels.payChannels.size(); i++) {
                String value = CashierManager.cashDeskInfo.payChannels.payChannels.get(i);
                if ("balance".equals(value)) {
                    if (CashierManager.getInstance().isVisible()) {
                        count++;
                    } else {
                        if (!isAccountAdded) {
                            count++;
                            isAccountAdded = true;
                        }
                    }
                } else if ("quickpay".equals(value)) {
                    if (CashierManager.cashDeskInfo.payChannels.quickPay.cards.size() > 0 && !isAccountAdded) {
                        count++;
                        isAccountAdded = true;
                    }
                } else {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * 记录确认支付所用的时间
     *
     * @param bindType 绑卡类型
     */
    private void saveConfirmTime(String bindType) {
        PayUtils.reportEvent(getActivity(), mStartTime, System.currentTimeMillis(), bindType, "wallet_cashier_confirm_time");
        // The start is reset after each report, so a second report without a new start passes the
        // NO_START_TIME sentinel.
        mStartTime = NO_START_TIME;
    }

    /**
     * 是否可以显示支付面板
     *
     * @return true or false
     */
    private boolean canShowPayPanel() {
        if (getActivity() == null || CashierManager.cashDeskInfo == null) {
            return false;
        }
        String bindType = ((PaymentView) getActivity()).getPayType();
        PaymentMethodInfo method = ((PaymentView) getActivity()).getSelectedMethod();

        // A true result sends startPayment to the bind-card path instead of paying: always for
        // addcard, for balance when its status is not "1" and isVisible() is false, and for
        // quickpay when there are no cards or the selected method is neither enabled nor bound.
        // Every other type returns false.
        switch (bindType) {
            case "addcard":
                return true;
            case "balance":
                if ("1".equals(CashierManager.cashDeskInfo.payChannels.balance.status)) {
                    return false;
                }
                return !CashierManager.getInstance().isVisible();
            case "quickpay":
                if (CashierManager.cashDeskInfo.payChannels.quickPay.cards.size() == 0
                        || method != null && !method.isEnabled() && !method.isBound()) { // 没有可用的快捷卡
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * 判断当前返回的数据中是否需要重试
     *
     * @return 是否需要重试
     */
    private boolean needsRetry() {
        // The result depends only on showStyle, true for 3 and 4; callers use it to pick 20 rather
        // than 24 for setReconnectStyle, and bindViews uses it for the red amount fallback.
        int showStyle = CashierManager.cashDeskInfo.cashierInfo.showStyle;
        return showStyle == 3 || showStyle == 4;
    }

    /**
     * 确认按钮是否可点击
     *
     * @return true or false
     */
    private boolean isConfirmEnabled() {
        if (getActivity() == null) {
            return false;
        }
        String bindType = ((PaymentView) getActivity()).getPayType();
        PaymentMethodInfo method = ((PaymentView) getActivity()).getSelectedMethod();

        boolean isEnabled = false; //有效方式
        if (!TextUtils.isEmpty(bindType)) {
            // wx and alipay need a selected, enabled method. balance and quickpay pass with a
            // method that is enabled or bound, and otherwise fall back to whether quickpay card
            // binding is offered. addcard passes, and an empty or unknown type fails.
            switch (bindType) {
                case "alipay":
                case "wx":
                    isEnabled = method != null && method.isEnabled();
                    break;
                case "balance":
                case "quickpay":
                    // Example: pay type quickpay, a selected method neither enabled nor bound,
                    // channels listing quickpay and enableBindCard "1" give true, and
                    // canShowPayPanel then routes the tap to card binding.
                    if (method != null && (method.isEnabled() || method.isBound())) {
                        isEnabled = true;
                    } else if (method == null || method != null && !method.isEnabled() && !method.isBound()) {
                        // 未选中可用方式时，按默认快捷支付判断
                        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.payChannels.payChannels.size() > 0
                                && CashierManager.cashDeskInfo.payChannels.payChannels.contains("quickpay")
                                && "1".equals(CashierManager.cashDeskInfo.payChannels.quickPay.enableBindCard)) {
                            isEnabled = true;
                        }
                    }
                    break;
                case "addcard":
                    isEnabled = true;
                    break;
                default:
                    isEnabled = false;
                    break;
            }
        }

        // A valid method is payable while the pay countdown runs, or when the order has no time limit.
        return isEnabled && (active.get() || noTimeLimit);
    }

    /**
     * 支付方式个数是否超过折叠个数
     *
     * @return true or false
     */
    private boolean isBelowOptionCount() {
        // While finished is set, this always reports false.
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.payChannels != null && !finished) {
            int fold_count = CashierManager.cashDeskInfo.payChannels.showChannelNum; // 设定折叠个数
            int count = countPayOptions(); // 计算实际方式个数

            // Example: showChannelNum 2 with three countable options gives true, so bindViews adds
            // the more-payment footer; equal counts give false.
            return fold_count < count;
        }
        return false;
    }

    /**
     * 记录点击，并且统计
     *
     * @param type <br/>
     *             0 确认支付 <br/>
     *             1 添加新卡 <br/>
     *             2 存量卡激活
     */
    private void reportCashierClick(int type) {
        Map<String, String> data = PayUtils.buildAnalyticsParams(getActivity());

        String name = "";
        // An unknown type leaves the icon name empty; only type 1 passes true to addActivityInfo.
        switch (type) {
            case 0:
                name = "确认支付";
                break;
            case 1:
                name = "添加新卡支付";
                break;
            case 2:
                name = "存量卡激活";
                break;
        }
        data.put("icon_name", name);

        PayUtils.addActivityInfo(getActivity(), data, (type == 1));

        // The event goes out only when an observer is registered; without one the built map is
        // dropped.
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_confirm_click", data);
        }
    }

    private void refreshView(boolean init) {
        // Order matters: a default selection is made first so loadPayItems and refreshButtonText
        // see it, then amount, trade name, countdown, discount, help panel and button follow, and
        // the final onVisibilityChanged shows the content, animated when init is true.
        if (CashierManager.cashDeskInfo != null) {
            // A default method comes from the activity's pay type only when nothing is selected
            // yet, so an earlier choice survives later refreshes.
            if (this.getActivity() != null && this.getActivity() instanceof PaymentView && ((PaymentView) this.getActivity()).getSelectedMethod() == null) {
                this.getSelectedPayment();
            }
            this.loadPayItems(CashierManager.cashDeskInfo.payChannels, init);
        }

        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.riskInfo != null && CashierManager.cashDeskInfo.riskInfo.tradeAmount > 0) {
            this.amountView.setText(UiUtils.formatAmount(CashierManager.cashDeskInfo.riskInfo.tradeAmount));
            // The amount and its label are shown only for a positive amount.
            this.amountView.setVisibility(View.VISIBLE);
            this.amountText2.setVisibility(View.VISIBLE);
        } else {
            this.amountView.setVisibility(View.GONE);
            this.amountText2.setVisibility(View.GONE);
        }

        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.riskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.riskInfo.tradeName)) {
            if (this.descriptionView != null) {
                String defaultColor = "#999999";
                // The maximum width and the default color depend on the show style
                switch (CashierManager.cashDeskInfo.cashierInfo.showStyle) {
                    case 0:
                    case 1:
                        defaultColor = "#999999";
                        if (CashierManager.getInstance().getTimeout2() > 0) {
                            this.descriptionView.setMaxWidth(CashierManager.getInstance().getTimeout2() - UiUtils.dpToPx(getActivity(), 32.0F));
                        } else {
                            this.descriptionView.setMaxWidth(UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(getActivity(), 32.0F));
                        }
                        break;
                    case 2:
                        defaultColor = "#999999";
                        // Example for style 2 at density 3: 957 - 96 = 861 px. For 0, 1, 3 and 4
                        // the base is getTimeout2() when positive, else the screen width, minus 32
                        // dp; other styles set no cap.
                        this.descriptionView.setMaxWidth(UiUtils.dpToPx(getActivity(), 319.0F) - UiUtils.dpToPx(getActivity(), 32.0F));
                        break;
                    case 3:
                    case 4:
                        defaultColor = "#b0b0b0";
                        if (CashierManager.getInstance().getTimeout2() > 0) {
                            this.descriptionView.setMaxWidth(CashierManager.getInstance().getTimeout2() - UiUtils.dpToPx(getActivity(), 32.0F));
                        } else {
                            this.descriptionView.setMaxWidth(UiUtils.getScreenWidth(getActivity()) - UiUtils.dpToPx(getActivity(), 32.0F));
                        }
                        break;
                }

                this.descriptionView.setText(CashierManager.cashDeskInfo.riskInfo.tradeName);

                int color = 0;
                try {
                    // The theme's tradeNameColor wins when set; an empty or unparsable value falls
                    // back to the style's default gray.
                    color = Color.parseColor((CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.tradeNameColor)) ? CashierManager.cashDeskInfo.cashierInfo.theme.tradeNameColor : defaultColor);
                } catch (Exception e) {
                    color = Color.parseColor(defaultColor);
                }
                this.descriptionView.setTextColor(color);
                this.descriptionView.setVisibility(View.VISIBLE);
            }
        } else if (this.descriptionView != null) {
            this.descriptionView.setVisibility(View.GONE);
        }

        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.leftTime > 0) {
                this.noTimeLimit = false;
                // A thread is started at most once per page: only while none is running and no
                // tick has set deadline. Later refreshes just re-position the text through
                // updateCountdown. Example: leftTime 300 starts a thread counting from 300
                // seconds.
                if (!this.active.get() && deadline == -1) {
                    this.remainingSeconds = (int) CashierManager.cashDeskInfo.cashierInfo.leftTime;
                    if (this.countdownHandler == null) {
                        countdownHandler = new CountdownHandler(this);
                    }
                    this.startCountdown();
                }
                this.updateCountdown();
            } else {
                // With no time left, noTimeLimit is set to true and the countdown view is hidden.
                this.noTimeLimit = true;
                this.countdownView.setVisibility(View.GONE);
            }
            // Style 1 keeps its countdown in countdownView, so the title bar is reset to the plain
            // title or bitmap.
            this.refreshIconAndTitle();
        } else if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.leftTime > 0) {
            this.noTimeLimit = false;
            if (!this.active.get() && deadline == -1) {
                this.remainingSeconds = (int) CashierManager.cashDeskInfo.cashierInfo.leftTime;
                if (this.countdownHandler == null) {
                    countdownHandler = new CountdownHandler(this);
                }
                this.startCountdown();
            }
            this.refreshPayLayout();
        } else {
            // Without time left the plain title is shown and the button stops depending on the
            // countdown.
            this.noTimeLimit = true;
            this.refreshIconAndTitle();
        }

        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.discountInfo != null && CashierManager.cashDeskInfo.discountInfo.discounts != null && CashierManager.cashDeskInfo.discountInfo.discounts.size() > 0) {
                // The discount row appears only with at least one discount; refreshDiscount then
                // sets the amounts and the button text.
                this.discountLayout2.setVisibility(View.VISIBLE);
            } else {
                this.discountLayout2.setVisibility(View.GONE);
            }

            this.refreshDiscount();
        }
        // Help panel, button text and button state come after the list so they see the rebuilt
        // payItems.
        this.bindPageData(CashierManager.cashDeskInfo);
        this.refreshButtonText();
        UiUtils.setReconnectStyle(this.confirmView, this.isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && this.needsRetry() ? 20 : 24);

        this.onVisibilityChanged(init, true);
    }

    private TTCJPayDiscount getSelectedDiscount() {
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.discountInfo != null && CashierManager.cashDeskInfo.discountInfo.discounts != null) {
            int size = CashierManager.cashDeskInfo.discountInfo.discounts.size();
            // Returns the first checked discount; payWithChannel treats any checked discount as a
            // reason to go to startTradeConfirm instead of using channel data.
            if (size <= 0) return null;
            for (TTCJPayDiscount discount : CashierManager.cashDeskInfo.discountInfo.discounts) {
                if (discount.isChecked) {
                    return discount;
                }
            }
        }
        return null;
    }

    private static String formatRemainingTime(Context context, long millis) {
        // Formats milliseconds as mm:ss by treating them as a time after the epoch in GMT, so no
        // local offset is added. Example: 95000 ms gives 01:35; an hour or more shows minutes
        // within the hour, so 3700000 ms gives 01:40.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return context.getResources().getString(R.string.tt_cj_pay_remaining_time, new Object[]{format.format(Long.valueOf(millis))});
    }

    private void bindPageData(CashierResult cashierResult) {
        // Only the style-2 layout has a help panel, so other styles skip everything here. When
        // help is off the left icon and panel are hidden; otherwise each contact row is hidden
        // when its text is empty, and tel and qq get two trailing spaces.
        if (customerServiceHolder != null && iconView != null && getActivity() != null) {
            if (cashierResult == null || !cashierResult.cashierInfo.helpInfo.showHelp) {
                iconView.setVisibility(View.GONE);
                customerServiceHolder.hide();
                return;
            }

            iconView.setVisibility(View.VISIBLE);
            if (customerServiceHolder.contentView != null) {
                customerServiceHolder.contentView.setText(cashierResult.cashierInfo.helpInfo.content);
                customerServiceHolder.contentView.setVisibility(TextUtils.isEmpty(cashierResult.cashierInfo.helpInfo.content) ? View.GONE : View.VISIBLE);
            }
            if (customerServiceHolder.telLayout != null && customerServiceHolder.telView != null) {
                customerServiceHolder.telView.setText(cashierResult.cashierInfo.helpInfo.tel + "  ");
                customerServiceHolder.telLayout.setVisibility(TextUtils.isEmpty(cashierResult.cashierInfo.helpInfo.tel) ? View.GONE : View.VISIBLE);
            }
            if (customerServiceHolder.qqLayout != null) {
                if (customerServiceHolder.qqView != null) {
                    customerServiceHolder.qqView.setText(cashierResult.cashierInfo.helpInfo.qq + "  ");
                    customerServiceHolder.qqLayout.setVisibility(TextUtils.isEmpty(cashierResult.cashierInfo.helpInfo.qq) ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    private void onMethodsSelected(List<PaymentMethodInfo> methods) {

        if (methods == null || methods.size() <= 0) {
            return;
        }
        // Only the first checked row counts: it becomes the activity's selection, may trigger
        // changePayType, then button text and state are refreshed and the loop stops. A list with
        // no checked row changes nothing.
        for (PaymentMethodInfo payItem : methods) {
            if (!payItem.isChecked) {
                continue;
            }
            ((PaymentView) this.getActivity()).setSelectedMethod(payItem);
            // Channel data is requested only when neither the cashier nor an earlier response supplied it
            if ("alipay".equals(payItem.paymentType)) {
                if ((CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.payChannels == null || CashierManager.cashDeskInfo.payChannels.aliPay == null || CashierManager.cashDeskInfo.payChannels.aliPay.channelInfo == null || TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.channelInfo.channel_data)) && (alipayChannelData == null || TextUtils.isEmpty(alipayChannelData.channel_data))) {
                    changePayType(payItem.paymentType);
                }
            } else if ("wx".equals(payItem.paymentType)) {
                if ((CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.payChannels == null || CashierManager.cashDeskInfo.payChannels.wxPay == null || CashierManager.cashDeskInfo.payChannels.wxPay.channelInfo == null || TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.wxPay.channelInfo.channel_data)) && (wxChannelData == null || TextUtils.isEmpty(wxChannelData.channel_data))) {
                    changePayType(payItem.paymentType);
                }
            }
            refreshButtonText();
            UiUtils.setReconnectStyle(confirmView, isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && needsRetry() ? 20 : 24);
            break;
        }


    }

    private void handlePayResponse(JSONObject json) {
        if (getActivity() == null) {
            return;
        }
        // A reply with error_code, without response, or with a non-object response is reported as
        // a failure and the confirm time saved as "0".
        if (json.has("error_code") || !json.has("response")) {
            saveConfirmTime("0");
            reportResult(false, null);
            return;
        }
        JSONObject response = json.optJSONObject("response");

        if (response == null) {
            saveConfirmTime("0");
            reportResult(false, null);
            return;
        }

        TradeConfirmResponse payResult = AggregatePayParser.parsePayResult(response);
        reportResult(true, payResult.code);
        // Only a bindInfo for wx or alipay is cached, into the field for that type, replacing any
        // earlier one; other types are ignored.
        if (payResult != null && payResult.bindInfo != null) {
            if ("wx".equals(payResult.bindInfo.payType)) {
                wxChannelData = new ChannelInfo();
                wxChannelData.payType = payResult.bindInfo.payType;
                wxChannelData.channel_data = payResult.bindInfo.channel_data;
                wxChannelData.channelPayType = payResult.bindInfo.channelPayType;
            } else if ("alipay".equals(payResult.bindInfo.payType)) {
                alipayChannelData = new ChannelInfo();
                alipayChannelData.payType = payResult.bindInfo.payType;
                alipayChannelData.channel_data = payResult.bindInfo.channel_data;
                alipayChannelData.channelPayType = payResult.bindInfo.channelPayType;
            }
        }
        saveConfirmTime("1");
    }

    private void clearChannelData(final String bindUrl) {
        if (TextUtils.isEmpty(bindUrl)) {
            return;
        }
        // After a launch the channel data for that pay type is used up: the cached field is
        // dropped and the copy inside cashDeskInfo is blanked, so the next payWithChannel for the
        // type goes to startTradeConfirm. Other values leave everything unchanged.
        if ("wx".equals(bindUrl)) {
            wxChannelData = null;
            if (CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.payChannels == null
                    || CashierManager.cashDeskInfo.payChannels.wxPay == null
                    || CashierManager.cashDeskInfo.payChannels.wxPay.channelInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.wxPay.channelInfo.channel_data)) {
                return;
            }
            CashierManager.cashDeskInfo.payChannels.wxPay.channelInfo.channel_data = "";
        } else if ("alipay".equals(bindUrl)) {
            alipayChannelData = null;
            if (CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.payChannels == null
                    || CashierManager.cashDeskInfo.payChannels.aliPay == null
                    || CashierManager.cashDeskInfo.payChannels.aliPay.channelInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.aliPay.channelInfo.channel_data)) {
                return;
            }
            CashierManager.cashDeskInfo.payChannels.aliPay.channelInfo.channel_data = "";
        }
    }

    private void animatePanel(boolean visible) {
        // Only the style-2 help panel exists to animate; a finishing activity is skipped so no
        // animation starts on a closing window.
        if (customerServiceHolder != null && getActivity() != null && !getActivity().isFinishing()) {
            UiUtils.animateView(customerServiceHolder.getRootView(), visible, getActivity(), null);
        }
    }

    private void handlePayResult(String payType) {
        if (CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.securityInfo == null
                || getActivity() == null) {
            return;
        }
        // An auth status of "0" opens the balance authorization page. Any other status moves to
        // status 2 and records the pay type.
        if ("0".equals(CashierManager.cashDeskInfo.securityInfo.authStatus)) {
            ((PaymentView) getActivity()).openBalanceAuth();
        } else {
            ((PaymentView) getActivity()).setStatus(-1, 2, true);
            updatePayType(payType);
        }
        // Whichever branch ran, the confirm button is restyled and the method rows re-enabled, so
        // the page is usable again if the user returns to it.
        UiUtils
                .setReconnectStyle(confirmView,
                        isConfirmEnabled(), true, CashierManager.cashDeskInfo == null ? 24
                                : (needsRetry() ? 20 : 24));
        if (methodAdapter == null) {
            return;
        }
        methodAdapter.setEnabled(true);
    }

    private void dispatchSwitchState(boolean checked) {
        if (getActivity() == null) {
            return;
        }
        if (!(getActivity() instanceof PaymentView)) {
            return;
        }

        // wx and alipay use different activity calls, setSelected and setCheckable; other pay
        // types are left alone.
        if ("wx".equals(((PaymentView) getActivity()).getPayType())) {
            ((PaymentView) getActivity()).setSelected(checked);
        } else if ("alipay"
                                   .equals(((PaymentView) getActivity()).getPayType())) {
            ((PaymentView) getActivity()).setCheckable(checked);
        }
    }

    private void handlePayError(String payType) {
        if (CashierManager.cashDeskInfo == null || getActivity() == null) {
            return;
        }

        ((PaymentView) getActivity()).setStatus(-1, 4, true);
        updatePayType(payType);
        UiUtils
                .setReconnectStyle(confirmView,
                        isConfirmEnabled(), true, CashierManager.cashDeskInfo == null ? 24
                                : (needsRetry() ? 20 : 24));
        if (methodAdapter == null) {
            return;
        }
        methodAdapter.setEnabled(true);
    }

    private void startPayment() {
        // Without network the tap only shows a toast, using the cashier's toastStyle, or -1
        // without desk info.
        if (getActivity() != null && !UiUtils.isNetworkAvailable(getActivity())) {
            UiUtils.showToast(getActivity(), getActivity().getResources()
                                                  .getString(R.string.tt_cj_pay_network_error), (CashierManager.cashDeskInfo == null ? -1
                    : CashierManager.cashDeskInfo.cashierInfo.toastStyle));
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // If CashierManager is not paused, the UI is locked and the spinner shown but nothing is
        // sent; dismissLoading later hides the spinner and calls back into this method.
        if (!CashierManager.getInstance().isPaused()) {
            if (methodAdapter != null) {
                methodAdapter.setEnabled(false);
            }
            UiUtils
                    .setReconnectStyle(confirmView, false, true,
                            CashierManager.cashDeskInfo == null ? 24
                                    : (needsRetry() ? 20 : 24));
            loadingView.show();
        } else {
            if (methodAdapter != null) {
                methodAdapter.setEnabled(false);
            }
            UiUtils
                    .setReconnectStyle(confirmView, false, true,
                            CashierManager.cashDeskInfo == null ? 24
                                    : (needsRetry() ? 20 : 24));
            if (getActivity() != null) {
                PaymentMethodInfo item = ((PaymentView) getActivity()).getSelectedMethod();
                // The bind-card path wins over paying: with stored cards the activity gets pay
                // method type bankCard (balance separately visible) or balanceAndBankCard, plus
                // status 1; without cards showResult(1, null) is called.
                if (canShowPayPanel()) {
                    if (CashierManager.cashDeskInfo != null
                                && CashierManager.cashDeskInfo.payChannels.quickPay.cards.size() > 0) {
                        ((PaymentView) getActivity()).setPayMethodType(
                                CashierManager.getInstance().isVisible()
                                        ? "bankCard"
                                        : "balanceAndBankCard");
                        ((PaymentView) getActivity())
                                .setStatus(-1, 1, true);
                    } else {
                        ((PaymentView) getActivity()).showResult(1, null);
                    }
                    reportCashierClick(1);
                    return;
                } else if (item != null &&
                                   "quickpay".equals(item.paymentType) &&
                                   item.isBound()) {
                    ((PaymentView) getActivity()).setToken(item.tradeNo);
                    reportCashierClick(2);
                    return;
                }
            }
            // Everything else pays with the selected method and is logged as click type 0.
            payWithSelectedMethod();
            reportCashierClick(0);
        }
    }

    private void payWithChannel(String type) {
        TTCJPayDiscount discount = getSelectedDiscount();
        // Channel data is looked up in order: the copy in cashDeskInfo, then the one cached by
        // handlePayResponse; only when both are empty is startTradeConfirm used. A checked
        // discount skips the lookup and goes straight to startTradeConfirm, and types other than
        // wx and alipay do nothing.
        if (discount == null) {
            if ("alipay".equals(type)) {
                if (CashierManager.cashDeskInfo != null
                        && CashierManager.cashDeskInfo.payChannels != null
                        && CashierManager.cashDeskInfo.payChannels.aliPay != null
                        && CashierManager.cashDeskInfo.payChannels.aliPay.channelInfo != null
                        && !TextUtils.isEmpty(CashierManager.cashDeskInfo
                                                     .payChannels.aliPay.channelInfo.channel_data)) {
                    invokePayChannel(CashierManager.cashDeskInfo.payChannels.aliPay.channelInfo, type);
                    // After launching, the pay type is sent to update_paytype_rank.
                    updatePayType(type);
                } else if (alipayChannelData != null &&
                                   !TextUtils.isEmpty(alipayChannelData.channel_data)) {
                    invokePayChannel(alipayChannelData, type);
                    updatePayType(type);
                } else {
                    startTradeConfirm(type);
                }
            } else if ("wx".equals(type)) {
                if (CashierManager.cashDeskInfo != null
                        && CashierManager.cashDeskInfo.payChannels != null
                        && CashierManager.cashDeskInfo.payChannels.wxPay != null
                        && CashierManager.cashDeskInfo.payChannels.wxPay.channelInfo != null
                        && !TextUtils.isEmpty(CashierManager.cashDeskInfo
                                                     .payChannels.wxPay.channelInfo.channel_data)) {
                    invokePayChannel(CashierManager.cashDeskInfo.payChannels.wxPay.channelInfo, type);
                    updatePayType(type);
                } else if (wxChannelData != null && !TextUtils
                                                            .isEmpty(wxChannelData.channel_data)) {
                    invokePayChannel(wxChannelData, type);
                    updatePayType(type);
                } else {
                    startTradeConfirm(type);
                }
            }
        } else {
            startTradeConfirm(type);
        }
    }

   private void applyDialogLayout(float height, ViewGroup.LayoutParams params) {
      // Portrait size for the style-2 dialog: 319 dp wide, the height chosen by
      // updateLayoutForConfig (308 or 320 dp), and a 68 dp bottom margin under the list. Example
      // at density 2: 638 x 616 px for 308 dp.
      params.width = UiUtils.dpToPx(this.getActivity(), 319.0F);
      params.height = UiUtils.dpToPx(this.getActivity(), height);
      if (this.cardListView != null) {
         ((RelativeLayout.LayoutParams) this.cardListView.getLayoutParams()).setMargins(0, 0, 0, UiUtils.dpToPx(this.getActivity(), 68.0F));
      }

   }

   private void updateLayoutForConfig(Configuration configuration) {
      if (this.dialogLayout != null && this.getActivity() != null) {
         // A notice text in cashierInfo makes the dialog 12 dp taller, 320 instead of 308 dp.
         boolean hasRiskBubble = CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.noticeInfo.notice);
         float dialogHeight = hasRiskBubble ? 320.0F : 308.0F;
         int availableHeight;
         // getTimeout2() overrides the size when positive; otherwise the shorter screen side is
         // used, so the value is the same in either orientation.
         if (CashierManager.getInstance().getTimeout2() > 0) {
            availableHeight = CashierManager.getInstance().getTimeout2();
         } else {
            availableHeight = UiUtils.getScreenWidth(this.getActivity()) <= UiUtils.getScreenHeight(this.getActivity()) ? UiUtils.getScreenWidth(this.getActivity()) : UiUtils.getScreenHeight(this.getActivity());
         }

         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.dialogLayout.getLayoutParams();
         // setNavigationBarColor exists from API 21, hence the version check.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
         }

         // Landscape may shrink the dialog to fit the height; portrait uses the fixed size.
         if (PayUtils.isLandscape(configuration, this.getActivity())) {
            applyAdaptiveLayout(availableHeight, dialogHeight, params);
         } else {
            applyDialogLayout(dialogHeight, params);
         }
      }

   }

   private void applyAdaptiveLayout(int height, float dialogHeight, ViewGroup.LayoutParams params) {
      // Room check: available size minus the status bar against the dialog plus the status bar and
      // 10 dp. Example at density 2: 720 px available, 48 px status bar, 308 dp = 616 px; 672 <
      // 684, so the height becomes 720 - 96 - 20 = 604 px and the list margin 48 dp.
      if (height - ActivityStyler.getStatusBarHeight(this.getActivity()) < UiUtils.dpToPx(this.getActivity(), dialogHeight) + ActivityStyler.getStatusBarHeight(this.getActivity()) + UiUtils.dpToPx(this.getActivity(), 5.0F) + UiUtils.dpToPx(this.getActivity(), 5.0F)) {
         // Not enough room for the full dialog: fill the available height instead
         params.width = UiUtils.dpToPx(this.getActivity(), 319.0F);
         params.height = height - ActivityStyler.getStatusBarHeight(this.getActivity()) * 2 - UiUtils.dpToPx(this.getActivity(), 5.0F) * 2;
         if (this.cardListView == null) {
            return;
         }

         ((RelativeLayout.LayoutParams) this.cardListView.getLayoutParams()).setMargins(0, 0, 0, UiUtils.dpToPx(this.getActivity(), 48.0F));
      } else {
         params.width = UiUtils.dpToPx(this.getActivity(), 319.0F);
         params.height = UiUtils.dpToPx(this.getActivity(), dialogHeight);
         if (this.cardListView == null) {
            return;
         }

         ((RelativeLayout.LayoutParams) this.cardListView.getLayoutParams()).setMargins(0, 0, 0, UiUtils.dpToPx(this.getActivity(), 68.0F));
      }

   }

   /**
    * Landscape layout for style 3: the width is the shorter side passed in, and the height that
    * side minus the status bar (unless isFinished() is true) and 16 dp.
    */
   private void applyTotalLayout(int containerHeight, RelativeLayout.LayoutParams params) {
      int availableHeight;
      if (CashierManager.getInstance().isFinished()) {
         availableHeight = containerHeight;
      } else {
         availableHeight = containerHeight - ActivityStyler.getStatusBarHeight(this.getActivity());
      }

      // Below 345 dp of room the header keeps 96 dp; otherwise it gets the height minus 185 dp and
      // 48 dp. Example at density 2: 1080 px side, 60 px status bar, 1020 px is not below 690 px,
      // so the height is 988 px and the header 988 - 370 - 96 = 522 px.
      if (availableHeight < UiUtils.dpToPx(this.getActivity(), 329.0F) + UiUtils.dpToPx(this.getActivity(), 8.0F) + UiUtils.dpToPx(this.getActivity(), 8.0F)) {
         params.width = containerHeight;
         params.height = availableHeight - UiUtils.dpToPx(this.getActivity(), 8.0F) - UiUtils.dpToPx(this.getActivity(), 8.0F);
         ((RelativeLayout.LayoutParams) this.dialogTwoRootView.findViewById(R.id.tt_cj_pay_total_value_layout).getLayoutParams()).height = UiUtils.dpToPx(this.getActivity(), 96.0F);
      } else {
         params.width = containerHeight;
         params.height = availableHeight - UiUtils.dpToPx(this.getActivity(), 8.0F) - UiUtils.dpToPx(this.getActivity(), 8.0F);
         ((RelativeLayout.LayoutParams) this.dialogTwoRootView.findViewById(R.id.tt_cj_pay_total_value_layout).getLayoutParams()).height = params.height - UiUtils.dpToPx(this.getActivity(), 185.0F) - UiUtils.dpToPx(this.getActivity(), 48.0F);
      }

      params.setMargins(0, 0, UiUtils.dpToPx(this.getActivity(), 8.0F), UiUtils.dpToPx(this.getActivity(), 8.0F));
      // Tag 1 marks the landscape layout for onVisibilityChanged, and the full-corner background
      // replaces the half-corner one from layoutDialog.
      this.dialogTwoRootView.setTag(1);
      this.dialogTwoRootView.setBackgroundResource(R.drawable.tt_cj_pay_bg_checkout_counter_dialog_two);
   }

   private void invokePayChannel(ChannelInfo channelData, String channelKey) {
      // Missing or empty channel data, or no activity, launches nothing; the delayed unlock at the
      // end still runs.
      if (channelData != null && !TextUtils.isEmpty(channelData.channel_data) && this.getActivity() != null) {
         try {
            // channel_data holds JSON whose pay_param object drives the launch; without pay_param
            // nothing is launched, and malformed JSON is caught below and only printed.
            JSONObject channelObject = new JSONObject(channelData.channel_data);
            JSONObject payParamObject = channelObject.optJSONObject("pay_param");
            if (payParamObject != null) {
               if ("wx".equals(channelKey)) {
                  String appId = payParamObject.optString("appid");
                  // An empty appid skips the wx launch entirely.
                  if (!TextUtils.isEmpty(appId)) {
                     IWXAPI api = WXAPIFactory.createWXAPI(this.getActivity().getApplicationContext(), appId, true);
                     // When the wx app is missing, a toast is shown and the button and list are
                     // unlocked on the UI thread; the channel data is not cleared, so a later try
                     // can reuse it.
                     if (api == null || !api.isWXAppInstalled()) {
                        UiUtils.showToast(this.getActivity(), this.getActivity().getResources().getString(R.string.tt_cj_pay_wx_un_install), CashierManager.cashDeskInfo != null ? CashierManager.cashDeskInfo.cashierInfo.toastStyle : -1);
                        if (this.getActivity() != null) {
                           this.getActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                 UiUtils.setReconnectStyle(PaymentConfirmFragment.this.confirmView, PaymentConfirmFragment.this.isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && PaymentConfirmFragment.this.hasPendingRequest ? 20 : 24);

                                 if (PaymentConfirmFragment.this.methodAdapter != null) {
                                    PaymentConfirmFragment.this.methodAdapter.setEnabled(true);
                                 }
                              }
                           });
                        }
                     } else if (!"MWEB".equals(channelData.channelPayType) || TextUtils.isEmpty(payParamObject.optString("url"))) {
                        JSONObject requestData = new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("sdk_info", payParamObject);
                        // pay_way follows the activity's pay type, 1 for wx and 2 otherwise, not
                        // channelKey.
                        int payAppId = "wx".equals(((PaymentView) this.getActivity()).getPayType()) ? 1 : 2;
                        dataObject.put("pay_way", payAppId);
                        requestData.put("data", dataObject);
                        new PayLauncher(this.mContext, "10000", appId, requestData, null).startPay();
                        // After either launch the switch state is set and the channel data for the
                        // activity's pay type is cleared so it is not reused.
                        this.dispatchSwitchState(true);
                        if (this.getActivity() != null && this.getActivity() instanceof PaymentView) {
                           this.clearChannelData(((PaymentView) this.getActivity()).getPayType());
                        }
                     } else {
                        this.getActivity().startActivity(H5Activity.createIntent(this.getActivity(), payParamObject.optString("url"), "", true, "0", "#ffffff"));
                        this.dispatchSwitchState(true);
                        if (this.getActivity() != null && this.getActivity() instanceof PaymentView) {
                           this.clearChannelData(((PaymentView) this.getActivity()).getPayType());
                        }
                     }
                  }
               } else if ("alipay".equals(channelKey)) {
                  // The alipay path has no app check and needs no appid: optString gives an empty
                  // string when the key is absent and that is passed on.
                  String appId = payParamObject.optString("appid");
                  JSONObject requestData = new JSONObject();
                  JSONObject dataObject = new JSONObject();
                  dataObject.put("sdk_info", payParamObject);
                  int payAppId = "wx".equals(((PaymentView) this.getActivity()).getPayType()) ? 1 : 2;
                  dataObject.put("pay_way", payAppId);
                  requestData.put("data", dataObject);
                  new PayLauncher(mContext, "10000", appId, requestData, null).startPay();
                  dispatchSwitchState(true);
                  if (getActivity() != null && getActivity() instanceof PaymentView) {
                     this.clearChannelData(((PaymentView) getActivity()).getPayType());
                  }
               }
            }
         } catch (JSONException error) {
            error.printStackTrace();
         }
      }

      // Re-enable the confirm button after a short delay in every case
      (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
         @Override
         public void run() {
            // The unlock is skipped once the activity is gone or finishing; the button size here
            // follows hasPendingRequest rather than needsRetry.
            if (PaymentConfirmFragment.this.getActivity() != null && !PaymentConfirmFragment.this.getActivity().isFinishing()) {
               UiUtils.setReconnectStyle(PaymentConfirmFragment.this.confirmView, PaymentConfirmFragment.this.isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && PaymentConfirmFragment.this.hasPendingRequest ? 20 : 24);
               if (PaymentConfirmFragment.this.methodAdapter != null) {
                  PaymentConfirmFragment.this.methodAdapter.setEnabled(true);
               }
            }
         }
      }, 3000L);
   }

   private void refreshDiscount() {
      // Writes deductionText, discountLayout and amountText, which bindViews binds in style 1.
      if (CashierManager.cashDeskInfo.discountInfo != null && CashierManager.cashDeskInfo.discountInfo.discounts != null && CashierManager.cashDeskInfo.discountInfo.discounts.size() > 0) {
         boolean hasChecked = false;
         int enabledCount = 0;

         for(TTCJPayDiscount discount : CashierManager.cashDeskInfo.discountInfo.discounts) {
            // Each checked discount shows its deduction in red, the reduced amount, and the
            // original amount with the currency unit. Example: tradeAmount 1000 and
            // discount_amount 200 show formatAmount(800) and an original row of
            // formatAmount(1000). With several checked, the last one's texts remain.
            if (discount.isChecked) {
               this.deductionText.setTextColor(this.mContext.getResources().getColor(R.color.tt_cj_pay_color_red));
               this.deductionText.setText(this.mContext.getResources().getString(R.string.tt_cj_pay_discount_reduce, UiUtils.formatAmount(discount.discount_amount)));
               this.amountView.setText(UiUtils.formatAmount(CashierManager.cashDeskInfo.riskInfo.tradeAmount - discount.discount_amount));
               // The description's margins are zeroed while the discount row is shown and restored
               // to 6dp/10dp when it is hidden.
               this.discountLayout.setVisibility(View.VISIBLE);
               ((LinearLayout.LayoutParams)this.descriptionView.getLayoutParams()).setMargins(0, 0, 0, 0);
               this.amountText.setText(this.getString(R.string.tt_cj_pay_currency_unit) + UiUtils.formatAmount(CashierManager.cashDeskInfo.riskInfo.tradeAmount));
               this.updateButtonText(CashierManager.cashDeskInfo.riskInfo.tradeAmount - discount.discount_amount);
               hasChecked = true;
            }

            // Discounts with status "1" are counted as usable for the summary shown when none is
            // checked.
            if ("1".equals(discount.status)) {
               ++enabledCount;
            }
         }

         // A checked discount ends the method here, leaving its texts in place.
         if (hasChecked) {
            return;
         }

         // With none checked the row states how many are usable (black) or that none are (gray),
         // and the amount returns to the full tradeAmount.
         if (enabledCount > 0) {
            this.deductionText.setTextColor(this.mContext.getResources().getColor(R.color.tt_cj_pay_color_black_34));
            this.deductionText.setText(this.mContext.getResources().getString(R.string.tt_cj_pay_discount_enable, String.valueOf(enabledCount)));
         } else {
            this.deductionText.setTextColor(this.mContext.getResources().getColor(R.color.tt_cj_pay_color_gray_153));
            this.deductionText.setText(this.mContext.getResources().getString(R.string.tt_cj_pay_discount_unable));
         }

         this.amountView.setText(UiUtils.formatAmount(CashierManager.cashDeskInfo.riskInfo.tradeAmount));
         this.discountLayout.setVisibility(View.GONE);
         ((LinearLayout.LayoutParams)this.descriptionView.getLayoutParams()).setMargins(0, UiUtils.dpToPx(this.getActivity(), 6.0F), 0, UiUtils.dpToPx(this.getActivity(), 10.0F));
         this.updateButtonText(CashierManager.cashDeskInfo.riskInfo.tradeAmount);
      } else {
         this.discountLayout.setVisibility(View.GONE);
         ((LinearLayout.LayoutParams)this.descriptionView.getLayoutParams()).setMargins(0, UiUtils.dpToPx(this.getActivity(), 6.0F), 0, UiUtils.dpToPx(this.getActivity(), 10.0F));
         this.updateButtonText(CashierManager.cashDeskInfo.riskInfo.tradeAmount);
      }

   }

   private void refreshButtonText() {
      if (this.getActivity() != null && this.confirmView != null && CashierManager.cashDeskInfo != null) {
         // An addcard row decides the text when the pay type is a card type: quickpay or addcard,
         // plus balance when balance shares the card slot. The loop breaks on that match, so index
         // stays below size and the confirm-text branch is skipped.
         if (this.payItems != null && this.payItems.size() > 0) {
            int index;
            for(index = 0; index < this.payItems.size(); ++index) {
               if ("addcard".equals(this.payItems.get(index).paymentType)) {
                  if (CashierManager.getInstance().isVisible()) {
                     if ("quickpay".equals(((PaymentView)this.getActivity()).getPayType()) || "addcard".equals(((PaymentView)this.getActivity()).getPayType())) {
                        this.buttonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_add_bank_card);
                        break;
                     }
                  } else if ("quickpay".equals(((PaymentView)this.getActivity()).getPayType()) || "balance".equals(((PaymentView)this.getActivity()).getPayType()) || "addcard".equals(((PaymentView)this.getActivity()).getPayType())) {
                     this.buttonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_add_bank_card);
                     break;
                  }
               }
            }

            // No add-card match: displayType 1 lets refreshDiscount set buttonText through
            // updateButtonText; otherwise confirmBtnDesc or the default confirm string is used.
            if (index == this.payItems.size()) {
               if (!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.confirmBtnDesc)) {
                  if (CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayType == 1) {
                     this.refreshDiscount();
                  } else {
                     this.buttonText = CashierManager.cashDeskInfo.cashierInfo.confirmBtnDesc;
                  }
               } else if (CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayType == 1) {
                  this.refreshDiscount();
               } else {
                  this.buttonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_confirm);
               }
            }
         } else if (!TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.confirmBtnDesc)) {
            if (CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayType == 1) {
               this.refreshDiscount();
            } else {
               this.buttonText = CashierManager.cashDeskInfo.cashierInfo.confirmBtnDesc;
            }
         } else if (CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayType == 1) {
            this.refreshDiscount();
         } else {
            this.buttonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_confirm);
         }

         // When updateButtonText declines, buttonText keeps its previous value, initially the
         // empty string.
         this.confirmView.setText(this.buttonText);
      }
   }

   private void refreshPayLayout() {
      // Styles other than 1 use the title bar for the countdown, so showLeftTime picks between
      // countdown text and the plain title.
      if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showLeftTime) {
         this.updateCountdownText();
      } else {
         this.refreshIconAndTitle();
      }

   }

   private void updateCountdown() {
      if (this.countdownView != null) {
         if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showLeftTime) {
            String timeText = formatRemainingTime(this.mContext, this.deadline * 1000L);
            // The text width feeds the left margin. Example: 1080 px screen and 200 px of text
            // give (1080 - 200) / 2 = 440 px.
            float textWidth = !TextUtils.isEmpty(timeText) ? this.countdownView.getPaint().measureText(timeText) : 0.0F;
            // Centers the countdown text horizontally on screen
            int leftMargin = (int)(UiUtils.getScreenWidth(this.mContext) - textWidth) / 2;

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.countdownView.getLayoutParams();
            layoutParams.setMargins(leftMargin, UiUtils.dpToPx(this.mContext, 10.0F), 0, 0);
            // LEFT gravity lets the left margin above position the text.
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            this.countdownView.setText(formatRemainingTime(this.mContext, this.deadline * 1000L));
            this.countdownView.setVisibility(View.VISIBLE);
         } else {
            this.countdownView.setVisibility(View.GONE);
         }

      }
   }

   private void reportImpression() {
      Map<String, String> params = PayUtils.buildAnalyticsParams(this.getActivity());
      String methodList;
      if (CashierManager.cashDeskInfo != null) {
         methodList = "";

         // Channel keys are joined with commas and no trailing comma, e.g. [wx, alipay, balance]
         // gives "wx,alipay,balance"; without desk info the key is omitted.
         for(int index = 0; index < CashierManager.cashDeskInfo.payChannels.payChannels.size(); ++index) {
            methodList = methodList + CashierManager.cashDeskInfo.payChannels.payChannels.get(index);
            if (index != CashierManager.cashDeskInfo.payChannels.payChannels.size() - 1) {
               methodList = methodList + ",";
            }
         }

         params.put("method_list", methodList);
      }

      if (CashierManager.getInstance().getObserver() != null) {
         CashierManager.getInstance().getObserver().onEvent("wallet_cashier_imp", params);
      }

   }

   public void refreshData() {
      // Re-sizes whichever dialog root exists; each layout method returns at once when its root is
      // not in the current layout.
      if (this.getActivity() != null && this.getActivity() instanceof PaymentView) {
         this.updateLayoutForConfig(null);
         this.adjustLayout(null);
      }

   }

   public void dismissLoading() {
      // Acts only while the manager reports isLoading() and the spinner is up: it hides the
      // spinner and re-enters startPayment, which takes the paused path if the manager is paused
      // by then.
      if (CashierManager.getInstance().isLoading()) {
         if (this.loadingView != null && this.loadingView.isShowing()) {
            if (this.loadingView != null) {
               this.loadingView.hide();
            }

            this.startPayment();
         }
      }
   }

   @Override
   protected void initContent(View parent, Bundle savedInstanceState) {
   }

    private void payWithSelectedMethod() {
        if (! (getActivity() instanceof PaymentView)) {
            return ;
        }
        if (((PaymentView) getActivity()).getSelectedMethod() == null) {
            return ;
        }
        PaymentMethodInfo page = ((PaymentView) getActivity()).getSelectedMethod();
        // A cardHolder of "1" goes to handlePayResult for balance, wx, alipay and quickpay alike.
        // Otherwise balance confirms through startTradeConfirm, wx and alipay go to
        // payWithChannel, and quickpay goes to startTradeConfirm unless its bindId is "1", which
        // goes to handlePayError. Other types, addcard included, return without action.
        String channel = ((PaymentView) getActivity()).getPayType();
        if ("balance".equals(channel)) {
            // Balance needs password status "1"; otherwise the balance authorization page opens and
            // nothing is paid.
            if (CashierManager.cashDeskInfo == null
                    || CashierManager.cashDeskInfo.securityInfo == null
                    || !"1".equals(CashierManager.cashDeskInfo.securityInfo.pwdStatus)) {
                ((PaymentView)getActivity()).openBalanceAuth();
                return ;
            }
            if ("1".equals(page.cardHolder)) {
                // continues with handlePayResult below
            } else {
                startTradeConfirm(channel);
                return;
            }
        } else if ("wx".equals(channel) || "alipay".equals(channel)) {

            if ("1".equals(page.cardHolder)) {
                // continues with handlePayResult below
            } else {
                payWithChannel(channel);
                return ;
            }

        } else if ("quickpay".equals(channel)) {
            if ("1".equals(page.cardHolder)) {
                // continues with handlePayResult below
            } else {
                if (!"1".equals(page.bindId)) {
                    startTradeConfirm(channel);
                    return ;
                } else {
                    handlePayError(channel);
                    return ;
                }

            }
        } else {
            return ;
        }

        handlePayResult(channel);


    }

    private void refreshPayView() {
        // Clears the busy flag and re-enables the method rows before the cashier-state branch
        // below.
        setBusy(false);
        UiUtils.setReconnectStyle(amountText2, isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && needsRetry() ? 20 : 24);
        if (methodAdapter != null) {
            methodAdapter.setEnabled(true);
        }
        if (getActivity() == null) {
            return;
        }

        // An open cashier shows the balance-not-enough dialog; a closed one reports result code
        // 113 to the caller.
        if (!CashierManager.getInstance().isClosed()) {
            ((PaymentView) getActivity()).showBalanceNotEnoughDialog();
            return;
        }
        CashierManager.getInstance().setResultCode(113).setCallbackInfo(PayUtils.getCallbackParams(getActivity())).notifyPayCallback();
    }

    private void showFinishDialog() {
        if (getActivity() == null) {
            return;
        }
        // Built on first use and reused; its only button dismisses it and asks the activity to
        // finish the flow.
        if (finishDialog == null) {
            finishDialog = PayUtils.showCommonDialog(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_time_countdown_finish_dialog_title), "", "", "", getActivity().getResources().getString(R.string.tt_cj_pay_i_know),
                    null, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finishDialog != null) {
                                finishDialog.dismiss();
                            }
                            if (getActivity() != null && getActivity() instanceof PaymentView) {
                                ((PaymentView) getActivity()).finishFlow();
                            }
                        }
                    }, 270, 107, getResources().getColor(R.color.tt_cj_pay_color_blue), false, getResources().getColor(R.color.tt_cj_pay_color_blue), false, getResources().getColor(R.color.tt_cj_pay_color_blue), false, R.style.TT_CJ_Pay_Dialog_With_Layer
            );
        }
        finishDialog.show();
    }

    private void updateCountdownText() {
        if (titleText != null) {
            // Turns the title into countdown text: gray, 14 sp, left-aligned with a computed
            // margin; refreshIconAndTitle undoes these settings.
            titleText.setTextColor(getActivity().getResources().getColor(R.color.tt_cj_pay_color_gray_153));
            titleText.setTextSize(14);
            String time = formatRemainingTime(mContext, deadline * 1000);
            float width = 0;
            if (!TextUtils.isEmpty(time)) {
                width = titleText.getPaint().measureText(time);
            }
            // centre the countdown text horizontally within the panel width
            int leftMargin = (int)((CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 2  ?
                    UiUtils.dpToPx(mContext, 319) :
                    (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 3 && (UiUtils.getScreenWidth(mContext) > UiUtils.getScreenHeight(mContext)) ? UiUtils.getScreenHeight(mContext) : UiUtils.getScreenWidth(mContext))) - width) / 2;
            // Example: style 2 at density 3 gives a 957 px panel; with 157 px of text the margin
            // is (957 - 157) / 2 = 400 px. Style 3 in landscape uses the screen height as the
            // width, other cases the screen width.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleText.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            titleText.setText(formatRemainingTime(mContext, deadline * 1000));
        }
    }

    private void refreshIconAndTitle() {
        if (titleText != null || iconView2 != null) {
            // A title bitmap takes precedence over text when iconView2 is bound, which is in style
            // 2 and the default layouts.
            if (CashierManager.getInstance().getTitleBitmap() != null && iconView2 != null) {
                iconView2.setImageBitmap(CashierManager.getInstance().getTitleBitmap());
                iconView2.setVisibility(View.VISIBLE);
                if (titleText != null) {
                    titleText.setVisibility(View.GONE);
                }
            } else {
                if (titleText != null) {
                    // Resets what updateCountdownText changed: zero margins, centered gravity,
                    // black 17 sp text.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)titleText.getLayoutParams();
                    params.setMargins(0,0,0,0);
                    params.gravity = Gravity.CENTER;
                    titleText.setTextColor(getActivity().getResources().getColor(R.color.tt_cj_pay_color_black_34));
                    titleText.setTextSize(17);
                    // getPayingTitle() wins when set; the default confirm-page string is the
                    // fallback.
                    if (!TextUtils.isEmpty(CashierManager.getInstance().getPayingTitle())) {
                        titleText.setText(CashierManager.getInstance().getPayingTitle());
                    } else if (getActivity() != null){
                        titleText.setText(getActivity().getResources().getString(R.string.tt_cj_pay_payment_confirm));
                    }
                    titleText.setVisibility(View.VISIBLE);
                }
                if (iconView2 != null) {
                    iconView2.setVisibility(View.GONE);
                }
            }
        }
    }

    private void startCountdown() {
        // active is set before the alive check, so a call while a thread is still running keeps
        // that thread going instead of starting a second one.
        active.set(true);
        if (countdownThread != null && countdownThread.isAlive()) {
            return;
        }

        countdownThread = new Thread() {
            @Override
            public void run() {
                super.run();

                int time = remainingSeconds;
                // The thread keeps ticking only while active is set and it is still the registered
                // countdownThread; stopTimer or a newer thread makes it quit after its current
                // one-second sleep.
                while (time > 0 && active.get() && countdownThread == this) {

                    // Example: remainingSeconds 3 sends ticks 3, 2 and 1 about a second apart,
                    // then message 17; deadline follows each tick, so onStop and onStart can
                    // resume from it.
                    Message msg = countdownHandler.obtainMessage();
                    msg.arg1 = time;
                    msg.what = 0;
                    deadline = msg.arg1;
                    countdownHandler.sendMessage(msg);


                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    time--;
                }

                // When active was cleared or a newer thread took over, the loop exits without
                // sending 17, so a cancelled countdown never reports its end.
                if (active.get() && countdownThread == this) {
                    Message msg = countdownHandler.obtainMessage();
                    deadline = 0;
                    msg.what = 17;
                    countdownHandler.sendMessage(msg);
                }
            }
        };
        countdownThread.start();
    }

    /**
     * Rebuilds payItems from scratch on every call. On null channels, no pay channels or showChannelNum <= 0 it
     * returns with the list emptied, before methodAdapter is given the new list.
     */
    public void loadPayItems(PayChannelInfo channels, boolean useFirstCard) {
        this.payItems.clear();
        // Early exit for missing channels, an empty pay channel list or a non-positive showChannelNum.
        if(channels == null || channels.payChannels == null || channels.payChannels.size() <= 0 || channels.showChannelNum <= 0) {
            return;
        }

        // removed counts rows trimmed at the end. hasCard allows at most one row in the shared
        // balance-or-quickpay slot, and cardUsable records whether that row is enabled or bound.
        int removed = 0;
        boolean hasCard = false;
        boolean cardUsable = true;
        // list position of the first card-type channel (quickpay or balance)
        int insertIndex = -1;
        // position in payItems where the card or balance item was added
        int cardIndex = -1;

        for(int i = 0; i < channels.payChannels.size(); i++) {
            String type = channels.payChannels.get(i);
            PaymentMethodInfo item;
            // wx and alipay rows are built afresh each call and skipped when the activity is not a
            // PaymentView.
            if("alipay".equals(type)) {
                if(this.getActivity() == null || !(this.getActivity() instanceof PaymentView)) {
                    continue;
                }

                item = ((PaymentView)this.getActivity()).buildAlipayMethod(channels, false);
            } else if("wx".equals(type)) {
                if(this.getActivity() == null || !(this.getActivity() instanceof PaymentView)) {
                    continue;
                }

                item = ((PaymentView)this.getActivity()).buildWxMethod(channels, false);
            } else if("balance".equals(type)) {
                // Without separately visible balance, balance and quickpay compete for one slot,
                // filled by whichever comes first. Styles 2 and 3 and a loading manager get no
                // card rows, but insertIndex is still recorded.
                if(!CashierManager.getInstance().isVisible()) {
                    if(insertIndex == -1) {
                        insertIndex = i;
                    }

                    if(CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && (CashierManager.cashDeskInfo.cashierInfo.showStyle == 2 || CashierManager.cashDeskInfo.cashierInfo.showStyle == 3) || CashierManager.getInstance().isLoading() || this.getActivity() == null || !(this.getActivity() instanceof PaymentView)) {
                        continue;
                    }

                    // With useFirstCard a new balance row is built. Otherwise a balance selection
                    // is reused as the row, a wx or alipay selection gets a new balance row, any
                    // other selection skips balance so quickpay can take the slot, and no
                    // selection builds a new row.
                    if(useFirstCard) {
                        if(hasCard) {
                            continue;
                        }

                        if(cardIndex == -1) {
                            cardIndex = this.payItems.size();
                        }

                        item = ((PaymentView)this.getActivity()).buildBalanceMethod(channels, false, false);
                        cardUsable = item.isEnabled() || item.isBound();
                        this.payItems.add(item);
                    } else {
                        PaymentMethodInfo selected = ((PaymentView)this.getActivity()).getSelectedMethod();
                        if(selected != null) {
                            if("balance".equals(selected.paymentType)) {
                                if(hasCard) {
                                    continue;
                                }

                                if(cardIndex == -1) {
                                    cardIndex = this.payItems.size();
                                }

                                cardUsable = selected.isEnabled() || selected.isBound();
                                this.payItems.add(selected);
                            } else {
                                if(!"alipay".equals(selected.paymentType) && !"wx".equals(selected.paymentType) || hasCard) {
                                    continue;
                                }

                                if(cardIndex == -1) {
                                    cardIndex = this.payItems.size();
                                }

                                item = ((PaymentView)this.getActivity()).buildBalanceMethod(channels, false, false);
                                cardUsable = item.isEnabled() || item.isBound();
                                this.payItems.add(item);
                            }
                        } else {
                            if(hasCard) {
                                continue;
                            }

                            if(cardIndex == -1) {
                                cardIndex = this.payItems.size();
                            }

                            item = ((PaymentView)this.getActivity()).buildBalanceMethod(channels, false, false);
                            cardUsable = item.isEnabled() || item.isBound();
                            this.payItems.add(item);
                        }
                    }

                    hasCard = true;
                    continue;
                }

                // Separately visible balance gets its own row, built with the last argument true,
                // outside the shared slot.
                if(CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && (CashierManager.cashDeskInfo.cashierInfo.showStyle == 2 || CashierManager.cashDeskInfo.cashierInfo.showStyle == 3) || CashierManager.getInstance().isLoading() || this.getActivity() == null || !(this.getActivity() instanceof PaymentView)) {
                    continue;
                }

                item = ((PaymentView)this.getActivity()).buildBalanceMethod(channels, false, true);
            } else {
                if("quickpay".equals(type)) {
                    if(insertIndex == -1) {
                        insertIndex = i;
                    }

                    // quickpay rows use only the first stored card; with no cards no row is added,
                    // which later lets the add-card row appear.
                    if((CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.cashierInfo == null || CashierManager.cashDeskInfo.cashierInfo.showStyle != 2 && CashierManager.cashDeskInfo.cashierInfo.showStyle != 3) && !CashierManager.getInstance().isLoading() && this.getActivity() != null && this.getActivity() instanceof PaymentView) {
                        if(useFirstCard) {
                            if(channels.quickPay.cards.size() <= 0 || hasCard) {
                                continue;
                            }

                            if(cardIndex == -1) {
                                cardIndex = this.payItems.size();
                            }

                            item = ((PaymentView)this.getActivity()).buildQuickPayMethod(channels, channels.quickPay.cards.get(0), false, false, -1);
                            cardUsable = item.isEnabled() || item.isBound();
                            this.payItems.add(item);
                            hasCard = true;
                            continue;
                        }

                        // Without useFirstCard the selection decides: none builds a first-card
                        // row; addcard with cards builds one and makes it the selection; wx,
                        // alipay or separately visible balance builds one without changing the
                        // selection; a balance sharing the slot skips quickpay; a quickpay
                        // selection is reused even with no cards.
                        PaymentMethodInfo selected = ((PaymentView)this.getActivity()).getSelectedMethod();
                        if(selected == null) {
                            if(channels.quickPay.cards.size() <= 0 || hasCard) {
                                continue;
                            }

                            if(cardIndex == -1) {
                                cardIndex = this.payItems.size();
                            }

                            item = ((PaymentView)this.getActivity()).buildQuickPayMethod(channels, channels.quickPay.cards.get(0), false, false, -1);
                            cardUsable = item.isEnabled() || item.isBound();
                            this.payItems.add(item);
                            hasCard = true;
                            continue;
                        }

                        if(!"quickpay".equals(selected.paymentType)) {
                            if(!"alipay".equals(selected.paymentType) && !"wx".equals(selected.paymentType) && (!"balance".equals(selected.paymentType) || !CashierManager.getInstance().isVisible())) {
                                if(!"addcard".equals(selected.paymentType) || channels.quickPay.cards.size() <= 0 || hasCard) {
                                    continue;
                                }

                                cardIndex = cardIndex == -1 ? this.payItems.size() : cardIndex;
                                item = ((PaymentView)this.getActivity()).buildQuickPayMethod(channels, channels.quickPay.cards.get(0), false, false, -1);
                                cardUsable = item.isEnabled() || item.isBound();
                                this.payItems.add(item);
                                ((PaymentView)this.getActivity()).setSelectedMethod(item);
                                hasCard = true;
                                continue;
                            }

                            if(channels.quickPay.cards.size() <= 0 || hasCard) {
                                continue;
                            }

                            cardIndex = cardIndex == -1 ? this.payItems.size() : cardIndex;
                            item = ((PaymentView)this.getActivity()).buildQuickPayMethod(channels, channels.quickPay.cards.get(0), false, false, -1);
                            cardUsable = item.isEnabled() || item.isBound();
                            this.payItems.add(item);
                            hasCard = true;
                            continue;
                        }

                        if(hasCard) {
                            continue;
                        }

                        if(cardIndex == -1) {
                            cardIndex = this.payItems.size();
                        }

                        cardUsable = selected.isEnabled() || selected.isBound();
                        this.payItems.add(selected);
                        hasCard = true;
                    }
                }
                // Every quickpay outcome and any unknown channel key continue here, so only wx,
                // alipay and visible balance reach the shared add below.
                continue;
            }

            this.payItems.add(item);
        }

        // Styles 2 and 3 and a loading manager stop here: no add-card row, no reordering, no
        // trimming and no button refresh.
        if(CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && (CashierManager.cashDeskInfo.cashierInfo.showStyle == 2 || CashierManager.cashDeskInfo.cashierInfo.showStyle == 3)) {
            this.methodAdapter.setItems(this.payItems);
            return;
        }

        if(CashierManager.getInstance().isLoading()) {
            this.methodAdapter.setItems(this.payItems);
            return;
        }

        // An add-card row is appended when the slot is empty or holds an unusable row, quickpay is
        // listed and enableBindCard is "1".
        if((!hasCard || !cardUsable) && this.getActivity() != null && CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.payChannels.payChannels.size() > 0 && CashierManager.cashDeskInfo.payChannels.payChannels.contains("quickpay") && "1".equals(CashierManager.cashDeskInfo.payChannels.quickPay.enableBindCard)) {
            PaymentMethodInfo addCard = new PaymentMethodInfo();
            addCard.iconUrl = "";
            addCard.status = "1";
            addCard.title = this.getActivity().getResources().getString(R.string.tt_cj_pay_add_bank_card);
            if(CashierManager.cashDeskInfo.payChannels.quickPay != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.quickPay.enableBindCardMsg)) {
                addCard.cardNumber = CashierManager.cashDeskInfo.payChannels.quickPay.enableBindCardMsg;
            }

            addCard.tradeNo = "";
            addCard.cardType = "addcard";
            // The add-card row starts checked for pay type quickpay or addcard, and also balance
            // when balance shares the slot; a checked row makes the button read add-bank-card.
            addCard.isChecked = CashierManager.getInstance().isVisible()
                    ? "quickpay".equals(((PaymentView)this.getActivity()).getPayType())
                    || "addcard".equals(((PaymentView)this.getActivity()).getPayType())
                    : "quickpay".equals(((PaymentView)this.getActivity()).getPayType())
                    || "balance".equals(((PaymentView)this.getActivity()).getPayType())
                    || "addcard".equals(((PaymentView)this.getActivity()).getPayType());
            if(addCard.isChecked) {
                this.buttonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_add_bank_card);
            }

            addCard.paymentType = "addcard";
            addCard.bankCode = "";
            addCard.bindId = "";
            addCard.limitInfo = PayUtils.findCampaign(null, 3);
            if(addCard.limitInfo != null) {
                if(!TextUtils.isEmpty(addCard.limitInfo.newCardLabel)) {
                    // newCardLabel is preferred over label for the note; the second campaign's
                    // label becomes the hint.
                    addCard.noteText = addCard.limitInfo.newCardLabel;
                } else if(!TextUtils.isEmpty(addCard.limitInfo.label)) {
                    addCard.noteText = addCard.limitInfo.label;
                }
            }


            addCard.extraLimit = PayUtils.findCampaign(null, 1);
            if(addCard.extraLimit != null && !TextUtils.isEmpty(addCard.extraLimit.label)) {
                addCard.hint = addCard.extraLimit.label;
            }

            this.payItems.add(addCard);
        }

        // Move the card item, and a trailing add-card item, to where the first card-type channel was listed
        if(insertIndex != -1 && insertIndex < this.payItems.size()) {
            // Example: channels [quickpay, wx] with one unusable card give [card, wx, addcard];
            // the add-card row is taken off, the card removed and re-added at 0, and add-card put
            // after it: [card, addcard, wx].
            if(cardIndex != -1 && cardIndex < this.payItems.size()) {
                PaymentMethodInfo cardItem = this.payItems.get(cardIndex);
                PaymentMethodInfo lastItem = this.payItems.get(this.payItems.size() - 1);
                boolean moveAddCard = "addcard".equals(lastItem.paymentType);
                if(moveAddCard) {
                    this.payItems.remove(this.payItems.size() - 1);
                }
                this.payItems.remove(cardIndex);
                int target = Math.min(insertIndex, this.payItems.size());
                this.payItems.add(target, cardItem);
                if(moveAddCard) {
                    this.payItems.add(target + 1, lastItem);
                }
            } else {
                // Example: channels [quickpay, wx] with no cards give [wx, addcard]; with no card
                // row, the add-card row moves to position 0: [addcard, wx].
                PaymentMethodInfo lastItem = this.payItems.get(this.payItems.size() - 1);
                if("addcard".equals(lastItem.paymentType)) {
                    this.payItems.remove(this.payItems.size() - 1);
                    this.payItems.add(insertIndex, lastItem);
                }
            }
        }

        // Drop the surplus items beyond the channel's limit
        int surplus = this.countPayOptions() - CashierManager.cashDeskInfo.payChannels.showChannelNum;
        if(surplus > 0 && !this.finished) {
            for(; removed < surplus; removed++) {
                this.payItems.remove(this.payItems.size() - 1);
            }
        }

        // The adapter gets the final list, then the button text and state are recomputed from it.
        this.methodAdapter.setItems(this.payItems);
        this.refreshButtonText();
        UiUtils.setReconnectStyle(this.confirmView, this.isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && this.needsRetry() ? 20 : 24);
    }

    public void startTradeConfirm(final String payType) {
        // Nothing is sent without desk info, an activity, a paused manager and a request from
        // createPayRequest.
        if(CashierManager.cashDeskInfo != null && this.getActivity() != null && CashierManager.getInstance().isPaused()) {
            PayRequest request = PayUtils.createPayRequest(this.getActivity(), CashierManager.cashDeskInfo, ((PaymentView)this.getActivity()).getSelectedMethod());
            if(request != null) {
                // Success and failure share one handler, so the pay type reaches
                // handleConfirmResponse either way.
                RequestCallback callback = new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        PaymentConfirmFragment.this.handleConfirmResponse(object, payType);
                    }

                    @Override
                    public void onFailure(JSONObject object) {
                        PaymentConfirmFragment.this.handleConfirmResponse(object, payType);
                    }
                };
                String url = PayUtils.getGatewayUrl(true);
                // pollStartTime is taken just before posting, so reportResult's loading_time
                // covers the round trip.
                this.pollStartTime = System.currentTimeMillis();
                this.pollTask = RequestSender.post(url, PayUtils.buildPublicParams("tp.cashdesk.trade_confirm", request.toJsonString(), null), PayUtils.buildHeaderParams(url, "tp.cashdesk.trade_confirm"), callback);
                this.lastChangePayTypeTime = System.currentTimeMillis();
                // The busy flag stays set until handleConfirmResponse clears it.
                this.setBusy(true);
            }
        }
    }

    public void stopTimer(boolean releaseHandler) {
        // Clearing active and the thread field makes a running countdown thread exit after its
        // current sleep, and removing queued messages drops ticks already sent. onDestroyView
        // passes true to release the handler; onStop passes false so onStart can resume with it.
        this.active.set(false);
        if(this.countdownHandler != null) {
            this.countdownHandler.removeCallbacksAndMessages(null);
            if(releaseHandler) {
                this.countdownHandler = null;
            }
        }

        this.countdownThread = null;
    }

    public void refreshPayView(boolean visible, boolean hide) {
        // Reports to the activity with its current pay type, optionally marks the fragment busy,
        // then calls onVisibilityChanged(visible, false), which hides contentLayout with an
        // animation when visible is true and at once otherwise.
        if(this.getActivity() != null && this.getActivity() instanceof PaymentView) {
            ((PaymentView)this.getActivity()).reportResult("#01000000", 0, ((PaymentView)this.getActivity()).getPayType(), 0);
            if(hide) {
                this.setBusy(true);
            }
        }

        this.onVisibilityChanged(visible, false);
    }

    private void updateButtonText(int amount) {
        // buttonText is only replaced when amount is positive and both the view and the
        // activity exist. An empty confirmText falls back to the default confirm string.
        if (CashierManager.cashDeskInfo != null && this.confirmView != null && amount > 0 && this.getActivity() != null) {
            // The chosen text never contains the amount; the amount only decides whether the text
            // is replaced.
            this.buttonText =
                    TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.confirmBtnDesc) ?
                            getActivity().getResources().getString(R.string.tt_cj_pay_confirm) :
                            CashierManager.cashDeskInfo.cashierInfo.confirmBtnDesc;
        }
    }






    /**
     * Three outcomes: an "error_code" key, a "response" key, or neither. Every path except an
     * absent activity ends with setBusy(false). UI work is posted with runOnUiThread so the
     * caller's thread does not matter.
     */
    private void handleConfirmResponse(JSONObject json, final String payType) {
        if (getActivity() == null) {
            return;
        }

        // A transport-level error: the confirm time is saved as "0", a network toast shown, the
        // button reset posted to the UI thread, and a failure reported.
        if (json.has("error_code")) {
            if (getActivity() != null) {
                saveConfirmTime("0");
                UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_network_error), (CashierManager.cashDeskInfo != null) ? CashierManager.cashDeskInfo.cashierInfo.toastStyle : -1);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.setReconnectStyle(confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null && needsRetry()) ? 20 : 24);
                        if (methodAdapter != null)
                            methodAdapter.setEnabled(true);
                    }
                });
            }
            reportResult(false, null);
        } else if (json.has("response")) {
            JSONObject responseObject = json.optJSONObject("response");
            // A response key without an object is treated as a failure, without a toast.
            if (responseObject == null) {
                if (getActivity() != null) {
                    saveConfirmTime("0");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.setReconnectStyle(confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null && needsRetry()) ? 20 : 24);
                            if (methodAdapter != null)
                                methodAdapter.setEnabled(true);
                        }
                    });
                    reportResult(false, null);
                }
            } else {
                confirmResponse = AggregatePayParser.parsePayResult(responseObject);
                reportResult(true, confirmResponse.code);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // CD0000 continues the payment: wx and alipay launch from the returned
                        // bindInfo, balance and quickpay move the activity to status 3 and unlock
                        // the page. The pay type is then saved in WithdrawPrefs under the
                        // pre-selected payment key.
                        if ("CD0000".equals(confirmResponse.code)) {
                            saveConfirmTime("1");
                            if ("wx".equals(payType) || "alipay".equals(payType)) {
                                invokePayChannel(confirmResponse.bindInfo, payType);
                            } else if ("balance".equals(payType) || "quickpay".equals(payType)) {
                                ((PaymentView) getActivity()).setStatusWithFlag(-1, 3, true, true);

                                UiUtils.setReconnectStyle(confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null && needsRetry()) ? 20 : 24);

                                if (methodAdapter != null)
                                    methodAdapter.setEnabled(true);
                            }
                            if (getActivity()!=null && getActivity() instanceof PaymentView) {
                                WithdrawPrefs.putString2("tt_cj_pay_aggregate_payment_pre_selected_payment", ((PaymentView) getActivity()).getPayType());
                            }
                        } else if (!(confirmResponse.traceInfo == null || !"1".equals(confirmResponse.traceInfo.buttonStatus))) {
                            saveConfirmTime("0");
                            setBusy(false);

                            UiUtils.setReconnectStyle(confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null && needsRetry()) ? 20 : 24);
                            if (methodAdapter != null)
                                methodAdapter.setEnabled(true);

                            if (getActivity()!=null && getActivity() instanceof PaymentView) {
                                ((PaymentView) getActivity()).showBackendDialog(confirmResponse.traceInfo);
                            }
                        } else {
                            saveConfirmTime("0");
                            // CD0002 shows the error with the response's nickname value and moves
                            // the activity to status 4.
                            if ("CD0002".equals(confirmResponse.code)) {
                                ((PaymentView) getActivity()).showError(confirmResponse.nickname);
                                ((PaymentView) getActivity()).setStatus(-1, 4, true);

                                UiUtils.setReconnectStyle(confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null && needsRetry()) ? 20 : 24);
                                if (methodAdapter != null)
                                    methodAdapter.setEnabled(true);
                            } else if ("CD0001".equals(confirmResponse.code)) {
                                // CD0001 reports result code 108 to the caller and closes the
                                // cashier pages through PayUtils.finishAllPages.
                                CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                                PayUtils.finishAllPages(getActivity());

                                UiUtils.setReconnectStyle(confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null && needsRetry()) ? 20 : 24);
                                if (methodAdapter != null)
                                    methodAdapter.setEnabled(true);
                            } else if ("CD2104".equals(confirmResponse.code)) {
                                // CD2104 opens securityInfo.linkUrl in H5Activity when a link
                                // exists; either way the page is unlocked.
                                if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.securityInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.linkUrl)) {
                                    Intent h5Intent = H5Activity.createIntent(getActivity(), CashierManager.cashDeskInfo.securityInfo.linkUrl, "", true, "0", "#ffffff");
                                    getActivity().startActivity(h5Intent);
                                    PayUtils.setActivityAddAnimation(getActivity());
                                }

                                UiUtils.setReconnectStyle(confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null && needsRetry()) ? 20 : 24);
                                if (methodAdapter != null)
                                    methodAdapter.setEnabled(true);
                            } else if ("TS6001".equals(confirmResponse.code)) {
                                handlePayResult(payType);
                            } else {
                                // Any other code shows the server message when one is given, then
                                // unlocks the page.
                                if (!TextUtils.isEmpty(confirmResponse.msg) && getActivity() != null) {
                                    UiUtils.showToast(getActivity(), confirmResponse.msg, (CashierManager.cashDeskInfo != null) ? CashierManager.cashDeskInfo.cashierInfo.toastStyle : -1);
                                }

                                UiUtils.setReconnectStyle(confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null && needsRetry()) ? 20 : 24);
                                if (methodAdapter != null)
                                    methodAdapter.setEnabled(true);
                            }
                        }
                    }
                });
            }
        } else if (getActivity() != null) {
            // A reply with neither key is reported as empty data.
            saveConfirmTime("0");
            UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_data_empty), (CashierManager.cashDeskInfo != null) ? CashierManager.cashDeskInfo.cashierInfo.toastStyle : -1);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtils.setReconnectStyle(confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null && needsRetry()) ? 20 : 24);
                    if (methodAdapter != null)
                        methodAdapter.setEnabled(true);
                }
            });
            reportResult(false, null);
        }
        // Runs right after posting, so loading is already false before the posted UI work
        // executes.
        setBusy(false);
    }

    private void reportResult(boolean isSuccess, String code) {
        Map<String, String> eventParams = PayUtils.getRequestParams(getActivity(), null);
        eventParams.put("is_success", String.valueOf(isSuccess));
        // loading_time is the gap since the last startTradeConfirm post; e.g. posted at 1000 ms
        // and answered at 1800 ms gives "800". code is null for failures.
        eventParams.put("loading_time", String.valueOf(System.currentTimeMillis() - pollStartTime));
        eventParams.put("code", code);
        CashierManager.getInstance().onEvent("wallet_cashier_trade_confirm", eventParams);
    }

    private void layoutDialog(int w, RelativeLayout.LayoutParams mDialogLayoutParams) {
        // Portrait layout for style 3: full popup width, 329 dp tall, no margins, a 96 dp header;
        // tag 0 and the half-corner background set it apart from applyTotalLayout.
        mDialogLayoutParams.width = w;
        mDialogLayoutParams.height = UiUtils.dpToPx(getActivity(), 329.0f);
        mDialogLayoutParams.setMargins(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogTwoRootView.findViewById(R.id.tt_cj_pay_total_value_layout).getLayoutParams();
        layoutParams.height = UiUtils.dpToPx(getActivity(), 96.0f);
        dialogTwoRootView.setTag(0);
        dialogTwoRootView.setBackgroundResource(R.drawable.tt_cj_pay_bg_checkout_counter_dialog_two_half_corner);
    }

    private void adjustLayout(Configuration newConfig) {
        if (dialogTwoRootView == null || getActivity() == null) {
            return;
        }

        int actualPopupWidth;
        // Same size source as updateLayoutForConfig: getTimeout2() when positive, else the shorter
        // screen side, e.g. 1080 on a 1080 x 2340 screen in either orientation.
        if (CashierManager.getInstance().getTimeout2() > 0) {
            actualPopupWidth = CashierManager.getInstance().getTimeout2();
        } else {
            actualPopupWidth = UiUtils.getScreenWidth(getActivity()) > UiUtils.getScreenHeight(getActivity()) ? UiUtils.getScreenHeight(getActivity()) : UiUtils.getScreenWidth(getActivity());
        }
        RelativeLayout.LayoutParams mDialogLayoutParams = (RelativeLayout.LayoutParams) dialogTwoRootView.getLayoutParams();
        if (PayUtils.isLandscape(newConfig, getActivity())) {
            applyTotalLayout(actualPopupWidth, mDialogLayoutParams);
        } else {
            layoutDialog(actualPopupWidth, mDialogLayoutParams);
        }
    }


    public void showCountdownView() {
        // Brings confirmLayer in with an animation when it is hidden; the layer exists only in
        // style 1, and hideOverlay reverses it.
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
            View confirmLayer = this.confirmLayer;
            if (confirmLayer != null && confirmLayer.getVisibility() == View.GONE) {
                UiUtils.animateView(this.confirmLayer, true, getActivity(), null);
            }
        }
    }

    @Override
    public void setBusy(boolean busy) {
        // The single writer of loading, which isLoading() reads.
        loading = busy;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Layout is recomputed only for screen orientation modes 1, -1 and 3.
        if (CashierManager.getInstance().getScreenOrientation() == 1 || CashierManager.getInstance().getScreenOrientation() == -1 || CashierManager.getInstance().getScreenOrientation() == 3) {
            // newConfig is passed on to PayUtils.isLandscape in both layout methods, unlike
            // refreshData, which passes null.
            updateLayoutForConfig(newConfig);
            adjustLayout(newConfig);
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order: pending handler work is dropped and the countdown stopped with its
        // handler released first, so no tick reaches views being destroyed; then in-flight
        // requests are cancelled and dialogs dismissed before super runs.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stopTimer(true);
        if (this.pollTask != null) {
            this.pollTask.cancel();
        }
        if (this.changePayTypeRequest != null) {
            this.changePayTypeRequest.cancel();
        }
        if (this.updatePayTypeRequest != null) {
            this.updatePayTypeRequest.cancel();
        }

        if (this.finishDialog != null) {
            this.finishDialog.dismiss();
        }

        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
        if (getActivity() != null && getActivity() instanceof PaymentView) {
            ((PaymentView) getActivity()).reportResult("#4D000000", 0, ((PaymentView) getActivity()).getPayType(), isNetworkConnected ? 300 : 0);
        }
        // Clearing the manager's result means a later countdown expiry shows the finish dialog.
        CashierManager.getInstance().setResult(null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Shows the content, animated when the network is back and at once when it is lost.
        onVisibilityChanged(isNetworkConnected, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back from hidden rebuilds the page; becoming hidden does nothing here.
        if (!hidden) {
            hideLoading(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only unlocks the spinner, button and list; no rebuild.
        hideLoading(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        long pauseInterval = System.currentTimeMillis() - this.pauseTime;
        if (this.noTimeLimit || this.pauseTime <= 0) {
            return;
        }
        // 倒计时仍在运行时无需恢复
        if (!active.get()) {
            // deadline holds seconds at the last tick. Example: deadline 120 and a 45000 ms pause
            // leave 120 - 45 = 75, so a new thread counts from 75; a 130000 ms pause gives -10 and
            // the countdown is treated as expired.
            long remainingSeconds = deadline - pauseInterval / 1000;
            if (remainingSeconds > 0) {
                // 还没超时,待恢复
                this.remainingSeconds = (int) remainingSeconds;

                if (countdownHandler == null) {
                    countdownHandler = new CountdownHandler(this);
                }
                // The text is set at once so the resumed value shows before the first tick.
                if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showLeftTime) {
                    if (CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
                        countdownView.setText(formatRemainingTime(mContext, this.remainingSeconds * 1000));
                    } else {
                        titleText.setText(formatRemainingTime(mContext, this.remainingSeconds * 1000));
                    }
                }
                startCountdown();
            } else {
                // 待恢复，已经过期
                active.set(false);
                pauseTime = 0;
                deadline = 0;
                this.remainingSeconds = 0;
                if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showLeftTime) {
                    if (CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
                        countdownView.setText(formatRemainingTime(mContext, this.remainingSeconds * 1000));
                    } else {
                        titleText.setText(formatRemainingTime(mContext, this.remainingSeconds * 1000));
                    }
                }
                // The finish dialog is skipped only when the manager holds a result whose code is
                // 0.
                if (CashierManager.getInstance().getResult() == null || CashierManager.getInstance().getResult().getCode() != 0) {
                    showFinishDialog();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (noTimeLimit) {
            return;
        }
        // If no countdown was running, all timing state is zeroed so onStart has nothing to
        // resume.
        if (!this.active.get()) {
            // 没有启动
            this.pauseTime = 0;
            this.deadline = 0;
            this.remainingSeconds = 0;
            return;
        }
        // A running countdown is stopped with its handler kept, and pauseTime stamped for onStart.
        stopTimer(false);
        this.pauseTime = System.currentTimeMillis();
    }

    /**
     * Created in refreshView and onStart, so it handles messages on the UI thread's looper and can
     * touch views. The fragment is held weakly; once it is collected, messages are ignored.
     */
    static class CountdownHandler extends Handler {
        WeakReference<BaseIntentFragment> fragmentRef;

        public CountdownHandler(BaseIntentFragment fragment) {
            fragmentRef = new WeakReference<BaseIntentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseIntentFragment fragment = fragmentRef.get();
            if (null == fragment || !(fragment instanceof PaymentConfirmFragment)) {
                return;
            }

            PaymentConfirmFragment confirmFragment = ((PaymentConfirmFragment)fragment);
            switch (msg.what) {
                // what 0 carries the seconds left in arg1; style 1 shows it in countdownView,
                // other styles in titleText, and only when showLeftTime is set.
                case 0:
                    if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showLeftTime) {
                        if (CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
                            if (confirmFragment.countdownView != null) {
                                confirmFragment.countdownView.setText(formatRemainingTime(confirmFragment.mContext, msg.arg1 * 1000));
                            }
                        } else {
                            confirmFragment.titleText.setText(formatRemainingTime(confirmFragment.mContext, msg.arg1 * 1000));
                        }
                    }
                    break;
                case 17:
                    // 倒计时结束
                    confirmFragment.active.set(false);
                    confirmFragment.pauseTime = 0;
                    confirmFragment.deadline = 0;
                    confirmFragment.remainingSeconds = 0;

                    if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showLeftTime) {
                        if (CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) {
                            if (confirmFragment.countdownView != null) {
                                confirmFragment.countdownView.setText(formatRemainingTime(confirmFragment.mContext, msg.arg1 * 1000));
                            }
                        } else {
                            confirmFragment.titleText.setText(formatRemainingTime(confirmFragment.mContext, msg.arg1 * 1000));
                        }
                    }
                    UiUtils.setReconnectStyle(confirmFragment.confirmView, false, true, CashierManager.cashDeskInfo != null && (CashierManager.cashDeskInfo.cashierInfo.showStyle == 3 || CashierManager.cashDeskInfo.cashierInfo.showStyle == 4) ? 20 : 24);

                    if (CashierManager.getInstance().getResult() == null || CashierManager.getInstance().getResult().getCode() != 0) {
                        confirmFragment.showFinishDialog();
                    }
                    break;
            }


        }
    }

}
