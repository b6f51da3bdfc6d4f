package g.channel.union;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The counter's result page (index 3): the trade is paid, the amount is shown and the result goes
 * to the caller when the counter closes.
 */
public class QuickPayFragment extends BaseIntentFragment {
    private TextView titleView;
    private TextView amountView;
    private TextView doneView;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_payment_result_layout;
    }

    @Override
    protected void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.tt_cj_pay_result_title);
        amountView = rootView.findViewById(R.id.tt_cj_pay_result_amount);
        doneView = rootView.findViewById(R.id.tt_cj_pay_result_done);
    }

    @Override
    protected void initData() {
        CashierManager.getInstance().setResultCode(0).setCallbackInfo(PayUtils.getCallbackParams(getActivity()));
    }

    @Override
    protected void initContent(View contentView, Bundle savedInstanceState) {
        titleView.setText(R.string.tt_cj_pay_counter_result_success);
        if (CashierManager.cashDeskInfo != null) {
            amountView.setText(UiUtils.formatAmount(CashierManager.cashDeskInfo.riskInfo.tradeAmount));
        }
    }

    @Override
    protected void setListeners(View view) {
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof PaymentView) {
                    ((PaymentView) getActivity()).finishFlow();
                }
            }
        });
    }

    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, boolean restore) {
    }
}
