/*
 * Fragment for the payment panel. It sizes its dialog to the orientation and screen space, and
 * launches an external payment from a channel's JSON data. updateLayoutForConfig picks a dialog
 * height from whether a risk tip exists, picks an available height, and then calls either the
 * fixed layout or the adaptive landscape layout. invokePayChannel reads the "pay_param" object and
 * either starts the WeChat or Alipay SDK through PayLauncher or opens an H5 page. In every case it
 * then schedules the confirm button to be re-enabled three seconds later. RefreshHandler refreshes
 * the panel and retries payment with the host activity's pay type whenever it receives a message.
 */
package g.channel.union;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.ttcjpaysdk.view.TTCJPayLoadingView;
import com.android.ttcjpaysdk.web.H5Activity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several flags below are volatile, so writes made on one thread are visible on others.
 */
@Keep2
public class PayPanelFragment extends BaseIntentFragment {
   private TextView titleText;
   private TextView countdownView;
   private ImageView closeIcon;
   private RelativeLayout headerLayout;

   private ListView cardListView;
   private PaymentMethodAdapter bottomBar;
   private View confirmLayer;

   private TextView descriptionView;
   private TextView morePaymentIcon;
   private ImageView iconView;
   private TextView amountView;

   private TextView deductionText;
   private TextView amountText;
   private RelativeLayout discountLayout;

   private ImageView closeIcon2;
   private RelativeLayout dialogLayout;
   private RelativeLayout dialogTwoRootView;
   private TextView titleText2;

   private TextView confirmView;
   private RelativeLayout discountLayout2;
   private RelativeLayout contentLayout;

   private RelativeLayout bottomLayout;
   private TTCJPayLoadingView loadingView;

   private PayDialog bottomTipView;
   private CustomerServiceHolder customerServiceHolder;
   private PayDialog confirmDialog;

   private volatile boolean loading = false;
   private PayItemAdapter adapter;
   private volatile boolean finished;

   /**
    * Starts empty and is never null, so it can be appended to without a check.
    */
   private ArrayList<PayMethod> payItems = new ArrayList<>();

   /**
    * Holds its fragment only through a WeakReference, so a queued message does not by itself keep
    * the fragment reachable.
    */
   class RefreshHandler extends Handler {
      WeakReference<BaseIntentFragment> activityRef;

      public RefreshHandler(BaseIntentFragment activity) {
         this.activityRef = new WeakReference<>(activity);
      }

      @Override
      public void handleMessage(Message message) {
         // Message content is ignored, so any message triggers a full refresh followed by a
         // payment attempt.
         super.handleMessage(message);
         BaseIntentFragment target = this.activityRef.get();
         if (target != null && target instanceof PayPanelFragment) {
            PayPanelFragment fragment = (PayPanelFragment) target;
            fragment.refreshPayView(true, true);
            // The pay type comes from the host activity, and payWithChannel runs only when that
            // activity implements PaymentView.
            if (getActivity() != null && getActivity() instanceof PaymentView) {
               PayPanelFragment.this.payWithChannel(((PaymentView) getActivity()).getPayType());
            }

         }
      }
   }

   private RefreshHandler handler;
   private CountdownHandler countdownHandler;
   private int remainingSeconds = 0;
   private AtomicBoolean active = new AtomicBoolean(false);
   private Thread pollThread = null;
   private PayRequest cancelTask;
   private volatile boolean isResumed = false;
   private long pauseTime;
   private PayRequest pollTask;
   private PayRequest changePayTypeRequest;

   private long pollStartTime;
   private volatile boolean hasPendingRequest = false;

   private String buttonText = "";

   private PayChannel alipayChannelData = null;
   private PayChannel wxChannelData = null;
   private long deadline = -1L;
   private long lastChangePayTypeTime = -1L;

   /**
    * Portrait layout: the width is fixed at 319dp, the height is the given number of dp, and the
    * list keeps a 68dp bottom margin for the controls under it.
    */
   private void applyDialogLayout(float height, ViewGroup.LayoutParams params) {
      params.width = LayoutUtils.dp(this.getActivity(), 319.0F);
      params.height = LayoutUtils.dp(this.getActivity(), height);
      if (this.cardListView != null) {
         ((RelativeLayout.LayoutParams) this.cardListView.getLayoutParams()).setMargins(0, 0, 0, LayoutUtils.dp(this.getActivity(), 68.0F));
      }

   }

   private void updateLayoutForConfig(Configuration configuration) {
      if (this.dialogLayout != null && this.getActivity() != null) {
         // With a non-empty risk tip the dialog grows from 308dp to 320dp.
         boolean hasRiskBubble = CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.riskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.riskInfo.riskTip);
         float dialogHeight = hasRiskBubble ? 320.0F : 308.0F;
         int availableHeight;
         // A positive getTimeout2 value is used as the available height. Otherwise the shorter
         // screen side is used, which is the height in landscape.
         if (CashierManager.getInstance().getTimeout2() > 0) {
            availableHeight = CashierManager.getInstance().getTimeout2();
         } else {
            availableHeight = LayoutUtils.getScreenWidth(this.getActivity()) <= LayoutUtils.getScreenHeight(this.getActivity()) ? LayoutUtils.getScreenWidth(this.getActivity()) : LayoutUtils.getScreenHeight(this.getActivity());
         }

         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.dialogLayout.getLayoutParams();
         if (Build.VERSION.SDK_INT >= 21) {
            // Color 0 is fully transparent, so on API 21 and later the navigation bar shows the
            // content behind it.
            getActivity().getWindow().setNavigationBarColor(0);
         }

         if (PayUtils.isLandscape(configuration, this.getActivity())) {
            applyAdaptiveLayout(availableHeight, dialogHeight, params);
         } else {
            applyDialogLayout(dialogHeight, params);
         }
      }

   }

   /**
    * The second parameter is the dialog height in dp. The full height is used only when it fits,
    * together with a status bar and 5dp above and below.
    */
   private void applyAdaptiveLayout(int height, float maxRowCount, ViewGroup.LayoutParams params) {
      // Example at density 2, with a 50px status bar and a 308dp dialog: for a height of 720,
      // 720-50=670 is less than 616+50+10+10=686. The dialog then shrinks to 720-100-20=600px and
      // the list margin drops to 48dp.
      if (height - LayoutUtils.statusBarHeight(this.getActivity()) < LayoutUtils.dp(this.getActivity(), maxRowCount) + LayoutUtils.statusBarHeight(this.getActivity()) + LayoutUtils.dp(this.getActivity(), 5.0F) + LayoutUtils.dp(this.getActivity(), 5.0F)) {
         // Not enough room for the full dialog: fill the available height instead
         params.width = LayoutUtils.dp(this.getActivity(), 319.0F);
         params.height = height - LayoutUtils.statusBarHeight(this.getActivity()) * 2 - LayoutUtils.dp(this.getActivity(), 5.0F) * 2;
         if (this.cardListView == null) {
            return;
         }

         ((RelativeLayout.LayoutParams) this.cardListView.getLayoutParams()).setMargins(0, 0, 0, LayoutUtils.dp(this.getActivity(), 48.0F));
      } else {
         params.width = LayoutUtils.dp(this.getActivity(), 319.0F);
         params.height = LayoutUtils.dp(this.getActivity(), maxRowCount);
         if (this.cardListView == null) {
            return;
         }

         ((RelativeLayout.LayoutParams) this.cardListView.getLayoutParams()).setMargins(0, 0, 0, LayoutUtils.dp(this.getActivity(), 68.0F));
      }

   }

   /**
    * When the cashier reports finished, the status bar is not subtracted. Both branches leave 8dp
    * above and 8dp below. The container height parameter is also used as the width.
    */
   private void applyTotalLayout(int containerHeight, RelativeLayout.LayoutParams params) {
      int availableHeight;
      if (CashierManager.getInstance().isFinished()) {
         availableHeight = containerHeight;
      } else {
         availableHeight = containerHeight - LayoutUtils.statusBarHeight(this.getActivity());
      }

      // The threshold is 329dp plus 16dp of margin. Below it, the total-value area is pinned at
      // 96dp.
      if (availableHeight < LayoutUtils.dp(this.getActivity(), 329.0F) + LayoutUtils.dp(this.getActivity(), 8.0F) + LayoutUtils.dp(this.getActivity(), 8.0F)) {
         params.width = containerHeight;
         params.height = availableHeight - LayoutUtils.dp(this.getActivity(), 8.0F) - LayoutUtils.dp(this.getActivity(), 8.0F);
         ((RelativeLayout.LayoutParams) this.dialogTwoRootView.findViewById(R.id.tt_cj_pay_total_value_layout).getLayoutParams()).height = LayoutUtils.dp(this.getActivity(), 96.0F);
      } else {
         // Otherwise the total-value area takes what is left after 185dp and 48dp. At density 2,
         // an available height of 800px gives a dialog of 768px and a value area of
         // 768-370-96=302px.
         params.width = containerHeight;
         params.height = availableHeight - LayoutUtils.dp(this.getActivity(), 8.0F) - LayoutUtils.dp(this.getActivity(), 8.0F);
         ((RelativeLayout.LayoutParams) this.dialogTwoRootView.findViewById(R.id.tt_cj_pay_total_value_layout).getLayoutParams()).height = params.height - LayoutUtils.dp(this.getActivity(), 185.0F) - LayoutUtils.dp(this.getActivity(), 48.0F);
      }

      params.setMargins(0, 0, LayoutUtils.dp(this.getActivity(), 8.0F), LayoutUtils.dp(this.getActivity(), 8.0F));
      // The tag 1 and the second-style background mark the root view as laid out in this mode.
      this.dialogTwoRootView.setTag(1);
      this.dialogTwoRootView.setBackgroundResource(R.drawable.tt_cj_pay_bg_checkout_counter_dialog_two);
   }

   /**
    * Does nothing before the delayed re-enable when the data is null, its channel_data is empty,
    * the fragment is detached or "pay_param" is missing. JSON errors are printed and otherwise
    * swallowed.
    */
   private void invokePayChannel(PayChannel channelData, String channelKey) {
      if (channelData != null && !TextUtils.isEmpty(channelData.channel_data) && this.getActivity() != null) {
         try {
            JSONObject channelObject = new JSONObject(channelData.channel_data);
            JSONObject payParamObject = channelObject.optJSONObject("pay_param");
            if (payParamObject != null) {
               if ("wx".equals(channelKey)) {
                  // WeChat needs an appid in the params. When the appid is empty, no launch is
                  // attempted.
                  String appId = payParamObject.optString("appid");
                  if (!TextUtils.isEmpty(appId)) {
                     IWXAPI api = WXAPIFactory.createWXAPI(this.getActivity().getApplicationContext(), appId, true);
                     // When the API is missing or the app is not installed, a toast is shown and
                     // the confirm button and bottom bar are re-enabled at once on the UI thread,
                     // without waiting for the delayed runnable.
                     if (api == null || !api.isWXAppInstalled()) {
                        LayoutUtils.showToast(this.getActivity(), this.getActivity().getResources().getString(R.string.tt_cj_pay_wx_un_install), CashierManager.cashDeskInfo != null ? CashierManager.cashDeskInfo.cashierInfo.toastStyle : -1);
                        if (this.getActivity() != null) {
                           this.getActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                 LayoutUtils.setTextWithState(PayPanelFragment.this.confirmView, PayPanelFragment.this.isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && PayPanelFragment.this.hasPendingRequest ? 20 : 24);

                                 if (PayPanelFragment.this.bottomBar != null) {
                                    PayPanelFragment.this.bottomBar.setEnabled(true);
                                 }
                              }
                           });
                        }
                     } else if (!"MWEB".equals(channelData.bankName) || TextUtils.isEmpty(payParamObject.optString("url"))) {
                        // The SDK route is taken unless the bank name is "MWEB" and a non-empty
                        // url is present. The request is wrapped as {"data": {"sdk_info": params,
                        // "pay_way": n}}.
                        JSONObject requestData = new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("sdk_info", payParamObject);
                        // pay_way is 1 when the activity's pay type is "wx", otherwise 2.
                        int payAppId = "wx".equals(((PaymentView) this.getActivity()).getPayType()) ? 1 : 2;
                        dataObject.put("pay_way", payAppId);
                        requestData.put("data", dataObject);
                        new PayLauncher(this.mContext, "10000", appId, requestData, null).startPay();
                        // After a launch the switch state is dispatched, and the cached channel
                        // data for the current pay type is cleared, so a later call does not reuse
                        // it.
                        this.dispatchSwitchState(true);
                        if (this.getActivity() != null && this.getActivity() instanceof PaymentView) {
                           this.clearChannelData(((PaymentView) this.getActivity()).getPayType());
                        }
                     } else {
                        // The MWEB branch with a url hands the whole pay_param object to
                        // H5Activity.a instead of an SDK.
                        H5Activity.a(this.getActivity(), payParamObject);
                        this.dispatchSwitchState(true);
                        if (this.getActivity() != null && this.getActivity() instanceof PaymentView) {
                           this.clearChannelData(((PaymentView) this.getActivity()).getPayType());
                        }
                     }
                  }
               } else if ("alipay".equals(channelKey)) {
                  // The Alipay path builds the same request without an install check, and it
                  // proceeds even when appid is empty.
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
            // Skipped when the fragment has been detached or its activity is finishing during the
            // 3000ms delay.
            if (PayPanelFragment.this.getActivity() != null && !PayPanelFragment.this.getActivity().isFinishing()) {
               // The last argument is 20 when desk info exists and a request is pending, otherwise
               // 24.
               LayoutUtils.setTextWithState(PayPanelFragment.this.confirmView, PayPanelFragment.this.isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && PayPanelFragment.this.hasPendingRequest ? 20 : 24);
               if (PayPanelFragment.this.bottomBar != null) {
                  PayPanelFragment.this.bottomBar.setEnabled(true);
               }
            }
         }
      }, 3000L);
   }
}
