/*
 * Hosts one page fragment in a shared layout container, along with a loading view and an optional
 * payment confirmation dialog. onCreate sets the orientation and inflates the layout. It then lets
 * the subclass build its content, registers for the local finish-all broadcast when
 * shouldRegisterReceiver allows, and adds the fragment returned by getPageInfo. Back presses and
 * the finish-all broadcast both end in finish, which then applies an exit animation chosen by the
 * result-mode flag. The confirmation dialog lives in a public field, so onDestroy and
 * DismissCallback can dismiss it.
 */
package g.channel.union;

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
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.ttcjpaysdk.view.TTCJPayLoadingView;

public abstract class BaseSingleFragmentActivity extends PayBaseActivity {

    /**
     * The same receiver object must be passed to both the register call in onCreate and the
     * unregister call in onDestroy.
     */
    private SingleFragmentFinishReceiver finishReceiver = new SingleFragmentFinishReceiver();
    /**
     * Chooses the exitPage animation: fade when true, the add animation when false. It starts as
     * false.
     */
    private boolean isResultMode = false;
    /**
     * Holds the transaction most recently begun by addFragment; each call replaces it.
     */
    protected FragmentTransaction fragmentTransaction;
    /**
     * Set to this in onCreate; addFragment does nothing while it is still null.
     */
    protected Context context;
    protected RelativeLayout rootView;
    private TTCJPayLoadingView loadingView;
    /**
     * Last fragment passed to a successful addFragment call.
     */
    private Fragment currentFragment = null;

    /**
     * 是否需要注册广播
     */
    public boolean shouldRegisterReceiver() {
        // The default of true registers the finish-all receiver in onCreate; a subclass returns
        // false to keep its page open when that broadcast is sent.
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is requested from the shared cashier setting before the layout is
        // inflated.
        initOrientation();
        UiHelper.initActivity(this);
        context = this;
        // Keeps the soft keyboard hidden when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.tt_cj_pay_activity_single_fragment_layout);
        // Both views come from the inflated layout, so they can only be looked up after
        // setContentView.
        rootView = findViewById(R.id.tt_cj_pay_single_fragment_activity_root_view);
        loadingView = findViewById(R.id.tt_cj_pay_activity_loading_view);
        initContent();
        //注册关闭全部独立Fragment页面广播
        if (shouldRegisterReceiver()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                    new IntentFilter(PayConstants.ACTION_FINISH_ALL_SINGLE_FRAGMENT_ACTIVITY));
        }
        // Runs last, so the fragment goes into the container only after the subclass has set up
        // its content.
        initFragment();
    }

    private void initFragment() {
        // A null page adds nothing and leaves the loading view as it is.
        BaseIntentFragment pageInfo = getPageInfo();
        if (pageInfo != null) {
            hideLoading();
            // The first page is added without animation.
            addFragment(pageInfo, false);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
        // A dialog still showing is dismissed so it is not left attached to the window of a
        // destroyed activity.
        if(this.confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * 获取要显示的Fragment
     */
    public abstract BaseIntentFragment getPageInfo();

    /**
     * 添加fragment
     */
    @SuppressLint("ResourceType")
    public void addFragment(Fragment fragment, boolean enableAnimation) {
        // A null fragment is ignored, and so is any call made before onCreate has set context.
        if (fragment != null) {
            if (context == null) {
                return;
            }
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (enableAnimation) {
                PayUtils.setFragmentAddAnimation(fragmentTransaction);
            }
            fragmentTransaction.add(R.id.tt_cj_pay_single_fragment_container, fragment);
            // commitAllowingStateLoss lets the add go through even after the activity's state was
            // saved; if the activity is later recreated, the change is lost.
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }


    @Override
    public void finish() {
        // exitPage runs after super.finish so that its transition override applies to this finish.
        super.finish();
        exitPage();
    }

    public void exitPage() {
        if (isResultMode) {
            PayUtils.setActivityFadeAnimation(this);
        } else {
            PayUtils.setActivityAddAnimation(this);
        }
    }

    public void setRootBackground(String color) {
        if (rootView != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as "#12". Callers must pass a form like "#ffffff".
            rootView.setBackgroundColor(Color.parseColor(color));
        }
    }

    @Override
    public void onBackPressed() {
        // A press that UiHelper.isClickValid rejects does nothing.
        if (!UiHelper.isClickValid()) {
            return;
        }
        // This asks getPageInfo again instead of using currentFragment; a null result leaves the
        // activity open.
        Fragment fragment = getPageInfo();
        if (fragment != null) {
            if (!shouldInterceptBack(fragment)) {
                finish();
            }
        }
    }

    /**
     * Returns false, so every back press that passes the checks above finishes the activity.
     */
    private boolean shouldInterceptBack(Fragment fragment) {
        return false;
    }

    /**
     * Maps the cashier setting to an orientation: 0 is portrait, 1 landscape and -1 reverse
     * landscape, while 3 and any other value follow the activity underneath.
     */
    private void initOrientation() {
        // 设置横竖屏，0表示竖屏，1表示横屏
        if (CashierManager.getInstance().getScreenOrientation() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (CashierManager.getInstance().getScreenOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (CashierManager.getInstance().getScreenOrientation() == -1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (CashierManager.getInstance().getScreenOrientation() == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
    }

    /**
     * Called in onCreate after rootView and loadingView are found, and before the receiver is
     * registered and the fragment is added.
     */
    public abstract void initContent();

    public PayDialog confirmDialog;

    /**
     * A null payInfo shows nothing. Only payType "2" shows a title: with tradeName "T", the dialog
     * shows title "T", the amount and an empty subtitle. Any other type empties the amount, leaves
     * the title empty and shows the merchant id as the subtitle.
     */
    public void showConfirmDialog(DialogParams payInfo, View.OnClickListener onClickListener, final View.OnClickListener cancelOnClickListener) {
        if(payInfo == null) {
            return;
        }
        String mAmount = payInfo.amount;
        String tradeName = payInfo.tradeName;
        String mSubTitle = payInfo.merchantId;
        String payType = payInfo.payType;
        String mTitle = "";
        // 类型"2"显示金额和交易名称，其余类型只显示商户信息
        switch (payType) {
            case "2" -> {
                mSubTitle = "";
                mTitle = tradeName;
            }
            default -> mAmount = "";
        }
        // The dialog is stored in the field before show, so the close listener and onDestroy can
        // reach it.
        confirmDialog = PayUtils.showCommonDialog(this, payInfo.orderNo, "", mAmount, mTitle, mSubTitle,
                onClickListener, cancelOnClickListener,
                new View.OnClickListener() { // 关闭 dialog
                    @Override
                    public void onClick(View v) {
                        // The field is read at click time, so this dismisses whichever dialog was
                        // stored last.
                        confirmDialog.dismiss();
                    }
                }, 0, 0,
                getResources().getColor(R.color.tt_cj_pay_color_blue), false,
                getResources().getColor(R.color.tt_cj_pay_color_blue), false,
                getResources().getColor(R.color.tt_cj_pay_color_blue), false, R.style.TT_CJ_Pay_Dialog_With_Layer);
        confirmDialog.show();
    }

    @Override
    public boolean shouldForcePortrait() {
        // Returns false; the orientation here comes from initOrientation.
        return false;
    }


    class SingleFragmentFinishReceiver extends BroadcastReceiver {

        private SingleFragmentFinishReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A page that is already finishing is skipped, so finish is not called on it twice.
            if(BaseSingleFragmentActivity.this.isFinishing()) {
                return;
            }
            if (PayConstants.ACTION_FINISH_ALL_SINGLE_FRAGMENT_ACTIVITY.equals(intent.getAction())) {
                // finish applies the exitPage animation, and the next call replaces it with none,
                // so pages closed by one broadcast vanish at once.
                BaseSingleFragmentActivity.this.finish();
                //禁掉finish的动画
                BaseSingleFragmentActivity.this.overridePendingTransition(0, 0);
            }
        }
    }
}
