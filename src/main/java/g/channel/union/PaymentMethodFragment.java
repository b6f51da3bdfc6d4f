/*
 * Shows the list of payment methods the cashier can choose from, built from the shared
 * CashierManager.cashDeskInfo and handed to a PaymentMethodAdapter. bindViews sets the title, back
 * icon and adapter from payType and sortPosition, so setPayType and setSortPosition take effect
 * there only if called before the views are bound. initData and onHiddenChanged both rebuild the
 * list through refreshPaymentMethods. That method filters pay channels by payType, moves ranked
 * cards and a disabled balance to the end, then shows the panel and logs a page impression.
 * Adapter callbacks and the back button report to the host activity, which is cast to PaymentView.
 */
package g.channel.union;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PaymentMethodFragment extends BaseIntentFragment {

    /**
     * Starts hidden in bindViews and is shown or hidden only through onVisibilityChanged.
     */
    private LinearLayout rootView;
    private ImageView backView;
    private TextView titleView;
    private ListView listView;
    private PaymentMethodAdapter adapter;
    /**
     * Holds the latest rank update request from updatePaymentRank so onDestroyView can cancel it;
     * each new call replaces it.
     */
    private RequestCall rankCall;
    private LinearLayout tipHeaderLayout;

    /**
     * Working list rebuilt by buildMethodList and replaced by the adapter's onMethodsChanged; its
     * size is reported as method_num in the page impression.
     */
    private ArrayList<PaymentMethodInfo> paymentMethods = new ArrayList<>();

    /**
     * "balanceAndBankCard" and "bankCard" switch the title to the card wording and drop some
     * channels in buildMethodList; any other value, including this default, keeps every channel.
     */
    private String payType = "allPayment";

    /**
     * 0 lets the back icon become a close icon when showStyle is 1; 2 and 4 make the back button
     * and unbound selections call setCheckable instead of going back.
     */
    private int sortPosition = 0;

    @Override
    protected void initContent(View contentView, Bundle state) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_payment_method_layout;
    }

    @Override
    protected void bindViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.tt_cj_pay_payment_method_root_view);
        // Kept hidden until refreshPaymentMethods has built the list and onVisibilityChanged shows
        // the panel.
        this.rootView.setVisibility(View.GONE);
        backView = rootView.findViewById(R.id.tt_cj_pay_back_view);
        // isBackAsClose reads sortPosition, so the icon reflects whatever setSortPosition stored
        // before this point.
        if (isBackAsClose()) {
            backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_close);
        } else {
            backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_arrow);
        }
        titleView = rootView.findViewById(R.id.tt_cj_pay_middle_title);
        if ("balanceAndBankCard".equals(payType) || "bankCard".equals(payType)) {
            titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_title_more_card));
        } else {
            titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_title_more_payment));
        }

        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 4) {
            titleView.getPaint().setFakeBoldText(true);
        }

        listView = rootView.findViewById(R.id.tt_cj_pay_payment_method_list_view);
        // The adapter receives the payType value current when the views are bound.
        adapter = new PaymentMethodAdapter(mContext, 1, payType);
        adapter.setListener(new PaymentMethodAdapter.PaymentMethodListener() {
            @Override
            public void onMethodsChanged(List<PaymentMethodInfo> payMethods) {
                // A null or empty list is ignored, so the previous paymentMethods stay.
                // setSelectedMethod is called for every checked method, in list order.
                if (payMethods != null && payMethods.size() > 0) {
                    paymentMethods.clear();
                    for (PaymentMethodInfo payMethod : payMethods) {
                        paymentMethods.add(payMethod);
                        if(payMethod.isChecked){
                            ((PaymentView)getActivity()).setSelectedMethod(payMethod);
                        }
                    }
                }
            }

            @Override
            public void onMethodSelected(PaymentMethodInfo method) {
                if (getActivity() == null || !(getActivity() instanceof PaymentView)) {
                    return;
                }
                // Only a bound quickpay card passes its tradeNo to the activity as the token. Any
                // other method, including null, gets the same handling as the back button.
                if (method != null && "quickpay".equals(method.paymentType)
                        && method.isBound()) {
                    ((PaymentView) getActivity()).setToken(method.tradeNo);
                } else {
                    if (getSortPosition() == 2 || getSortPosition() == 4) {
                        ((PaymentView) getActivity()).setCheckable(getSortPosition());
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        // Inflated with no parent so that only the tip layout is taken; it becomes a list header
        // only when hasInsufficientTip holds at bind time.
        tipHeaderLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.tt_cj_pay_view_card_insufficient_tip_header_layout, null)
                .findViewById(R.id.tt_cj_pay_card_insufficient_tip_layout);

        if (hasInsufficientTip()) {
            listView.addHeaderView(tipHeaderLayout);
        }
    }

    @Override
    protected void initData() {
        // The first build animates the panel in only when the back icon acts as close.
        refreshPaymentMethods(isBackAsClose());
    }

    @Override
    protected void setListeners(View rootView) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || !(getActivity() instanceof PaymentView)) {
                    return;
                }
                if (getSortPosition() == 2 || getSortPosition() == 4) {
                    ((PaymentView) getActivity()).setCheckable(getSortPosition());
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        // Each time the fragment is shown again, the list is rebuilt from the current cashDeskInfo
        // without animation.
        refreshPaymentMethods(false);
    }

    @Override
    public void onDestroyView() {
        // Cancels the rank update request, if one was sent, before the view is torn down.
        if (rankCall != null) {
            rankCall.cancel();
        }
        super.onDestroyView();
    }

    /**
     * With no cashDeskInfo nothing happens: the list is not rebuilt, the panel is not shown and no
     * impression is logged.
     */
    private void refreshPaymentMethods(final boolean needAnim) {
        if (CashierManager.cashDeskInfo == null) {
            return;
        }

        buildMethodList(CashierManager.cashDeskInfo.payChannels);
        onVisibilityChanged(needAnim, true);
    }

    @Override
    public void onVisibilityChanged(final boolean needAnim, final boolean track) {
        if (getActivity() != null) {
            if (needAnim) {
                // Posted to rootView's queue so showPanel runs on a later pass of the main thread,
                // with track passed both as the show flag and to getPanelHeight.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showPanel(rootView, track, getActivity(), PayUtils.getPanelHeight(track, getActivity()));
                    }
                });
            } else {
                if (track) {
                    UiUtils.applyWindowMode(1, getActivity());
                    rootView.setVisibility(View.VISIBLE);
                } else {
                    rootView.setVisibility(View.GONE);
                }
            }
        }
        if (track) {
            trackPageImpression();
        }
    }

    /**
     * The order is: the pay channels in their order, then the discount banks, then the add-card entry,
     * then the ranked tail. Unknown warning names are skipped, and a repeated name adds its
     * entries again.
     */
    private void buildMethodList(PayChannelInfo cashDeskData) {
        // Cleared first so every refresh starts from an empty list.
        paymentMethods.clear();
        if (cashDeskData != null && cashDeskData.payChannels != null && cashDeskData.payChannels.size() > 0) {
            int size = cashDeskData.payChannels.size();
            for (int i = 0; i < size; i++) {
                String payWay = cashDeskData.payChannels.get(i);
                // alipay and wx are skipped for both card-only pay types, while balance below is
                // skipped only for "bankCard".
                if ("alipay".equals(payWay)) {
                    if ("balanceAndBankCard".equals(payType) || "bankCard".equals(payType)) {
                        continue;
                    }
                    if (getActivity() != null) {
                        paymentMethods.add(((PaymentView) getActivity()).buildAlipayMethod(cashDeskData, false));
                    }
                } else if ("wx".equals(payWay)) {
                    if ("balanceAndBankCard".equals(payType) || "bankCard".equals(payType)) {
                        continue;
                    }
                    if (getActivity() != null) {
                        paymentMethods.add(((PaymentView) getActivity()).buildWxMethod(cashDeskData, false));
                    }
                } else if ("balance".equals(payWay)) {
                    if ("bankCard".equals(payType)) {
                        continue;
                    }
                    if (getActivity() != null) {
                        paymentMethods.add(((PaymentView) getActivity()).buildBalanceMethod(cashDeskData, false, true));
                    }
                } else if ("quickpay".equals(payWay) && cashDeskData.quickPay.cards.size() > 0) {
                    for (int k = 0; k < cashDeskData.quickPay.cards.size(); k++) {
                        if (getActivity() != null) {
                            paymentMethods.add(((PaymentView) getActivity()).buildQuickPayMethod(cashDeskData, cashDeskData.quickPay.cards.get(k), false, true, k));
                        }
                    }

                }
            }
            // Discount banks are added for every payType, not filtered like the pay channels.
            if (cashDeskData.quickPay.discountBanks.size() > 0) {
                for (int l = 0; l < cashDeskData.quickPay.discountBanks.size(); l++) {
                    if (getActivity() != null) {
                        paymentMethods.add(((PaymentView) getActivity()).buildSpecificCardMethod(cashDeskData.quickPay.discountBanks.get(l)));
                    }
                }
            }
            // The add-card entry comes after the discount banks and only when enableBindCard is
            // "1".
            if (CashierManager.cashDeskInfo != null && "1".equals(CashierManager.cashDeskInfo.payChannels.quickPay.enableBindCard) && getActivity() != null) {
                paymentMethods.add(((PaymentView) getActivity()).buildAddCardMethod());
            }
            if (getActivity() != null && getActivity() instanceof PaymentView) {
                // Ranked cards and a disabled balance are moved to the end of the list in rank order
                PaymentMethodInfo[] methodOrder = new PaymentMethodInfo[((PaymentView) getActivity()).getCardIdCount() + 1];
                // j advances only when nothing is removed, because remove shifts the next element
                // into index j.
                for (int j = 0; j < paymentMethods.size(); ) {
                    if (((PaymentView) getActivity()).indexOfCard(paymentMethods.get(j).tradeNo) >= 0) {
                        // Slot 0 holds a disabled balance and slot rank+1 holds the card of that
                        // rank, so indexOfCard must stay below getCardIdCount(). For example, with
                        // getCardIdCount() 3, card B at rank 0, card A at rank 1 and a disabled
                        // balance, the list ends with balance, B, A.
                        methodOrder[((PaymentView) getActivity()).indexOfCard(paymentMethods.get(j).tradeNo) + 1] =
                                paymentMethods.get(j);
                        paymentMethods.remove(j);
                    } else if ("balance".equals(paymentMethods.get(j).paymentType) && !paymentMethods.get(j).isEnabled()) {
                        methodOrder[0] = paymentMethods.get(j);
                        paymentMethods.remove(j);
                    } else {
                        j++;
                    }
                }
                // Slots are appended in index order, so empty slots for unranked positions are
                // simply skipped.
                for (int k = 0; k < methodOrder.length; k++) {
                    if (methodOrder[k] != null) {
                        paymentMethods.add(methodOrder[k]);

                    }
                }
            }
            // Reached only when payChannels is non-empty. Otherwise the list is cleared but the
            // adapter keeps its old methods.
            adapter.setItems(paymentMethods);
        }
    }

    /**
     * The event is sent whenever an observer exists; without cashDeskInfo it carries only the base
     * analytics params.
     */
    private void trackPageImpression() {
        Map<String, String> params = PayUtils.buildAnalyticsParams(getActivity());
        if (CashierManager.cashDeskInfo != null) {
            // method_num counts the filtered list, while method_list is the raw pay channels joined
            // with commas, for example "alipay,wx".
            params.put("method_num", String.valueOf(paymentMethods.size()));
            String list = "";
            // A comma follows each channel except the last, so an empty channel list gives an
            // empty string.
            for (int i = 0; i < CashierManager.cashDeskInfo.payChannels.payChannels.size(); i++) {
                list += CashierManager.cashDeskInfo.payChannels.payChannels.get(i);
                if (i != CashierManager.cashDeskInfo.payChannels.payChannels.size() - 1) {
                    list += ",";
                }
            }
            params.put("method_list", list);
            params.put("is_insufficiency", hasInsufficientTip() ? "1" : "0");
        }
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_method_page_imp", params);
        }
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setSortPosition(int sortPosition) {
        this.sortPosition = sortPosition;
    }

    public int getSortPosition() {
        return sortPosition;
    }

    /**
     * Asks the gateway to update the pay-type rank for type. Success and failure are both passed
     * to PayUtils.handleResponse with the same type. A null or empty type, missing cashDeskInfo or
     * no activity sends nothing and leaves rankCall unchanged.
     */
    public void updatePaymentRank(final String type) {
        if (CashierManager.cashDeskInfo == null || getActivity() == null
                || TextUtils.isEmpty(type)) {
            return;
        }
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                PayUtils.handleResponse(getActivity(), data, type);
            }

            @Override
            public void onFailure(JSONObject data) {
                PayUtils.handleResponse(getActivity(), data, type);
            }
        };
        TokenRequest data = PayUtils.createRequest(getActivity(), type);
        String gatewayUrl = PayUtils.getGatewayUrl(false);
        rankCall = RequestSender.send(gatewayUrl,
                PayUtils.buildPublicParams("tp.cashdesk.update_paytype_rank", data.toJsonString(), null),
                PayUtils.buildHeaderParams(gatewayUrl, "tp.cashdesk.update_paytype_rank"), callback);
    }

    /**
     * True only when showStyle is 1 and sortPosition is 0.
     */
    private boolean isBackAsClose() {
        return (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1) && getSortPosition() == 0;
    }

    /**
     * True only when the activity is a PaymentView whose selected method's tradeNo has a rank,
     * meaning indexOfCard returns 0 or more.
     */
    private boolean hasInsufficientTip() {
        return getActivity() != null && getActivity() instanceof PaymentView && ((PaymentView) getActivity()).getSelectedMethod() != null && ((PaymentView) getActivity()).indexOfCard(((PaymentView) getActivity()).getSelectedMethod().tradeNo) >= 0;
    }
}
