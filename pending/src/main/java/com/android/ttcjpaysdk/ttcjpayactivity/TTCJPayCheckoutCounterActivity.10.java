/*
 * Runs a checkout counter screen that moves between numbered page states and reacts to payment
 * results held in the shared CashierManager. onCreate registers five local broadcast receivers and
 * an EventBus2 subscription, and onDestroy undoes them. onDestroy also cancels the order request
 * and dismisses the three dialogs. onBackPressed uses selectedIndex to pick the page to return to,
 * or closes the counter. onResume re-reads the cashier result after a short delay to pick the next
 * payment step. Each receiver hides, refreshes or re-shows the fragment currently on screen.
 */
package com.android.ttcjpaysdk.ttcjpayactivity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import g.channel.union.BaseTradeActivity;
import g.channel.union.CashierManager;
import g.channel.union.EventBus2;
import g.channel.union.EventSubscriber;
import g.channel.union.FrontVerifyFragment;
import g.channel.union.Keep2;
import g.channel.union.OrderRequest;
import g.channel.union.PasswordVerifyFragment;
import g.channel.union.PayDialog;
import g.channel.union.PayUiUtils;
import g.channel.union.PaymentView;
import g.channel.union.SmsVerificationFragment;

@Keep2
public class TTCJPayCheckoutCounterActivity extends BaseTradeActivity implements EventSubscriber, PaymentView {
	/**
	 * Volatile flag set in onResume once an "MWEB" channel payment reports code 0; while it is
	 * true, onBackPressed ignores every back press.
	 */
	private volatile boolean isLoaded;
	private PayDialog firstSubscription;
	private PayDialog payDialog;
	private PayDialog exitDialog;
	private String selectedPayType;
	private OrderRequest orderInfo;
	private String extraInfo = "";
	private String mobile = "";
	private String extraValue = "";
	private String paymentScope = "allPayment";
	private int selectedIndex = 0;

	/**
	 * Each receiver is registered in onCreate under the action string that its own onReceive
	 * checks again, and unregistered in onDestroy.
	 */
	private PwdChangeReceiver pwdChangeReceiver = new PwdChangeReceiver();
	private LiveDetectionReceiver liveDetectionReceiver = new LiveDetectionReceiver();
	private HideFragmentReceiver hideFragmentReceiver = new HideFragmentReceiver();
	private ExecuteDoneReceiver createInterfaceDoneReceiver = new ExecuteDoneReceiver();
	private CardNoUpdateReceiver cardNoUpdateReceiver = new CardNoUpdateReceiver();

	@Override
	public void onBackPressed() {
		if (!PayUiUtils.isOperationAllowed()) return;
		if (isLoaded) return;
		// With a single presenter the page index is not consulted: a ready fragment keeps the back
		// press, otherwise the counter is dismissed.
		if (countPresenters() == 1) {
			Fragment fragment = getCurrentFragment2();
			if (isFragmentReady(fragment)) {
				return;
			} else {
				dismissCounter(fragment);
				return;
			}
		}
		// The case is the current page, and setStatus takes the current page then the target page.
		// For example, back on page 7 with exactly one card goes to 2 if the cashier is ready,
		// else to 4; with any other card count it goes to 6.
		switch (selectedIndex) {
		case 0:
		// Pages 0 and 3 have no earlier page, so back closes the counter unless the fragment is
		// ready.
		case 3: {
			Fragment fragment = getCurrentFragment2();
			if (isFragmentReady(fragment)) {
				return;
			}
			dismissCounter(fragment);
			break;
		}
		case 1:
			backToFirstPage(1);
			break;
		case 2: {
			Fragment fragment = getCurrentFragment2();
			if (isFragmentReady(fragment)) {
				return;
			}
			// isFinished chooses between closing the counter and returning to the first page.
			if (isFinished()) {
				dismissCounter(fragment);
			} else {
				backToFirstPage(2);
			}
			break;
		}
		case 4: {
			Fragment fragment = getCurrentFragment2();
			if (isFragmentReady(fragment)) {
				return;
			}
			// The close click is reported before the branch, so it is logged whether the counter
			// closes or steps back.
			reportCloseClick();
			if (isFinished()) {
				dismissCounter(fragment);
			} else {
				// Without a uid the flow returns to the first page; with one it goes to page 2.
				if (TextUtils.isEmpty(getUid())) {
					backToFirstPage(4);
				} else {
					setStatus(4, 2, true);
				}
			}
			break;
		}
		case 5:
			// Page 5 goes to page 0 without asking the current fragment first.
			setStatusWithFlag(5, 0, true, true);
			break;
		case 6:
			if (isFragmentReady(getCurrentFragment2())) {
				return;
			}
			// Loading is cleared and the view shown before switching, so the target page is not
			// left behind a loading state.
			setLoading(false);
			setVisible(true);
			if (CashierManager.getInstance().isReady()) {
				setStatus(6, 2, true);
			} else {
				setStatus(6, 4, true);
			}
			break;
		case 7:
			if (isFragmentReady(getCurrentFragment2())) {
				return;
			}
			// Only a non-null method whose card list holds exactly one card skips the card page 6.
			if (getSelectedMethod() != null
					&& getSelectedMethod().cardList != null
					&& getSelectedMethod().cardList.size() == 1) {
				setLoading(false);
				setVisible(true);
				if (CashierManager.getInstance().isReady()) {
					setStatus(7, 2, true);
				} else {
					setStatus(7, 4, true);
				}
			} else {
				setStatus(7, 6, true);
			}
			break;
		case 8:
			if (isFragmentReady(getCurrentFragment2())) {
				return;
			}
			setStatus(8, 4, true);
			break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Runs before super.onCreate, so whatever it prepares is in place while the base activity
		// builds.
		prepareBeforeCreate();
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(this).registerReceiver(pwdChangeReceiver, new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.pwd.change.action"));
		LocalBroadcastManager.getInstance(this).registerReceiver(liveDetectionReceiver, new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.live.detection.succeed.action"));
		LocalBroadcastManager.getInstance(this).registerReceiver(hideFragmentReceiver, new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.hide.fragment.action"));
		LocalBroadcastManager.getInstance(this).registerReceiver(createInterfaceDoneReceiver, new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.notify.create.interface.execute.done.action"));
		LocalBroadcastManager.getInstance(this).registerReceiver(cardNoUpdateReceiver, new IntentFilter("com.android.ttcjpaysdk.ttcjpayactivity.front.cashier.card.no.update.action"));
		EventBus2.instance.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pwdChangeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(pwdChangeReceiver);
		}
		if (liveDetectionReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(liveDetectionReceiver);
		}
		if (hideFragmentReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(hideFragmentReceiver);
		}
		if (createInterfaceDoneReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(createInterfaceDoneReceiver);
		}
		if (cardNoUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(cardNoUpdateReceiver);
		}
		// Cancels the outstanding order request and dismisses each dialog still held, so none is
		// left showing after the activity is gone.
		if (orderInfo != null) {
			orderInfo.cancel();
		}
		if (firstSubscription != null) {
			firstSubscription.dismiss();
		}
		if (payDialog != null) {
			payDialog.dismiss();
		}
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		EventBus2.instance.unregister(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The show-type extra takes precedence: if present, only type 3 resets state, any other
		// value (default -1) does nothing, and the counter bundle is ignored.
		if (intent != null && intent.hasExtra("TTCJPayKeyFragmentShowType")) {
			int fragmentShowType = intent.getIntExtra("TTCJPayKeyFragmentShowType", -1);
			if (fragmentShowType == 3) {
				resetState2();
			}
			return;
		}
		// A missing "param_checkout_counter" extra or a null bundle leaves the intent unhandled.
		if (intent == null || !intent.hasExtra("param_checkout_counter")) {
			return;
		}
		Bundle extras = intent.getBundleExtra("param_checkout_counter");
		if (extras == null) {
			return;
		}
		handleServiceResult(extras);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Walks the static cash desk info down to the channel, so a null at any level skips the
		// check. isLoaded is set only for channel "MWEB" with result code 0 and selectedPayType
		// "wx" or "alipay".
		if (CashierManager.cashDeskInfo != null
				&& CashierManager.cashDeskInfo.payInfo != null
				&& CashierManager.cashDeskInfo.payInfo.payMethod != null
				&& CashierManager.cashDeskInfo.payInfo.payMethod.channelInfo != null
				&& "MWEB".equals(CashierManager.cashDeskInfo.payInfo.payMethod.channelInfo.channel)
				&& CashierManager.getInstance().getResult() != null
				&& (CashierManager.getInstance().getResult().getCode() == 0 && "wx".equals(selectedPayType)
						|| CashierManager.getInstance().getResult().getCode() == 0 && "alipay".equals(selectedPayType))) {
			isLoaded = true;
		}
		// Runs 300 ms later on the main looper and exits if the activity is finishing by then. The
		// branches are exclusive and tested in order, so a code-106 result reaches
		// handleAlipayWaiting only when isPaying is false.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				// Code 0 for either pay type queries the order status, unless the cashier reports
				// cancellation, in which case nothing else runs.
				if (CashierManager.getInstance().getResult() != null
						&& (CashierManager.getInstance().getResult().getCode() == 0 && "wx".equals(selectedPayType)
								|| CashierManager.getInstance().getResult().getCode() == 0 && "alipay".equals(selectedPayType))) {
					if (!CashierManager.getInstance().isCancelled()) {
						queryOrderStatus();
					}
				} else if (CashierManager.getInstance().getResult() != null
						&& (CashierManager.getInstance().getResult().getCode() == 104 && "wx".equals(selectedPayType)
								|| CashierManager.getInstance().getResult().getCode() == 104 && "alipay".equals(selectedPayType)
								|| CashierManager.getInstance().getResult().getCode() == 102 && "wx".equals(selectedPayType)
								|| CashierManager.getInstance().getResult().getCode() == 102 && "alipay".equals(selectedPayType))) {
					handlePayFailure();
				} else if (isPaying()) {
					ttcjpayResultpayResult();
				} else if (CashierManager.getInstance().getResult() != null
						&& CashierManager.getInstance().getResult().getCode() == 106) {
					handleAlipayWaiting();
				} else if (isLoading() && "alipay".equals(getPayType())) {
					queryAlipayResult();
				}
			}
		}, 300);
		// Applied at once, without waiting for the delayed check above.
		PayUiUtils.applyPageState(getPageState(), (Activity) this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the "wx" pay type with result code 0 or 104 dismisses firstSubscription here.
		if (CashierManager.getInstance().getResult() != null
				&& (CashierManager.getInstance().getResult().getCode() == 0 && "wx".equals(selectedPayType)
						|| CashierManager.getInstance().getResult().getCode() == 104 && "wx".equals(selectedPayType))) {
			if (firstSubscription != null) {
				firstSubscription.dismiss();
			}
		}
	}

	@Override
	public void setMobile(String phone) {
		// Stores the phone as given; a null argument replaces the empty default.
		this.mobile = phone;
	}


/**
 * Hides the current fragment only if it is one of the three verification fragments; any other
 * fragment, or none, is left untouched.
 */
class HideFragmentReceiver extends BroadcastReceiver {

private HideFragmentReceiver() {}

@Override
public void onReceive(Context context, Intent intent) {
	if ("com.android.ttcjpaysdk.ttcjpayactivity.hide.fragment.action".equals(intent.getAction())) {
		// The first matching type is hidden with both flags false, and return stops the later type
		// checks.
		if (getCurrentFragment() != null) {
			if (getCurrentFragment() instanceof PasswordVerifyFragment) {
				((PasswordVerifyFragment) getCurrentFragment()).setFragmentVisible(false, false);
				return;
			}
			if (getCurrentFragment() instanceof FrontVerifyFragment) {
				((FrontVerifyFragment) getCurrentFragment()).setFragmentVisible(false, false);
				return;
			}
			if (getCurrentFragment() instanceof SmsVerificationFragment) {
				((SmsVerificationFragment) getCurrentFragment()).setFragmentVisible(false, false);
			}
		}
	}
}

}

/**
 * Stores the detection token, or an empty string when the extra is absent, before refreshing, so
 * the refreshed fragment sees the new value.
 */
class LiveDetectionReceiver extends BroadcastReceiver {

private LiveDetectionReceiver() {}

@Override
public void onReceive(Context context, Intent intent) {
	if ("com.android.ttcjpaysdk.ttcjpayactivity.live.detection.succeed.action".equals(intent.getAction())) {
		String token = intent.hasExtra("tt_cj_pay_live_detection_succeed_token") ? intent.getStringExtra("tt_cj_pay_live_detection_succeed_token") : "";
		setAuthUrl(token);
		if (getCurrentFragment() != null) {
			// Each verification fragment type is refreshed with the arguments its own refresh
			// takes.
			if (getCurrentFragment() instanceof PasswordVerifyFragment) {
				((PasswordVerifyFragment) getCurrentFragment()).refresh(getUid(), getPayType());
			} else if (getCurrentFragment() instanceof FrontVerifyFragment) {
				((FrontVerifyFragment) getCurrentFragment()).refresh(getPayType());
			} else if (getCurrentFragment() instanceof SmsVerificationFragment) {
				((SmsVerificationFragment) getCurrentFragment()).refresh();
			}
		}
	}
}
}

/**
 * Refreshes the current fragment only when it is a FrontVerifyFragment; other fragments ignore
 * this action.
 */
class ExecuteDoneReceiver extends BroadcastReceiver {

private ExecuteDoneReceiver() {}

@Override
public void onReceive(Context context, Intent intent) {
	if ("com.android.ttcjpaysdk.ttcjpayactivity.notify.create.interface.execute.done.action".equals(intent.getAction())) {
		if (getCurrentFragment() != null && getCurrentFragment() instanceof FrontVerifyFragment) {
			((FrontVerifyFragment) getCurrentFragment()).refresh();
		}
	}
}

     }

class PwdChangeReceiver extends BroadcastReceiver {

private PwdChangeReceiver() {}

@Override
public void onReceive(Context context, Intent intent) {
	// Passes the password change to the target only when one is set, so a null target drops the
	// broadcast.
	if ("com.android.ttcjpaysdk.ttcjpayactivity.pwd.change.action".equals(intent.getAction()) && getPwdChangeTarget() != null) {
		getPwdChangeTarget().onPasswordChanged();
	}
}

}

 /**
  * Re-shows the current page when a card-number update is broadcast.
  */
 class CardNoUpdateReceiver extends BroadcastReceiver {

  private CardNoUpdateReceiver() {}

  @Override
  public void onReceive(Context context, Intent intent) {
	  if ("com.android.ttcjpaysdk.ttcjpayactivity.front.cashier.card.no.update.action".equals(intent.getAction())) {
		  // An absent extra gives false, the same as the getBooleanExtra default, so the page
		  // switch is not silent.
		  boolean isSwitchSilently = intent.hasExtra("tt_cj_pay_is_switch_silently") ? intent.getBooleanExtra("tt_cj_pay_is_switch_silently", false) : false;
	      showCurrentPage(isSwitchSilently);
	  }
  }
 }
}
