/*
 * Payment-confirm panel inside a cashier flow. On a confirm tap it picks a route from the host
 * PaymentView's selected channel. It also fills the title area with either a QR code or sign text,
 * and runs a background countdown that posts per-second ticks and a final message to
 * countdownHandler. The countdown thread and the UI share remainingSeconds, active, pollThread and
 * deadline; deadline carries the latest tick so updateCountdownText can render it. When time runs
 * out or payment cannot proceed, the panel shows dialogs or reports a result code through
 * CashierManager.
 */
package g.channel.union;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep2
public class PaymentPanel extends BaseIntentFragment {

    private TextView titleText;
    private ImageView iconView2;
    private TextView amountView;
    private TextView confirmView;
    private TextView amountText2;
    private PayBottomBar bottomBar;
    private CountdownHandler countdownHandler;
    private PayDialog bottomTipView;
    private PayDialog confirmDialog;
    private volatile boolean loading = false;
    /**
     * Starting count in seconds, read once when a new countdown thread starts.
     */
    private int remainingSeconds = 0;
    /**
     * Cleared to stop the countdown; startCountdown sets it back to true.
     */
    private AtomicBoolean active = new AtomicBoolean(false);
    /**
     * The current countdown thread. A running loop exits as soon as this field no longer refers to
     * itself.
     */
    private volatile Thread pollThread = null;
    /**
     * Starts at -1, holds the seconds of the latest tick, and is set to 0 when the countdown ends.
     */
    private long deadline = -1;

    /**
     * Works only when the host activity is a PaymentView with a selected method. For balance, wx,
     * alipay and quickpay, a cardHolder of "1" falls through to handlePayResult; every other case
     * returns from its own branch.
     */
    private void startPayment2() {
        if (! (getActivity() instanceof PaymentView)) {
            return ;
        }
        if (((PaymentView) getActivity()).getSelectedMethod() == null) {
            return ;
        }
        PayTypeInfo page = ((PaymentView) getActivity()).getSelectedMethod();
        String channel = ((PaymentView) getActivity()).getPayType();
        if ("balance".equals(channel)) {
            // Balance needs security status "1"; otherwise the balance authorization page opens and
            // nothing is paid.
            if (CashierManager.cashDeskInfo == null
                    || CashierManager.cashDeskInfo.securityInfo == null
                    || !"1".equals(CashierManager.cashDeskInfo.securityInfo.status)) {
                ((PaymentView)getActivity()).openBalanceAuth();
                return ;
            }
            // Once security passes, balance goes to trade confirmation unless cardHolder is "1".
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
                // Quickpay without cardHolder "1" goes to trade confirmation when bindId is not
                // "1", and to handlePayError when it is.
                if (!"1".equals(page.bindId)) {
                    startTradeConfirm(channel);
                    return ;
                } else {
                    handlePayError(channel);
                    return ;
                }

            }
        } else {
            // Unrecognised channel strings do nothing.
            return ;
        }

        handlePayResult(channel);


    }


    private void refreshPayView() {
        setHidden(false);
        // The amount text is 20 when cash-desk info exists and needsRetry() holds, otherwise 24.
        bindTextStyle(amountText2, isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && needsRetry() ? 20 : 24);
        if (bottomBar != null) {
            bottomBar.setEnabled(true);
        }
        // The panel is re-shown before this check, so it stays visible even when there is no
        // activity to report to.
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
        // Built once and cached, so repeated calls re-show the same dialog instance.
        if (bottomTipView == null) {
            bottomTipView = PayUtils.showCommonDialog(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_time_countdown_finish_dialog_title), "", "", "", getActivity().getResources().getString(R.string.tt_cj_pay_i_know),
                    null, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bottomTipView != null) {
                                bottomTipView.dismiss();
                            }
                            // Pressing the button dismisses the dialog and then ends the flow when
                            // the host is a PaymentView.
                            if (getActivity() != null && getActivity() instanceof PaymentView) {
                                ((PaymentView) getActivity()).finishFlow();
                            }
                        }
                    }, 270, 107, getResources().getColor(R.color.tt_cj_pay_color_blue), false, getResources().getColor(R.color.tt_cj_pay_color_blue), false, getResources().getColor(R.color.tt_cj_pay_color_blue), false, R.style.TT_CJ_Pay_Dialog_With_Layer
            );
        }
        bottomTipView.show();
    }

    private void updateCountdownText() {
        if (titleText != null) {
            titleText.setTextColor(getActivity().getResources().getColor(R.color.tt_cj_pay_color_gray_153));
            titleText.setTextSize(14);
            // deadline holds the remaining seconds from the countdown thread and is scaled by 1000
            // before formatting; the result is measured here to centre the text.
            String time = formatRemainingTime(mContext, deadline * 1000);
            float width = 0;
            if (!TextUtils.isEmpty(time)) {
                width = titleText.getPaint().measureText(time);
            }
            // centre the countdown text horizontally within the panel width
            int leftMargin = (int)((CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayMode == 2  ?
                    ViewUtils.dipToPx(mContext, 319) :
                    (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayMode == 3 && (ViewUtils.getScreenWidth(mContext) > ViewUtils.getScreenHeight(mContext)) ? ViewUtils.getScreenHeight(mContext) : ViewUtils.getScreenWidth(mContext))) - width) / 2;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleText.getLayoutParams();
            // leftMargin is half of the panel width minus the text width. The panel width is 319dp
            // for displayMode 2, the screen height for displayMode 3 in landscape, and the screen
            // width otherwise. Example: screen width 1080px and text 200px give (1080-200)/2 =
            // 440.
            params.setMargins(leftMargin, 0, 0, 0);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            titleText.setText(formatRemainingTime(mContext, deadline * 1000));
        }
    }


    /**
     * A QR code, when present, replaces the title. Otherwise the title is centred in black at size
     * 17 and shows the sign text or the default confirm string.
     */
    private void refreshIconAndTitle() {
        if (titleText != null || iconView2 != null) {
            if (CashierManager.getInstance().getQrCode() != null && iconView2 != null) {
                iconView2.setImageBitmap(CashierManager.getInstance().getQrCode());
                iconView2.setVisibility(View.VISIBLE);
                if (titleText != null) {
                    titleText.setVisibility(View.GONE);
                }
            } else {
                if (titleText != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)titleText.getLayoutParams();
                    params.setMargins(0,0,0,0);
                    params.gravity = Gravity.CENTER;
                    titleText.setTextColor(getActivity().getResources().getColor(R.color.tt_cj_pay_color_black_34));
                    titleText.setTextSize(17);
                    if (!TextUtils.isEmpty(CashierManager.getInstance().getSign())) {
                        titleText.setText(CashierManager.getInstance().getSign());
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

    /**
     * Example: with remainingSeconds 3, the thread posts what 0 with arg1 3, 2 and 1 about a
     * second apart, then what 17 with deadline 0. A count of 0 or less posts no ticks and sends 17
     * at once if still active.
     */
    private void startCountdown() {
        active.set(true);
        // When a thread is still alive, only the active flag is restored. That thread keeps its
        // own count, and remainingSeconds is not read again.
        if (pollThread != null && pollThread.isAlive()) {
            return;
        }

        pollThread = new Thread() {
            @Override
            public void run() {
                super.run();

                int time = remainingSeconds;
                // The loop stops on zero, on a cleared active flag, or once pollThread points
                // elsewhere or is null.
                while (time > 0 && active.get() && pollThread == this) {

                    Message msg = countdownHandler.obtainMessage();
                    msg.arg1 = time;
                    msg.what = 0;
                    // Mirrors the tick so updateCountdownText can format it.
                    deadline = msg.arg1;
                    countdownHandler.sendMessage(msg);


                    try {
                        // An interrupt is only logged and the count still decreases, so it ends
                        // the current tick early without stopping the loop.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    time--;
                }

                // When active was cleared or a newer thread took over, the loop exits without
                // sending 17, so a cancelled countdown never reports its end.
                if (active.get() && pollThread == this) {
                    Message msg = countdownHandler.obtainMessage();
                    deadline = 0;
                    msg.what = 17;
                    countdownHandler.sendMessage(msg);
                }
            }
        };
        pollThread.start();
    }

}
