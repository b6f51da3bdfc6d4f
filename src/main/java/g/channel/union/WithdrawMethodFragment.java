/*
 * Builds the rows for the withdrawal-destination list from CashierManager.withdrawCashDeskInfo on
 * first load and each time the fragment is unhidden, passes them to a PaymentMethodAdapter and
 * sends an exposure event. The listener copies rows reported by the adapter back into methodList
 * and sets CashierManager.withdrawMethod, and a selection is turned into a back-button click.
 * setBusy shows the loading view at once but hides it only after a 300 ms delay.
 */
package g.channel.union;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen listing withdrawal destinations built from CashierManager.withdrawCashDeskInfo.payChannels.
 * Choosing a destination closes the screen through the back button.
 */
public class WithdrawMethodFragment extends BaseIntentFragment {

    private LinearLayout rootView;
    private ListView listView;
    private PaymentMethodAdapter adapter;
    private TextView titleView;
    private ImageView backButton;
    private TTCJPayTextLoadingView loadingView;
    /**
     * Rows in display order: buildMethodList rebuilds this list, MethodListListener replaces it
     * when the adapter reports changes, and trackExposure counts from it.
     */
    private ArrayList<PaymentMethodInfo> methodList = new ArrayList<>();

    /**
     * Connects the adapter's callbacks to the shared CashierManager state and to closing the
     * screen.
     */
    class MethodListListener implements PaymentMethodAdapter.PaymentMethodListener {
        MethodListListener() {
        }

        @Override
        public void onMethodsChanged(List<PaymentMethodInfo> paymentItems) {
            // Null or empty updates are ignored, so the current list is kept. If several items are
            // checked, the last one becomes CashierManager.withdrawMethod. The adapter compares
            // clicks against that item to decide whether to send the change events.
            if (paymentItems != null && paymentItems.size() > 0) {
                WithdrawMethodFragment.this.methodList.clear();
                for (PaymentMethodInfo item : paymentItems) {
                    WithdrawMethodFragment.this.methodList.add(item);
                    if (item.isChecked) {
                        CashierManager.withdrawMethod = item;
                    }
                }
            }
        }

        @Override
        public void onMethodSelected(PaymentMethodInfo item) {
            // A selection goes through the back button's click handler and so ends in the
            // activity's onBackPressed; it does nothing while the back button is unbound.
            if (WithdrawMethodFragment.this.backButton != null) {
                WithdrawMethodFragment.this.backButton.performClick();
            }
        }
    }

    class HideLoadingTask implements Runnable {
        HideLoadingTask() {
        }

        @Override
        public void run() {
            // This runs 300 ms after setBusy(false), and the activity may be gone by then. The
            // hide is skipped once the activity is finishing.
            if (WithdrawMethodFragment.this.getActivity() != null && !WithdrawMethodFragment.this.getActivity().isFinishing()) {
                WithdrawMethodFragment.this.loadingView.hide();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_withdraw_method_layout;
    }

    @Override
    protected void initContent(View view, Bundle bundle) {
    }

    @Override
    protected void bindViews(View container) {
        this.rootView = (LinearLayout) container.findViewById(R.id.tt_cj_pay_payment_method_root_view);
        // The root stays GONE until onVisibilityChanged shows it. If withdrawCashDeskInfo is null it
        // never does.
        this.rootView.setVisibility(8);
        this.backButton = (ImageView) container.findViewById(R.id.tt_cj_pay_back_view);
        // isBackCloseIcon returns true, so the close icon is the one set.
        if (isBackCloseIcon()) {
            this.backButton.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_close);
        } else {
            this.backButton.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_arrow);
        }
        this.titleView = (TextView) container.findViewById(R.id.tt_cj_pay_middle_title);
        this.titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_withdraw_selected_arrival_method));
        this.loadingView = (TTCJPayTextLoadingView) container.findViewById(R.id.tt_cj_pay_loading_view);
        this.listView = (ListView) container.findViewById(R.id.tt_cj_pay_payment_method_list_view);
        // buildMethodList calls setItems on this adapter, so it has to exist before refreshMethods
        // runs.
        this.adapter = new PaymentMethodAdapter(this.mContext, 1, "");
        this.adapter.setEnabled(true);
        this.adapter.setListener(new MethodListListener());
        this.listView.setAdapter(this.adapter);
    }

    @Override
    protected void initData() {
        // isBackCloseIcon() returns true, which refreshMethods passes on as isShow, so the first
        // load shows the root through the posted animation in onVisibilityChanged.
        refreshMethods(isBackCloseIcon());
    }

    @Override
    protected void setListeners(View container) {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WithdrawMethodFragment.this.getActivity() != null) {
                    WithdrawMethodFragment.this.getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Coming back to the screen rebuilds the rows from the current info but passes false,
            // so onVisibilityChanged sets the page flag to -1 and makes the root VISIBLE at once,
            // without the animation.
            refreshMethods(false);
        }
    }

    /**
     * With no cash desk info, methodList, the adapter and the root's visibility are left as they
     * were. The flag becomes onVisibilityChanged's isShow, with autoAddLoadingView always true.
     */
    private void refreshMethods(boolean updateStatusBarBg) {
        if (CashierManager.withdrawCashDeskInfo != null) {
            buildMethodList(CashierManager.withdrawCashDeskInfo.payChannels);
            onVisibilityChanged(updateStatusBarBg, true);
        }
    }

    @Override
    public void onVisibilityChanged(final boolean isShow, final boolean autoAddLoadingView) {
        if (getActivity() != null) {
            if (isShow) {
                // Posting to rootView runs the animation on a later pass of the main thread rather
                // than inside the current call.
                this.rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.animateView(WithdrawMethodFragment.this.rootView, autoAddLoadingView, WithdrawMethodFragment.this.getActivity(), PayUtils.createEmptyLoading(autoAddLoadingView, WithdrawMethodFragment.this.getActivity()));
                    }
                });
            } else if (autoAddLoadingView) {
                UiUtils.setPageFlag(-1, getActivity());
                this.rootView.setVisibility(0);
            } else {
                this.rootView.setVisibility(8);
            }
        }
    }

    /**
     * Walks payChannels in order, adding an alipay or quickwithdraw item for each such entry and,
     * for quickpay, every card whose status is "1". It then adds the add-card item if
     * enableBindCard is "1", then all remaining cards. Example: channels [quickpay, alipay], card
     * statuses [1, 0] and enableBindCard "1" give card0, alipay, add card, card1. A null or empty
     * channel list clears methodList but neither updates the adapter nor sends exposure.
     */
    private void buildMethodList(PayChannelInfo cashDeskInfo) {
        this.methodList.clear();
        if (!(cashDeskInfo == null || cashDeskInfo.payChannels == null || cashDeskInfo.payChannels.size() <= 0)) {
            int i;
            int count = cashDeskInfo.payChannels.size();
            for (i = 0; i < count; i++) {
                String warning = cashDeskInfo.payChannels.get(i);
                if ("alipay".equals(warning)) {
                    if (getActivity() != null) {
                        this.methodList.add(WithdrawNavigator.buildAlipayPaymentItem(cashDeskInfo, false));
                    }
                } else if ("quickwithdraw".equals(warning)) {
                    if (getActivity() != null) {
                        this.methodList.add(WithdrawNavigator.buildQuickWithdrawItem(cashDeskInfo, false));
                    }
                } else if ("quickpay".equals(warning) && cashDeskInfo.quickPay.cards.size() > 0) {
                    for (int j = 0; j < cashDeskInfo.quickPay.cards.size(); j++) {
                        if (getActivity() != null && "1".equals(cashDeskInfo.quickPay.cards.get(j).status)) {
                            this.methodList.add(WithdrawNavigator.buildQuickPayItem(cashDeskInfo.quickPay.cards.get(j), false));
                        }
                    }
                }
            }
            if (getActivity() != null && "1".equals(cashDeskInfo.quickPay.enableBindCard)) {
                this.methodList.add(WithdrawNavigator.buildAddCardItem(getActivity()));
            }
            // Cards not in status "1" are listed after the add-card entry
            if (cashDeskInfo.quickPay.cards.size() > 0) {
                for (i = 0; i < cashDeskInfo.quickPay.cards.size(); i++) {
                    if (getActivity() != null && !"1".equals(cashDeskInfo.quickPay.cards.get(i).status)) {
                        this.methodList.add(WithdrawNavigator.buildQuickPayItem(cashDeskInfo.quickPay.cards.get(i), false));
                    }
                }
            }
            this.adapter.setItems(this.methodList);
            trackExposure();
        }
    }

    /**
     * account_type lists the distinct non-empty payment types in first-seen order, joined by
     * commas with the trailing comma trimmed; for example [quickpay, quickpay, alipay] gives
     * quickpay,alipay. card_number counts every quickPay card whatever its status, while the
     * unactivated fields count rows whose isBound() is true.
     */
    private void trackExposure() {
        if (getActivity() != null && CashierManager.withdrawCashDeskInfo != null && this.methodList != null) {
            Map<String, String> commonParams = WithdrawNavigator.buildEventParams(getActivity(), null);
            String provider = "";
            int unActivatedCnt = 0;
            for (int i = 0; i < this.methodList.size(); i++) {
                String type = this.methodList.get(i).paymentType;
                if (!TextUtils.isEmpty(type) && !provider.contains(type)) {
                    provider = new StringBuilder(String.valueOf(provider)).append(type).append(",").toString();
                }
                if (this.methodList.get(i).isBound()) {
                    unActivatedCnt++;
                }
            }
            if (!TextUtils.isEmpty(provider)) {
                commonParams.put("account_type", provider.substring(0, provider.length() - 1));
            }
            commonParams.put("card_number", String.valueOf(CashierManager.withdrawCashDeskInfo.payChannels.quickPay.cards.size()));
            commonParams.put("is_unactivated", unActivatedCnt == 0 ? "0" : "1");
            commonParams.put("unactivated_number", String.valueOf(unActivatedCnt));
            if (!(CashierManager.getInstance() == null || CashierManager.getInstance().getObserver() == null)) {
                CashierManager.getInstance().getObserver().onEvent("wallet_tixian_cardselect_imp", commonParams);
            }
        }
    }

    /**
     * Showing happens at once, while hiding waits 300 ms through HideLoadingTask; when rootView is
     * null the hide is never scheduled.
     */
    public void setBusy(boolean isLoading) {
        if (isLoading) {
            this.loadingView.show();
        } else if (this.rootView != null) {
            this.rootView.postDelayed(new HideLoadingTask(), 300);
        }
    }

    private boolean isBackCloseIcon() {
        return true;
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkAvailable) {
    }
}
