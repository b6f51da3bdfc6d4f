/*
 * Drives the confirmation screen of a payment cashier. refreshView reads the shared static
 * CashierManager.cashDeskInfo and uses it to set the amount, trade description, countdown,
 * discount area and confirm button. It then reports the visibility change with the init flag it
 * was given. Countdown state lives in remainingSeconds, active, deadline and the CountdownHandler,
 * which is created on first need, so repeated refreshes start a countdown only once. Click reports
 * go through CashierEventUtils and, when one is registered, the manager's observer.
 */
package g.channel.union;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep2
public class CashierConfirmFragment extends BaseIntentFragment {
    private TextView confirmView;
    private volatile boolean loading = false;
    private TextView titleText;
    private ImageView iconView2;
    private TextView amountView;
    private TextView amountText2;
    private TextView descriptionView;
    private RelativeLayout discountLayout2;
    private TextView countdownView;
    /**
     * Seeded from showInfo.leftTime, truncated to int, when refreshView starts a countdown.
     */
    private int remainingSeconds = 0;
    /**
     * Checked together with deadline so that a repeat refresh does not restart a countdown that is
     * already running.
     */
    private AtomicBoolean active = new AtomicBoolean(false);
    private CountdownHandler countdownHandler;
    /**
     * refreshView sets this to false whenever showInfo.leftTime is positive and to true otherwise.
     */
    private volatile boolean isResumed = false;

    /**
     * Filled only by updateButtonText, and stays empty until that method runs with all its
     * preconditions met.
     */
    private String buttonText = "";
    /**
     * -1 marks that no countdown has been set up yet; any other value blocks refreshView from
     * starting a new one.
     */
    private long deadline = -1L;

    /**
     * 记录点击，并且统计
     *
     * @param type <br/>
     *             0 确认支付 <br/>
     *             1 添加新卡 <br/>
     *             2 存量卡激活
     */
    private void reportCashierClick(int type) {
        // The common params are fetched first so that icon_name lands on the same map that both
        // reportClick and the observer receive.
        Map<String, String> data = CashierEventUtils.getCommonParams(getActivity());

        // A type other than 0, 1 or 2 is reported with an empty icon_name.
        String name = "";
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

        // Only type 1, adding a new card, passes true as the last flag.
        CashierEventUtils.reportClick(getActivity(), data, (type == 1));

        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_cashier_confirm_click", data);
        }
    }

    /**
     * amountView, amountText2, countdownView and discountLayout2 are used without null checks, so
     * the views must already be bound; init is passed on to invokePayChannel and
     * onVisibilityChanged.
     */
    private void refreshView(boolean init) {
        if (CashierManager.cashDeskInfo != null) {
            // When the hosting PaymentView has no selected method yet, getSelectedPayment runs
            // first so that invokePayChannel sees a choice.
            if (this.getActivity() != null && this.getActivity() instanceof PaymentView && ((PaymentView) this.getActivity()).getSelectedMethod() == null) {
                this.getSelectedPayment();
            }
            this.invokePayChannel(CashierManager.cashDeskInfo.payTypeInfo, init);
        }

        // Visibility 0 is VISIBLE and 8 is GONE; the amount and its label are shown together, and
        // only for a positive amount.
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.tradeInfo != null && CashierManager.cashDeskInfo.tradeInfo.amount > 0) {
            this.amountView.setText(CashierViewUtils.formatAmount(CashierManager.cashDeskInfo.tradeInfo.amount));
            this.amountView.setVisibility(0);
            this.amountText2.setVisibility(0);
        } else {
            this.amountView.setVisibility(8);
            this.amountText2.setVisibility(8);
        }

        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.tradeInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.tradeInfo.description)) {
            if (this.descriptionView != null) {
                String defaultColor = "#999999";
                // The maximum width and the default color depend on the show style
                switch (CashierManager.cashDeskInfo.showInfo.showStyle) {
                    case 0:
                    case 1:
                        defaultColor = "#999999";
                        // Styles 0, 1, 3 and 4 use getTimeout2 as the width base when it is
                        // positive, otherwise the screen width, and subtract a 32dp margin; styles
                        // outside 0 to 4 keep the current max width and #999999.
                        if (CashierManager.getInstance().getTimeout2() > 0) {
                            this.descriptionView.setMaxWidth(CashierManager.getInstance().getTimeout2() - CashierViewUtils.dipToPx(getActivity(), 32.0F));
                        } else {
                            this.descriptionView.setMaxWidth(CashierViewUtils.getScreenWidth(getActivity()) - CashierViewUtils.dipToPx(getActivity(), 32.0F));
                        }
                        break;
                    case 2:
                        defaultColor = "#999999";
                        // A fixed 319dp base minus the 32dp margin leaves 287dp for style 2,
                        // whatever the screen size.
                        this.descriptionView.setMaxWidth(CashierViewUtils.dipToPx(getActivity(), 319.0F) - CashierViewUtils.dipToPx(getActivity(), 32.0F));
                        break;
                    case 3:
                    case 4:
                        defaultColor = "#b0b0b0";
                        if (CashierManager.getInstance().getTimeout2() > 0) {
                            this.descriptionView.setMaxWidth(CashierManager.getInstance().getTimeout2() - CashierViewUtils.dipToPx(getActivity(), 32.0F));
                        } else {
                            this.descriptionView.setMaxWidth(CashierViewUtils.getScreenWidth(getActivity()) - CashierViewUtils.dipToPx(getActivity(), 32.0F));
                        }
                        break;
                }

                this.descriptionView.setText(CashierManager.cashDeskInfo.tradeInfo.description);

                // An empty theme color uses the style default, and a value that Color.parseColor
                // rejects falls back to that default through the catch.
                int color = 0;
                try {
                    color = Color.parseColor((CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.showInfo.theme.descriptionColor)) ? CashierManager.cashDeskInfo.showInfo.theme.descriptionColor : defaultColor);
                } catch (Exception e) {
                    color = Color.parseColor(defaultColor);
                }
                this.descriptionView.setTextColor(color);
                this.descriptionView.setVisibility(0);
            }
        } else if (this.descriptionView != null) {
            this.descriptionView.setVisibility(8);
        }

        // Style 1 with time left refreshes the countdown text on every call through
        // updateCountdown, while style 1 with no time left hides countdownView; both cases then
        // refresh the icon and title.
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.showInfo != null && CashierManager.cashDeskInfo.showInfo.showStyle == 1) {
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.showInfo != null && CashierManager.cashDeskInfo.showInfo.leftTime > 0) {
                this.isResumed = false;
                // The countdown starts only when none is active and deadline is still -1; the
                // handler is created once and reused after that.
                if (!this.active.get() && deadline == -1) {
                    this.remainingSeconds = (int) CashierManager.cashDeskInfo.showInfo.leftTime;
                    if (this.countdownHandler == null) {
                        countdownHandler = new CountdownHandler(this);
                    }
                    this.startCountdown();
                }
                this.updateCountdown();
            } else {
                this.isResumed = true;
                this.countdownView.setVisibility(8);
            }
            this.refreshIconAndTitle();
        } else if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.showInfo != null && CashierManager.cashDeskInfo.showInfo.leftTime > 0) {
            this.isResumed = false;
            if (!this.active.get() && deadline == -1) {
                this.remainingSeconds = (int) CashierManager.cashDeskInfo.showInfo.leftTime;
                if (this.countdownHandler == null) {
                    countdownHandler = new CountdownHandler(this);
                }
                this.startCountdown();
            }
            this.refreshPayLayout();
        } else {
            this.isResumed = true;
            this.refreshIconAndTitle();
        }

        // The discount area exists only in style 1 and is shown only when the list has at least
        // one entry; refreshDiscount runs in either case.
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.showInfo != null && CashierManager.cashDeskInfo.showInfo.showStyle == 1) {
            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.discountInfo != null && CashierManager.cashDeskInfo.discountInfo.discounts != null && CashierManager.cashDeskInfo.discountInfo.discounts.size() > 0) {
                this.discountLayout2.setVisibility(0);
            } else {
                this.discountLayout2.setVisibility(8);
            }

            this.refreshDiscount();
        }
        this.bindPageData(CashierManager.cashDeskInfo);
        this.updateConfirmText();
        // The last argument is 20 when cash desk info exists and needsRetry holds, and 24
        // otherwise.
        CashierViewUtils.setButtonState(this.confirmView, this.isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && this.needsRetry() ? 20 : 24);

        this.onVisibilityChanged(init, true);
    }

    /**
     * Returns the first discount with isChecked set, or null when the info is missing, the list is
     * empty or no entry is checked.
     */
    private TTCJPayDiscount getSelectedDiscount() {
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.discountInfo != null && CashierManager.cashDeskInfo.discountInfo.discounts != null) {
            int size = CashierManager.cashDeskInfo.discountInfo.discounts.size();
            if (size <= 0) return null;
            for (TTCJPayDiscount discount : CashierManager.cashDeskInfo.discountInfo.discounts) {
                if (discount.isChecked) {
                    return discount;
                }
            }
        }
        return null;
    }

    /**
     * resetWidth only gates the update; buttonText falls back to the tt_cj_pay_confirm string when
     * confirmText is empty, and keeps its old value when any precondition fails.
     */
    private void updateButtonText(int resetWidth) {
        if (CashierManager.cashDeskInfo != null && this.confirmView != null && resetWidth > 0 && this.getActivity() != null) {
            this.buttonText =
                    TextUtils.isEmpty(CashierManager.cashDeskInfo.showInfo.confirmText) ?
                            getActivity().getResources().getString(R.string.tt_cj_pay_confirm) :
                            CashierManager.cashDeskInfo.showInfo.confirmText;
        }
    }

    /**
     * Formats a duration in milliseconds as mm:ss and places it inside the
     * tt_cj_pay_remaining_time string.
     */
    private static String formatRemainingTime(Context context, long millis) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        // GMT keeps the epoch offset at zero so that millis is read as a duration, and 125000
        // gives "02:05"; minutes wrap at the hour, so 3725000 (1h 2m 5s) also gives "02:05".
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return context.getResources().getString(R.string.tt_cj_pay_remaining_time, new Object[]{format.format(Long.valueOf(millis))});
    }
}
