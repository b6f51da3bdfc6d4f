package g.channel.union;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.ttcjpaysdk.view.TTCJPayLoadingView;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

@Keep2
public class PaymentConfirmFragment extends BaseIntentFragment {
    private TextView titleText;
    private ImageView iconView;
    private RelativeLayout contentLayout;
    private View confirmLayer;
    private TextView confirmView;
    private PaymentMethodAdapter bottomBar;
    private ImageView iconView2;
    private TTCJPayLoadingView loadingView;
    private RequestTask cancelTask;

    private volatile boolean loading = false;
    private AtomicBoolean active = new AtomicBoolean(false);
    private volatile boolean hasPendingRequest = false;

    public void hideOverlay() {
        if (confirmLayer != null && confirmLayer.getVisibility() == View.VISIBLE) {
            PanelAnimator.slide(confirmLayer, false, getActivity(), null, 300);
        }
    }

    public void hideLoading(boolean success) {
        // The field is read once into a local, so the null check and hide() act on the same view
        // even if the field is replaced in between.
        TTCJPayLoadingView loadingView = this.loadingView;
        if (loadingView != null) {
            loadingView.hide();
        }
        if (success) {
            refreshView(false);
        }
        // The text size is 20 when desk info exists and needsRetry() is true, and 24 otherwise.
        PanelAnimator.setTextStyle(this.confirmView, isConfirmEnabled(), true, (CashierManager.cashDeskInfo != null
                && needsRetry()) ? 20 : 24);
        boolean nonNullBottomBar = this.bottomBar != null;
        if (nonNullBottomBar) {
            this.bottomBar.setEnabled(true);
        }
    }

    public void updatePayType(String orderPriority) {
        if (CashierManager.cashDeskInfo != null && getActivity() != null) {
            if (!TextUtils.isEmpty(orderPriority)) {
                RequestParams request0 = CashierUtils.createRequest(getActivity(), orderPriority);
                String url = CashierUtils.getGatewayUrl(false);
                RequestTask task0 = RequestSender.send(url, CashierUtils.buildPublicParams("tp.cashdesk.update_paytype_rank", request0.toJsonString(), null),
                        CashierUtils.buildHeaderParams(url, "tp.cashdesk.update_paytype_rank"), new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // Success and failure go through the same handler, with the same
                                // orderPriority.
                                CashierUtils.handleResponse(PaymentConfirmFragment.this.getActivity(), response, orderPriority);
                            }

                            @Override
                            public void onFailure(JSONObject error) {
                                CashierUtils.handleResponse(PaymentConfirmFragment.this.getActivity(), error, orderPriority);
                            }
                        });
                // Only the handle of the latest request is kept. A new call overwrites the handle
                // of any request still in flight.
                this.cancelTask = task0;
            }
        }
    }

    /**
     * The host activity must be a PaymentView, or the casts throw. This returns null when there is
     * no desk info, no activity, or an unknown key. That null is still passed to setCurrentPage.
     */
    public PaymentItem getSelectedPayment() {
        PaymentItem payment = null;

        if (CashierManager.cashDeskInfo != null && getActivity() != null) {
            String orderPriority = ((PaymentView) getActivity()).getBindUrl();
            if ("alipay".equals(orderPriority)) {
                payment = ((PaymentView) getActivity()).openPageForResult(CashierManager.cashDeskInfo.payChannels, true);
            } else if ("wx".equals(orderPriority)) {
                payment = ((PaymentView) getActivity()).openPageWithAnim(CashierManager.cashDeskInfo.payChannels, true);
            } else if ("balance".equals(orderPriority)) {
                payment = ((PaymentView) getActivity()).openPage(CashierManager.cashDeskInfo.payChannels, true, CashierManager.getInstance().isVisible());
            } else if ("quickpay".equals(orderPriority) && CashierManager.cashDeskInfo.payChannels.quickPayInfo.cards.size() > 0) {
                PayCard card = CashierManager.cashDeskInfo.payChannels.quickPayInfo.cards.get(0);
                payment = ((PaymentView) getActivity()).openCardPage(CashierManager.cashDeskInfo.payChannels, card, true, false, -1);
            }
            ((PaymentView) getActivity()).setCurrentPage(payment);
        }
        return payment;
    }

    @Override
    public boolean isLoading() {
        return this.loading;
    }

    @Override
    protected int getLayoutId() {
        // Styles 1 to 3 pick their own layout. Any other style, or missing desk or cashier info,
        // falls back to the default layout.
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null) {
            switch (CashierManager.cashDeskInfo.cashierInfo.layoutStyle) {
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
        this.refreshView(true);
    }

    @Override
    public void onVisibilityChanged(boolean closing, final boolean visible) {
        if (getActivity() != null) {
            if (visible) {
                refreshData();
            }
            // A request counts as pending while the fragment is hidden, and is cleared when it is
            // shown again.
            hasPendingRequest = !visible;
            if (closing) {
                // The animation is posted, so it runs later on the UI thread. It reads
                // cashDeskInfo and the layout style at that time, not when the visibility changed.
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // The animation depends on the cashier's layout style
                        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null) {
                            switch (CashierManager.cashDeskInfo.cashierInfo.layoutStyle) {
                                case 1:
                                    PanelAnimator.slide(contentLayout, visible, getActivity(),
                                            CashierUtils.createEmptyLoading(visible, getActivity()));
                                    break;
                                case 2:
                                    PanelAnimator.scale(contentLayout, visible, getActivity(),
                                            CashierUtils.createEmptyLoading(visible, getActivity()));
                                    break;
                                case 3: {
                                    // With style 3 and no panelLayout, the panel is not animated
                                    // at all.
                                    if (panelLayout != null) {
                                        // The tag is unboxed with an int cast, so it must hold an
                                        // Integer; a null or non-Integer tag throws here. Tag 0
                                        // slides the panel in or out, and any other value fades
                                        // it.
                                        if ((int) panelLayout.getTag() == 0) {
                                            PanelAnimator.slide(contentLayout, visible, getActivity(),
                                                    CashierUtils.createEmptyLoading(visible, getActivity()));
                                        } else {
                                            PanelAnimator.fade(contentLayout, visible, getActivity(),
                                                    CashierUtils.createEmptyLoading(visible, getActivity()));
                                        }
                                    }
                                    break;
                                }
                                default:
                                    PanelAnimator.slide(contentLayout, visible, getActivity(),
                                            CashierUtils.createEmptyLoading(visible, getActivity()));
                                    break;
                            }
                        } else {
                            PanelAnimator.slide(contentLayout, visible, getActivity(),
                                    CashierUtils.createEmptyLoading(visible, getActivity()));
                        }
                    }
                });
            } else if (visible) {
                PanelAnimator.slide(0, getActivity());
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
        }

        // The impression is reported on every show, even without an activity.
        if (visible) {
            reportImpression();
        }
    }
}
