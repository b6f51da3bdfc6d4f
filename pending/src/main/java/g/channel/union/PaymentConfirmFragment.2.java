package g.channel.union;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.ttcjpaysdk.view.TTCJPayLoadingView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

/**
 * Confirmation screen for a payment. Its layout depends on cashierInfo.showStyle (1, 2, 3,
 * anything else), and the host activity must implement PaymentView, because bindViews and the
 * retry handler cast getActivity() to it.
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
    private BaseDialog confirmDialog;
    private RelativeLayout dialogLayout;
    private RelativeLayout dialogTwoRootView;
    private TTCJPayLoadingView loadingView;
    private PaymentMethodAdapter bottomBar;
    private ListView cardListView;
    private AtomicBoolean active = new AtomicBoolean(false);
    /**
     * -1 means no change-paytype request has been sent yet. Otherwise it holds the wall-clock
     * millis of the last send.
     */
    private long lastChangePayTypeTime = -1;
    private RequestCall changePayTypeRequest;
    private RelativeLayout bottomLayout;
    private RelativeLayout headerLayout;

    /**
     * Does nothing when there is no cash desk info or no phone number. The dialog is built once
     * and reused: its message keeps the number from the first build, while the dial button reads
     * the number again at click time.
     */
    public void showCustomerServiceDialog() {
        if (CashierManager.cashDeskInfo == null || TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.customerServiceInfo.phoneNumber)) {
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = PayUtils.buildCommonDialog(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_customer_service_make_sure_to_call, CashierManager.cashDeskInfo.cashierInfo.customerServiceInfo.phoneNumber), "", "取消", "确定", "", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The activity may have finished while the dialog was showing. Starting the
                    // dial intent then would use a dead activity.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CashierManager.cashDeskInfo.cashierInfo.customerServiceInfo.phoneNumber));
                    // The dialer is started in a new task so it does not join this activity's back
                    // stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);

                }
            }, null, 0, 0, getResources().getColor(R.color.tt_cj_pay_color_blue), false, getResources().getColor(R.color.tt_cj_pay_color_blue), false, getResources().getColor(R.color.tt_cj_pay_color_blue), false, R.style.TT_CJ_Pay_Dialog_With_Layer, -1, true, false);
        }

        // Prevents showing over a finishing activity and stacking the same dialog twice.
        if (!getActivity().isFinishing() && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Each showStyle branch binds only some fields. The rest stay null, which is why setListeners
     * null-checks discountLayout2, bottomLayout, customerServiceHolder and rightView. Only style 2
     * creates customerServiceHolder and rightView, and only style 1 finds discountLayout2. Styles
     * 1 and the default branch (which also covers style 4 and a missing cashierInfo) build the
     * "more payment" footer.
     */
    @Override
    protected void bindViews(View resultView) {
        contentLayout = resultView.findViewById(R.id.tt_cj_pay_payment_confirm_root_view);
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 2) {
            dialogLayout = resultView.findViewById(R.id.tt_cj_pay_view_payment_confirm_dialog_root_view);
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
            rightView.setImageResource(R.drawable.tt_cj_pay_icon_question_mark);
            // Hidden at first. When shown, a click calls refreshView(true), and the
            // customer-service back button calls refreshView(false).
            rightView.setVisibility(View.GONE);

            customerServiceHolder = new CustomerServiceViewHolder(resultView.findViewById(R.id.tt_cj_pay_customer_service_layout));
        } else if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 3) {
            dialogTwoRootView = resultView.findViewById(R.id.tt_cj_pay_view_payment_confirm_dialog_two_root_view);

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

            // The footer root is inflated without a parent. The cast below still needs
            // morePaymentIcon's direct parent in that layout to be a RelativeLayout.
            View footerLayout = getActivity().getLayoutInflater().inflate(R.layout.tt_cj_pay_view_more_payment_footer_layout, null);
            bottomLayout = footerLayout.findViewById(R.id.tt_cj_pay_more_payment_footer_layout);
            morePaymentIcon = footerLayout.findViewById(R.id.tt_cj_pay_more_payment_icon);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) morePaymentIcon.getLayoutParams();
            params.setMargins(UiUtils.dipToPx(PaymentConfirmFragment.this.getActivity(), 56), 0, 0, 0);
            // The footer is added here, before setAdapter further down, because older ListView
            // versions reject addFooterView once an adapter is set.
            if (isBelowOptionCount()) {
                cardListView.addFooterView(bottomLayout);
            }

            confirmLayer = resultView.findViewById(R.id.tt_cj_pay_payment_confirm_layer);
            // The empty listener makes the layer clickable, so while it is visible it swallows
            // taps instead of passing them to the views underneath.
            confirmLayer.setVisibility(View.GONE);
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
            // Centres the "more payment" text: (screen width - 28dp - text width) / 2. The int
            // cast applies before the halving, so it is integer division. Example: 1080px screen
            // at density 3 (28dp = 84px) with text 155px wide gives (1080 - 84 - 155) / 2 = 420px.
            int marginLength = (int) (UiUtils.getScreenWidth(getActivity()) - UiUtils.dipToPx(getActivity(), 28) - morePaymentIcon.getPaint().measureText(moreText)) / 2;
            params.setMargins(marginLength, 0, 0, 0);
            if (isBelowOptionCount()) {
                cardListView.addFooterView(bottomLayout);
            }

            // Style 4 reuses the default layout but enlarges the amount and tightens its margins.
            // headerLayout is bound only in this branch, so this block cannot move to another one.
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 4) {
                descriptionView = resultView.findViewById(R.id.tt_cj_pay_product_name);

                amountText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34);
                amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
                RelativeLayout.LayoutParams priceUnitParams = (RelativeLayout.LayoutParams) amountText2.getLayoutParams();
                priceUnitParams.rightMargin = UiUtils.dipToPx(getActivity(), 2);
                priceUnitParams.bottomMargin = UiUtils.dipToPx(getActivity(), 9);
                RelativeLayout.LayoutParams priceValueParams = (RelativeLayout.LayoutParams) amountView.getLayoutParams();
                priceValueParams.bottomMargin = UiUtils.dipToPx(getActivity(), 1);
                RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                headLayoutParams.topMargin = UiUtils.dipToPx(getActivity(), 24);

                titleText.getPaint().setFakeBoldText(true);
            }
        }
        // set common UI here
        String color;
        if (CashierManager.cashDeskInfo != null && needsRetry()) {
            color = "#ff2200";
        } else {
            color = "#222222";
        }
        // Color.parseColor throws on a malformed server colour, and a null cashierInfo or
        // displayConfig also throws. Either way it lands in the catch and uses the fallback colour
        // chosen above (red when a retry is needed, dark grey otherwise).
        try {
            if (CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.displayConfig.amountColor)) {
                amountView.setTextColor(Color.parseColor(CashierManager.cashDeskInfo.cashierInfo.displayConfig.amountColor));
                amountText2.setTextColor(Color.parseColor(CashierManager.cashDeskInfo.cashierInfo.displayConfig.amountColor));
            } else {
                amountView.setTextColor(Color.parseColor(color));
                amountText2.setTextColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            amountView.setTextColor(Color.parseColor(color));
            amountText2.setTextColor(Color.parseColor(color));
        }
        Typeface custom_font = FontUtils.getDinBoldTypeface(getActivity());

        if (custom_font != null) {
            amountText2.setTypeface(custom_font);
        }
        iconView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_close);
        // The content stays hidden until something later makes it visible.
        contentLayout.setVisibility(View.GONE);
        // Adapter mode 0 plus the host's auth status. Method changes go to onMethodsSelected, and
        // single selections are ignored.
        bottomBar = new PaymentMethodAdapter(mContext, 0, ((PaymentView) getActivity()).getAuthStatus());
        bottomBar.setListener(new PaymentMethodAdapter.PaymentMethodListener() {
            @Override
            public void onMethodsChanged(List<PaymentMethodInfo> paymentMethodItems) {
                PaymentConfirmFragment.this.onMethodsSelected(paymentMethodItems);
            }

            @Override
            public void onMethodSelected(PaymentMethodInfo paymentMethodItem) {
            }
        });
        cardListView.setAdapter(bottomBar);

        // The handler exists only for the "wx" and "alipay" bind URLs. For any other value it
        // stays null.
        if ("wx".equals(((PaymentView) getActivity()).getBindUrl()) || "alipay".equals(((PaymentView) getActivity()).getBindUrl())) {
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
                startPayment();
            }
        });

        if (discountLayout2 != null) {
            discountLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

                    // The footer is removed only if the list still has one, so a second tap does
                    // not try to remove it again.
                    dismissLoading();
                    dispatchSwitchState(true);
                    if (bottomLayout != null && cardListView != null && cardListView.getFooterViewsCount() > 0) {
                        cardListView.removeFooterView(bottomLayout);
                    }
                    animatePanel(false);
                }
            });
        }

        if (customerServiceHolder != null) {
            customerServiceHolder.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rapid repeated taps are dropped whenever UiUtils.isClickAllowed() refuses
                    // them. The same guard is used on every customer-service button.
                    if (!UiUtils.isClickAllowed()) {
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
                    if (!UiUtils.isClickAllowed()) {
                        return;
                    }
                    // The same checks as showCustomerServiceDialog, plus a null activity, so
                    // nothing opens once the fragment is detached.
                    if (CashierManager.cashDeskInfo == null || TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.customerServiceInfo.phoneNumber) || getActivity() == null) {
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
                    if (!UiUtils.isClickAllowed()) {
                        return;
                    }
                    if (CashierManager.cashDeskInfo == null || TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.customerServiceInfo.qqNumber) || getActivity() == null) {
                        return;
                    }
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(CashierManager.cashDeskInfo.cashierInfo.customerServiceInfo.qqNumber);
                    UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_copy_succeed));
                }
            });
        }

        if (rightView != null) {
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UiUtils.isClickAllowed()) {
                        return;
                    }
                    refreshView(true);
                }
            });
        }

        if (customerServiceHolder == null) {
            return;
        }

        // Setting even a null listener makes the root clickable, so taps on empty areas of the
        // customer-service panel are consumed rather than reaching the views behind it.
        customerServiceHolder.getRootView().setOnClickListener(null);

    }

    /**
     * Holds the fragment weakly, so queued messages do not keep a destroyed fragment reachable
     * through this reference.
     */
    class RefreshHandler extends Handler {

        WeakReference<BaseIntentFragment> activityRef;

        public RefreshHandler(BaseIntentFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * The message content is ignored. Any message refreshes the pay view and, when the host is
         * a PaymentView, pays again with its current bind URL.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseIntentFragment activity = activityRef.get();
            if (activity != null && activity instanceof PaymentConfirmFragment) {
                ((PaymentConfirmFragment) activity).refreshPayView(true, true);
                if (getActivity() != null && getActivity() instanceof PaymentView) {
                    payWithChannel(((PaymentView) getActivity()).getBindUrl());
                }
            }
        }
    }

    /**
     * Sends a request only while CashierManager reports it is paused. Otherwise, or when no pay
     * request can be built, it returns without sending anything.
     */
    public void changePayType(final String bindUrl) {
        if (CashierManager.cashDeskInfo == null || getActivity() == null) {
            return;
        }
        if (CashierManager.getInstance().isPaused()) {
            PayRequest preRequest = PayUtils.createPayRequest(getActivity(), CashierManager.cashDeskInfo, ((PaymentView) getActivity()).getNextPage());
            if (preRequest == null) {
                return;
            }
            // The inner request's method names the change-paytype call, while the outer public
            // params carry the trade_confirm method.
            preRequest.method = "cashdesk.sdk.pay.change_paytype";
            String url = PayUtils.getGatewayUrl(true);
            // Success and failure share handlePayResponse, so that method has to tell the two
            // apart from the response body.
            ResponseCallback responder = new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    handlePayResponse(response);
                }

                @Override
                public void onFailure(JSONObject response) {
                    handlePayResponse(response);
                }
            };
            changePayTypeRequest = RequestSender.sendRequest(url, PayUtils.buildPublicParams("tp.cashdesk.trade_confirm", preRequest.toJsonString(), null), PayUtils.buildHeaderParams(url, "tp.cashdesk.trade_confirm"), responder);
            // The timestamp is taken after sending, so it marks the send time, not the completion.
            lastChangePayTypeTime = System.currentTimeMillis();
        }
    }

}
