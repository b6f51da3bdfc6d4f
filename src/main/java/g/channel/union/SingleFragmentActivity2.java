/*
 * Runs a pay page built from fragments inside the shared single-fragment layout, with a swipe-back
 * gesture and an animated close. onCreate requests the configured orientation and binds the root
 * and loading views. It then styles the window and sets up SwipeBackHelper from the subclass's
 * isDarkStatusBar and getRootBackgroundColor. Next it registers one finish broadcast receiver and
 * adds createFirstFragment's fragment. The busy flag blocks back-press closing, and setBusy also
 * switches swipe-back off while busy. finish always ends in onFinish, whose animation follows
 * setExitAll, and closeWithAnimation fades the root background before finishing.
 */
package g.channel.union;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.ttcjpaysdk.view.TTCJPayLoadingView;

/**
 * Subclasses supply the first fragment, isDarkStatusBar and getRootBackgroundColor. The last two
 * are read once, in setupWindow during onCreate.
 */
public abstract class SingleFragmentActivity2 extends PayBaseActivity {

    protected RelativeLayout rootLayout;
    protected Context mContext;
    protected FragmentTransaction fragmentTransaction;
    /**
     * volatile, so a write from any thread is seen by isBusy on the main thread. Writing the field
     * directly changes back-press behavior, but unlike setBusy it leaves swipe-back as it was.
     */
    public volatile boolean busy = false;
    public PayDialog dialog;
    /**
     * Created in setupWindow; until then setStatusBarVisible does nothing.
     */
    private SwipeBackHelper swipeBackHelper;
    private TTCJPayLoadingView loadingView;
    private FinishReceiver finishReceiver = new FinishReceiver();
    private boolean finishAll = false;
    /**
     * When false, FinishReceiver ignores the finish broadcast but stays registered. The default is
     * true.
     */
    private boolean receiverEnabled = true;

    public void setReceiverEnabled(boolean enabled) {
        this.receiverEnabled = enabled;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        UiHelper.initActivity(this);
        mContext = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.tt_cj_pay_activity_single_fragment_layout);
        rootLayout = (RelativeLayout)findViewById(R.id.tt_cj_pay_single_fragment_activity_root_view);
        loadingView = (TTCJPayLoadingView)findViewById(R.id.tt_cj_pay_activity_loading_view);

        // setupWindow needs rootLayout bound, since it colors and styles it. It runs before the
        // receiver is registered and before the first fragment is added.
        setupWindow();

        // Registered on every create and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                finishReceiver,
                new IntentFilter("com.android.ttcjpaysdk.ttcjpaybase.finish.all.single.fragment..activity.action"));

        execute();
    }

    /**
     * Called once, from execute. Returning null adds nothing and leaves the loading view as laid
     * out.
     */
    abstract public BaseIntentFragment createFirstFragment();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // onFinish runs after super.finish, so back press, FinishReceiver and closeWithAnimation
        // all choose their animation through it.
        super.finish();
        onFinish();
    }

    private void setOrientation() {
        // getScreenOrientation selects the orientation: 0 is portrait, 1 is landscape, -1 is reverse
        // landscape, and any other value is BEHIND.
        if (CashierManager.getInstance().getScreenOrientation() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (CashierManager.getInstance().getScreenOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (CashierManager.getInstance().getScreenOrientation() == - 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (CashierManager.getInstance().getScreenOrientation() == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
    }

    @SuppressLint("ResourceType")
    public void addFragment(Fragment fragment, boolean isImmediiately) {
        if (null != fragment && null != this.mContext) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (isImmediiately) {
                PayUtils.setFragmentAddAnimation(fragmentTransaction);
            }
            fragmentTransaction.add(
                    R.id.tt_cj_pay_single_fragment_container,
                    fragment);
            // commitAllowingStateLoss commits after a state save without throwing, but the change
            // can be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @SuppressLint("ResourceType")
    public void hideFragment(Fragment fragment, boolean isImmediiately) {
        if (null != fragment && null != this.mContext) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (isImmediiately) {
                // Hiding uses the show animation set.
                PayUtils.setFragmentShowAnimation(fragmentTransaction);
            }
            fragmentTransaction.hide(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @SuppressLint("ResourceType")
    public void showFragment(Fragment fragment, boolean isImmediiately) {
        if (null != fragment && null != this.mContext) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (isImmediiately) {
                PayUtils.setFragmentShowAnimation(fragmentTransaction);
            }
            fragmentTransaction.show(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @SuppressLint("ResourceType")
    public void removeFragment(Fragment fragment, boolean isImmediiately) {
        if (null != fragment && null != this.mContext) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (isImmediiately) {
                // Removal uses the add animation set.
                PayUtils.setFragmentAddAnimation(fragmentTransaction);
            }
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void execute() {
        BaseIntentFragment curFragment = createFirstFragment();
        if (curFragment != null) {
            // The loading view stays visible when createFirstFragment returns null.
            hideLoading();
            addFragment(curFragment, false);
        }
    }

    /**
     * Styles the window, then creates the swipe-back helper with a fully transparent mask
     * ("#00000000" has zero alpha). Swipe starts enabled when isDarkStatusBar is true.
     * getRootBackgroundColor must return a string Color.parseColor accepts, or onCreate throws.
     * The root layout is styled last, after its color is set.
     */
    private void setupWindow() {
        ActivityStyler.styleWindow(this);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.setMaskColor("#00000000");
        setStatusBarVisible(isDarkStatusBar());
        setRootBackgroundColor(getRootBackgroundColor());
        ActivityStyler.styleRootLayout(this, rootLayout);
    }

    /**
     * Only switches swipe-back on the helper: true enables it and false disables it. It has no
     * effect before setupWindow.
     */
    public void setStatusBarVisible(boolean visible) {
        if (swipeBackHelper != null) {
            swipeBackHelper.setSwipeEnabled(visible);
        }
    }

    public void setRootBackgroundColor(String color) {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(Color.parseColor(color));
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    public void onBackPressed() {
        if (UiHelper.isClickValid()) {
            if (!isBusy()) {
                finish();
            }
        }
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Setting busy disables swipe-back and clearing it re-enables it. Clearing busy therefore
     * turns swipe on even when isDarkStatusBar had left it off at setup.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
        setStatusBarVisible(!busy);
    }

    /**
     * A null info shows nothing. leftButtonDesc, rightButtonDesc and buttonDesc fill the amount,
     * title and merchant slots. The three listeners come from leftButtonAction, rightButtonAction
     * and action, each built by UiHelper with the cashier app id and merchant id.
     */
    public void showDialog(final TraceInfo info) {

        if (info == null) {
            return;
        }

        String orderAmount = info.leftButtonDesc;
        String orderTitle = info.rightButtonDesc;
        String merchantName = info.buttonDesc;
        String style = info.buttonType;

        boolean addOrder = true;
        boolean addMerchant = true;

        // style "2" hides the merchant line, every other style hides the order lines
        char c = 65535;
        // 65535 means no match, and 50 and 51 are the hash codes of "2" and "3", each confirmed
        // with equals. Example: buttonType "1" matches neither, so c stays 65535, the default
        // branch runs, and amount and title become empty.
        switch (style.hashCode()) {
            case 50:
                if (style.equals("2")) {
                    c = 0;
                    break;
                }
                break;
            case 51:
                if (style.equals("3")) {
                    c = 1;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                addMerchant = false;
                break;
            default:
                addOrder = false;
                break;
        }

        if (!addOrder) {
            orderTitle = "";
            orderAmount = "";
        }

        if (!addMerchant) {
            merchantName = "";
        }

        // Dismisses whatever dialog the field holds when a UiHelper listener calls it.
        UiHelper.UiHelperCallback callback = new UiHelper.UiHelperCallback() {

            @Override
            public void dismissDialog() {

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        // Stored in the field before show, so the callback, the dismiss listeners and onDestroy
        // can reach it. The buttons use tt_cj_pay_color_new_blue.
        dialog = PayUtils.showCommonDialog(
                this,
                info.pageDesc,
                "",
                orderAmount,
                orderTitle,
                merchantName,
                UiHelper.createClickListener(info.leftButtonAction, dialog, this, info.findPwdUrl, CashierManager.getInstance().getAppId(), CashierManager.getInstance().getMerchantId(), callback),
                UiHelper.createClickListener(info.rightButtonAction, dialog, this, info.findPwdUrl, CashierManager.getInstance().getAppId(), CashierManager.getInstance().getMerchantId(), callback),
                UiHelper.createClickListener(info.action, dialog, this, info.findPwdUrl, CashierManager.getInstance().getAppId(), CashierManager.getInstance().getMerchantId(), callback),
                0,
                0,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                false,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                false,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue),
                false,
                R.style.TT_CJ_Pay_Dialog_With_Layer);
        dialog.show();
    }

    /**
     * Read once in setupWindow; true enables swipe-back at start.
     */
    abstract public boolean isDarkStatusBar();

    /**
     * Read once in setupWindow and passed to Color.parseColor.
     */
    abstract public String getRootBackgroundColor();

    /**
     * Same fields as showDialog(TraceInfo), but the caller supplies the first two listeners. The
     * third button only dismisses, and the buttons use color_blue instead of new_blue.
     */
    public void showDialog(
            final TraceInfo info,
            View.OnClickListener colseListener,
            View.OnClickListener bottomeClickLintener) {

        if (info == null) {
            return;
        }

        String orderAmount = info.leftButtonDesc;
        String orderTitle = info.rightButtonDesc;
        String merchantName = info.buttonDesc;
        String style = info.buttonType;

        boolean addOrder = true;
        boolean addMerchant = true;

        // style "2" hides the merchant line, every other style hides the order lines
        char c = 65535;
        switch (style.hashCode()) {
            case 50:
                if (style.equals("2")) {
                    c = 0;
                    break;
                }
                break;
            case 51:
                if (style.equals("3")) {
                    c = 1;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                addMerchant = false;
                break;
            default:
                addOrder = false;
                break;
        }

        if (!addOrder) {
            orderTitle = "";
            orderAmount = "";
        }

        if (!addMerchant) {
            merchantName = "";
        }

        dialog = PayUtils.showCommonDialog(
                this,
                info.pageDesc,
                "",
                orderAmount,
                orderTitle,
                merchantName,
                colseListener,
                bottomeClickLintener,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field at click time, so it normally closes the dialog this
                        // call built.
                        dialog.dismiss();
                    }
                },
                0,
                0,
                getResources().getColor(R.color.tt_cj_pay_color_blue),
                false,
                getResources().getColor(R.color.tt_cj_pay_color_blue),
                false,
                getResources().getColor(R.color.tt_cj_pay_color_blue),
                false,
                R.style.TT_CJ_Pay_Dialog_With_Layer);
        dialog.show();
    }

    /**
     * Fades the root background from 0x4D000000 (black with alpha 0x4D) to 0x01000000 over 300 ms,
     * then finishes after the same 300 ms. With a null fragment, the visibility call and the fade
     * are skipped, but the page still finishes.
     */
    public void closeWithAnimation(BaseIntentFragment fragment) {
        if (fragment != null) {
            fragment.onVisibilityChanged(true, false);

            animateBackground(
                    rootLayout,
                    0x4D000000,
                    0x01000000);
        }

        // Posting to the main looper runs finish on the UI thread. The isFinishing check skips it
        // if something else, such as the finish broadcast, closed the page during the delay.
        new Handler(Looper.getMainLooper())
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (SingleFragmentActivity2.this != null
                                        && !SingleFragmentActivity2.this.isFinishing()) {
                                    SingleFragmentActivity2.this.finish();
                                }
                            }
                        },
                        300L);
    }

    class FinishReceiver extends BroadcastReceiver {
        private FinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isFinishing()) {
                return;
            }

            // Checked after isFinishing: a disabled receiver drops the broadcast even while the
            // page is live.
            if (!receiverEnabled) {
                return;
            }

            if ("com.android.ttcjpaysdk.ttcjpaybase.finish.all.single.fragment..activity.action"
                    .equals(intent.getAction())) {

                finish();
                // Removes the exit animation; this call runs after onFinish.
                overridePendingTransition(0, 0);
            }
        }
    }

    public void setExitAll(boolean isFinishAll) {
        this.finishAll = isFinishAll;
    }

    /**
     * Runs after super.finish. setExitAll(true) selects the fade animation; otherwise the add
     * animation is used.
     */
    public void onFinish() {
        if (finishAll) {
            PayUtils.setActivityFadeAnimation(this);
        } else {
            PayUtils.setActivityAddAnimation(this);
        }
    }

    /**
     * Animates the view's backgroundColor property between two ARGB ints. A null target does
     * nothing.
     */
    public void animateBackground(View target, int startColor, int endColor) {
        if (target == null) {
            return;
        }
        ValueAnimator bgAnim = ObjectAnimator.ofInt(
                target,
                "backgroundColor",
                startColor,
                endColor);
        bgAnim.setDuration(300L);
        // ArgbEvaluator blends each color channel separately. Without it, the packed int value
        // would be interpolated and pass through unrelated colors.
        bgAnim.setEvaluator(new ArgbEvaluator());
        bgAnim.start();
    }

    @Override
    public boolean shouldForcePortrait() {
        return false;
    }
}
