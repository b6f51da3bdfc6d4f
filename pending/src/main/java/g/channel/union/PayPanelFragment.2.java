/*
 * Fills in a payment panel's confirm button, amount and discount rows, countdown line and
 * analytics events from the cashier data held statically in CashierManager.cashDeskInfo.
 * refreshButtonText picks the button label from the pay items, the host activity's pay type and
 * the cashier info, and hands off to refreshDiscount when displayType is 1. refreshDiscount in
 * turn sets the amounts and calls updateConfirmText with the discounted or full total. refreshData
 * re-runs the layout only while the host activity is a PaymentView, and dismissLoading hides the
 * loading view before starting payment.
 */
package g.channel.union;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.data.TTCJPayDiscount;
import com.android.ttcjpaysdk.view.TTCJPayLoadingView;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep2
public class PayPanelFragment extends BaseIntentFragment {
   private TextView confirmView;
   private RelativeLayout contentLayout;
   private RelativeLayout dialogTwoRootView;
   private RelativeLayout bottomLayout;
   private TextView titleText;
   private TextView descriptionView;
   private TextView deductionText;
   private TextView amountView;
   private RelativeLayout discountLayout;
   private TextView amountText;
   private TextView amountText2;
   private ListView cardListView;
   private TextView countdownView;
   private TTCJPayLoadingView loadingView;
   private ImageView iconView;
   /**
    * Starts as an empty list rather than null, so the size checks in refreshButtonText work before
    * any items are loaded.
    */
   private ArrayList<PayItem> payItems = new ArrayList<>();
   private int remainingSeconds = 0;
   /**
    * The AtomicBoolean and the volatile flag give visibility across threads, so these two can be
    * read off the main thread.
    */
   private AtomicBoolean active = new AtomicBoolean(false);
   private volatile boolean isResumed = false;
   /**
    * Holds the last chosen label; branches that call refreshDiscount leave it unchanged.
    */
   private String buttonText = "";
   private long deadline = -1L;

   private void refreshDiscount() {
      // Discounts are only shown when a non-empty list exists; otherwise the row is hidden and the
      // full total is used.
      if (CashierManager.cashDeskInfo.discountInfo != null && CashierManager.cashDeskInfo.discountInfo.discounts != null && CashierManager.cashDeskInfo.discountInfo.discounts.size() > 0) {
         boolean hasChecked = false;
         int enabledCount = 0;

         // Every checked discount rewrites the same views, so if several are checked the last one
         // in list order wins.
         for(TTCJPayDiscount discount : CashierManager.cashDeskInfo.discountInfo.discounts) {
            if (discount.isChecked) {
               this.deductionText.setTextColor(this.mContext.getResources().getColor(R.color.tt_cj_pay_color_red));
               this.deductionText.setText(this.mContext.getResources().getString(R.string.tt_cj_pay_discount_reduce, ViewUtils.formatAmount(discount.discount_amount)));
               // Shows the total after the reduction, e.g. totalAmount 1000 with discount_amount
               // 200 gives formatAmount(800), while amountText below shows the original 1000 with
               // the currency unit.
               this.amountView.setText(ViewUtils.formatAmount(CashierManager.cashDeskInfo.riskInfo.totalAmount - discount.discount_amount));
               // 0 is View.VISIBLE; the description margins are zeroed because the discount row
               // now sits beneath it.
               this.discountLayout.setVisibility(0);
               ((LinearLayout.LayoutParams)this.descriptionView.getLayoutParams()).setMargins(0, 0, 0, 0);
               this.amountText.setText(this.getString(R.string.tt_cj_pay_currency_unit) + ViewUtils.formatAmount(CashierManager.cashDeskInfo.riskInfo.totalAmount));
               this.updateConfirmText(CashierManager.cashDeskInfo.riskInfo.totalAmount - discount.discount_amount);
               hasChecked = true;
            }

            // Counts discounts with status "1" so that, when none is checked, the hint can say how
            // many are available.
            if ("1".equals(discount.status)) {
               ++enabledCount;
            }
         }

         if (hasChecked) {
            return;
         }

         // With no checked discount, the hint shows the available count in black or an unavailable
         // message in gray, and the full total is shown and passed on.
         if (enabledCount > 0) {
            this.deductionText.setTextColor(this.mContext.getResources().getColor(R.color.tt_cj_pay_color_black_34));
            this.deductionText.setText(this.mContext.getResources().getString(R.string.tt_cj_pay_discount_enable, String.valueOf(enabledCount)));
         } else {
            this.deductionText.setTextColor(this.mContext.getResources().getColor(R.color.tt_cj_pay_color_gray_153));
            this.deductionText.setText(this.mContext.getResources().getString(R.string.tt_cj_pay_discount_unable));
         }

         this.amountView.setText(ViewUtils.formatAmount(CashierManager.cashDeskInfo.riskInfo.totalAmount));
         // 8 is View.GONE; the 6dp top and 10dp bottom margins restore spacing lost when the
         // discount row disappears.
         this.discountLayout.setVisibility(8);
         ((LinearLayout.LayoutParams)this.descriptionView.getLayoutParams()).setMargins(0, ViewUtils.dipToPx((Context)this.getActivity(), 6.0F), 0, ViewUtils.dipToPx((Context)this.getActivity(), 10.0F));
         this.updateConfirmText(CashierManager.cashDeskInfo.riskInfo.totalAmount);
      } else {
         this.discountLayout.setVisibility(8);
         ((LinearLayout.LayoutParams)this.descriptionView.getLayoutParams()).setMargins(0, ViewUtils.dipToPx((Context)this.getActivity(), 6.0F), 0, ViewUtils.dipToPx((Context)this.getActivity(), 10.0F));
         this.updateConfirmText(CashierManager.cashDeskInfo.riskInfo.totalAmount);
      }

   }

   private void refreshButtonText() {
      if (this.getActivity() != null && this.confirmView != null && CashierManager.cashDeskInfo != null) {
         if (this.payItems != null && this.payItems.size() > 0) {
            int index;
            for(index = 0; index < this.payItems.size(); ++index) {
               // Looks for an "addcard" item whose pay type qualifies; an "addcard" item with
               // another pay type does not stop the loop.
               if ("addcard".equals(((PayItem)this.payItems.get(index)).paymentType)) {
                  // While the cashier is visible only "quickpay" and "addcard" qualify; otherwise
                  // "balance" qualifies too.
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

            // index equals the size only when the loop ran to the end without a break, so the
            // cashier-info label or the default confirm text is used only when no add-card label
            // was chosen.
            if (index == this.payItems.size()) {
               if (CashierManager.cashDeskInfo.cashierInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.buttonLabel)) {
                  // displayType 1 routes to refreshDiscount, which sets the confirm text through
                  // updateConfirmText, even when a button label is present.
                  if (CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayType == 1) {
                     this.refreshDiscount();
                  } else {
                     this.buttonText = CashierManager.cashDeskInfo.cashierInfo.buttonLabel;
                  }
               } else if (CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayType == 1) {
                  this.refreshDiscount();
               } else {
                  this.buttonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_confirm);
               }
            }
         } else if (CashierManager.cashDeskInfo.cashierInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.buttonLabel)) {
            if (CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayType == 1) {
               this.refreshDiscount();
            } else {
               this.buttonText = CashierManager.cashDeskInfo.cashierInfo.buttonLabel;
            }
         } else if (CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayType == 1) {
            this.refreshDiscount();
         } else {
            this.buttonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_confirm);
         }

         this.confirmView.setText(this.buttonText);
      }
   }

   private void refreshPayLayout() {
      // The countdown line is shown only when the cashier info enables it; otherwise the icon and
      // title are refreshed.
      if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.countdownEnabled) {
         this.updateCountdownText();
      } else {
         this.refreshIconAndTitle();
      }

   }

   private void updateCountdown() {
      if (this.countdownView != null) {
         if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.countdownEnabled) {
            // The deadline is multiplied by 1000 before formatting; with the initial -1 this gives
            // -1000.
            String timeText = formatRemainingTime(this.mContext, this.deadline * 1000L);
            float textWidth = !TextUtils.isEmpty(timeText) ? this.countdownView.getPaint().measureText(timeText) : 0.0F;
            // Centers the countdown text horizontally on screen
            int leftMargin = (int)(ViewUtils.getScreenWidth(this.mContext) - textWidth) / 2;

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.countdownView.getLayoutParams();
            layoutParams.setMargins(leftMargin, ViewUtils.dipToPx(this.mContext, 10.0F), 0, 0);
            // 19 is Gravity.LEFT (3) combined with Gravity.CENTER_VERTICAL (16), so the computed
            // left margin sets the horizontal position.
            layoutParams.gravity = 19;
            this.countdownView.setText(formatRemainingTime(this.mContext, this.deadline * 1000L));
            this.countdownView.setVisibility(View.VISIBLE);
         } else {
            this.countdownView.setVisibility(8);
         }

      }
   }

   /**
    * Sends "wallet_cashier_imp" with the common analytics params, adding method_list only when
    * cashier data exists.
    */
   private void reportImpression() {
      Map<String, String> params = CommonUtils.buildAnalyticsParams((Context)this.getActivity());
      String methodList;
      if (CashierManager.cashDeskInfo != null) {
         methodList = "";

         // Joins the methods with commas and no trailing comma, e.g. ["balance", "quickpay"]
         // becomes "balance,quickpay"; an empty list gives "".
         for(int index = 0; index < CashierManager.cashDeskInfo.payChannels.methods.size(); ++index) {
            methodList = methodList + (String)CashierManager.cashDeskInfo.payChannels.methods.get(index);
            if (index != CashierManager.cashDeskInfo.payChannels.methods.size() - 1) {
               methodList = methodList + ",";
            }
         }

         params.put("method_list", methodList);
      }

      // No event is sent when no observer is registered.
      if (CashierManager.getInstance().getObserver() != null) {
         CashierManager.getInstance().getObserver().onEvent("wallet_cashier_imp", params);
      }

   }

   /**
    * Builds the same payload as reportImpression but reports the "wallet_cashier_more_click"
    * event.
    */
   private void reportMoreClick() {
      Map<String, String> params = CommonUtils.buildAnalyticsParams((Context)this.getActivity());
      String methodList;
      if (CashierManager.cashDeskInfo != null) {
         methodList = "";

         for(int index = 0; index < CashierManager.cashDeskInfo.payChannels.methods.size(); ++index) {
            methodList = methodList + (String)CashierManager.cashDeskInfo.payChannels.methods.get(index);
            if (index != CashierManager.cashDeskInfo.payChannels.methods.size() - 1) {
               methodList = methodList + ",";
            }
         }

         params.put("method_list", methodList);
      }

      if (CashierManager.getInstance().getObserver() != null) {
         CashierManager.getInstance().getObserver().onEvent("wallet_cashier_more_click", params);
      }

   }

   public void refreshData() {
      // Both steps run only while the host activity is a PaymentView, which refreshButtonText also
      // casts to.
      if (this.getActivity() != null && this.getActivity() instanceof PaymentView) {
         // A null configuration and a null argument are passed, so both steps work from current
         // state instead of a configuration change.
         this.updateLayoutForConfig((Configuration)null);
         this.adjustLayout(null);
      }

   }

   public void dismissLoading() {
      // Acts only while the manager reports loading and the loading view's ju() returns true;
      // payment starts only after the view is hidden.
      if (CashierManager.getInstance().isLoading()) {
         if (this.loadingView != null && this.loadingView.ju()) {
            if (this.loadingView != null) {
               this.loadingView.hide();
            }

            this.startPayment();
         }
      }
   }

   /**
    * Left empty, so this fragment adds nothing to the base class's content setup.
    */
   @Override
   protected void initContent(View parent, Bundle savedInstanceState) {
   }
}
