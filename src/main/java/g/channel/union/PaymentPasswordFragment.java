/*
 * Collects a six-digit payment password from a custom keyboard and submits it as a signed
 * trade-confirm request, then routes the server's answer to the right next step. Key presses fill
 * pwdView and mirror its text into password and lastInput; when the field reports completion,
 * onPasswordComplete either opens the agreement page (agreement box unchecked) or calls
 * confirmPassword after a short delay. confirmPassword posts the request and shows the loading
 * header, and handleResponse branches on the response code to launch channel payment, hand control
 * to the host activity, or reset the input with an error. The host activity is cast to PaymentView
 * throughout, and CashierManager.cashDeskInfo supplies styling and security URLs. failCount and
 * inputCount feed analytics, and the event-bus registration made in bindViews is undone in
 * onDestroyView.
 */
package g.channel.union;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.android.ttcjpaysdk.view.TTCJPayAutoAlignmentTextView;
import com.android.ttcjpaysdk.view.TTCJPayKeyboardView;
import com.android.ttcjpaysdk.view.TTCJPayPwdEditText;
import com.android.ttcjpaysdk.ttcjpayactivity.TTCJPayVerifiedRealNameActivity;
import com.android.ttcjpaysdk.web.H5Activity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep2
public class PaymentPasswordFragment
        extends BaseIntentFragment
        implements TTCJPayPwdEditText.OnPasswordCompleteListener, EventSubscriber
{
    private ImageView backView;
    private LinearLayout agreementLayout;
    private FrameLayout checkboxLayout;
    private ImageView checkBox;
    private TextView checkBoxBg;
    private TextView checkTip;
    private TextView checkBoxNotice;
    private TextView titleView;
    private TTCJPayAutoAlignmentTextView errorTipView;
    private TextView forgetPasswordView;
    private TTCJPayPwdEditText pwdView;
    private TTCJPayKeyboardView keyboardView;
    private FrameLayout loadingOuterLayout;
    private FrameLayout gifLoadingLayout;
    private LinearLayout loadingLayout;
    private RelativeLayout passwordRootView;
    private PayDialog dialog;
    /**
     * Created in bindViews only for the wx and alipay pay types, so it can be null; its pending
     * messages are dropped in onNetworkStateChanged and onDestroyView.
     */
    private WeakHandler2 handler;
    /**
     * Last parsed trade-confirm result. The dialog buttons read response.avatarUrl when clicked,
     * so this must still hold the result that opened the dialog.
     */
    private TradeConfirmResponse response;
    /**
     * The in-flight trade-confirm call, kept so onDestroyView can cancel it.
     */
    private RequestCall pendingRequest;
    /**
     * Set just before the request is posted; reportConfirm measures loading_time from it.
     */
    private long requestStartTime;
    /**
     * Volatile because setBusy is called both from the request callback path in handleResponse and
     * from UI-thread runnables.
     */
    private volatile boolean loading = false;
    /**
     * Current field content. refreshState resubmits it once the agreement is checked, but only
     * when it has exactly six characters.
     */
    private String password;
    private String lastInput;
    /**
     * Starts at 1, and every outcome increments it before reporting failCount - 1. For example,
     * the first reply moves it from 1 to 2 and reports imp_cnt 1 as the result, while
     * reportImpression(2) announces the next showing of the screen.
     */
    private int failCount = 1;
    /**
     * Counts password submissions, both from onPasswordComplete and from the auto-resubmit in
     * refreshState.
     */
    private int inputCount = 0;
    /**
     * -1 means no confirm is being timed; confirmPassword sets it after posting and
     * recordConfirmTime resets it.
     */
    private long confirmStartTime = -1;
    /**
     * showClose comes from shouldShowCloseIcon, and needClose holds the activity's one-shot close
     * flag. Either one switches the back icon to a close icon.
     */
    private boolean viewCreated, showClose = false, needClose = false;

    /**
     * Handler that holds the fragment only weakly, so a queued message does not keep a destroyed
     * fragment alive.
     */
    class WeakHandler2
            extends Handler
    {
        WeakReference<BaseIntentFragment> fragmentRef;

        public WeakHandler2(BaseIntentFragment baseIntentFragment)
        {
            this.fragmentRef = new WeakReference<>(baseIntentFragment);
        }

        /**
         * Ignores message.what: any delivered message calls setLoading(true, true), provided the
         * fragment is still reachable and is a PaymentPasswordFragment.
         */
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            BaseIntentFragment baseIntentFragment = this.fragmentRef.get();
            if (baseIntentFragment != null && baseIntentFragment instanceof PaymentPasswordFragment)
            {
                ((PaymentPasswordFragment) baseIntentFragment).setLoading(true, true);
            }
        }
    }

    /**
     * Sends wallet_cashier_check_result with the common request params, but only when
     * CashierManager has an event observer. Callers pass "1" for success and "0" for failure, with
     * failCount - 1 as the count.
     */
    private void reportResult(String result, int impCount)
    {
        Map<String, String> eventArgsMap = PayUtils.getRequestParams(getActivity(), "");
        eventArgsMap.put("check_type", "密码验证");
        eventArgsMap.put("result", result);
        eventArgsMap.put("imp_cnt", String.valueOf(impCount));
        if (CashierManager.getInstance().getEventObserver() != null)
        {
            CashierManager.getInstance().getEventObserver().onEvent("wallet_cashier_check_result", eventArgsMap);
        }
    }

    /**
     * Fires each time the password panel is shown with focus (from onVisibilityChanged) and after
     * each failure, using the already-incremented failCount.
     */
    private void reportImpression(int impCount)
    {
        Map<String, String> eventArgsMap = PayUtils.getRequestParams(getActivity(), "");
        eventArgsMap.put("check_type", "密码验证");
        eventArgsMap.put("from", "密码验证");
        eventArgsMap.put("imp_cnt", String.valueOf(impCount));
        if (CashierManager.getInstance().getEventObserver() != null)
        {
            CashierManager.getInstance().getEventObserver().onEvent("wallet_cashier_check_imp", eventArgsMap);
        }
    }

    /**
     * Reported once per submitted password with the running inputCount.
     */
    private void reportInput(int impCount)
    {
        Map<String, String> eventArgsMap = PayUtils.getRequestParams(getActivity(), "");
        eventArgsMap.put("check_type", "密码验证");
        eventArgsMap.put("from", "密码验证");
        eventArgsMap.put("imp_cnt", String.valueOf(impCount));
        if (CashierManager.getInstance().getEventObserver() != null)
        {
            CashierManager.getInstance().getEventObserver().onEvent("wallet_cashier_check_page_input", eventArgsMap);
        }
    }

    /**
     * Tags every click event with the clicked control's label, such as key input, delete, or
     * forgot password.
     */
    private void reportIconClick(String icon_name)
    {
        Map<String, String> eventArgsMap = PayUtils.getRequestParams(getActivity(), "");
        eventArgsMap.put("check_type", "密码验证");
        eventArgsMap.put("icon_name", icon_name);
        eventArgsMap.put("from", "密码验证");
        if (CashierManager.getInstance().getEventObserver() != null)
        {
            CashierManager.getInstance().getEventObserver().onEvent("wallet_cashier_check_page_click", eventArgsMap);
        }
    }


    @Override
    protected int getLayoutId()
    {
        return R.layout.tt_cj_pay_fragment_payment_password_layout;
    }

    /**
     * Relies on bindViews having already set showClose. When showClose is true the panel slides
     * in; otherwise onVisibilityChanged only switches the window mode and makes the root visible.
     */
    @Override
    protected void initData()
    {
        refreshState();
        onVisibilityChanged(showClose, true);
    }

    /**
     * show=true animates the panel in, using requestFocus both as the focus flag and to pick the
     * panel height. show=false leaves it visible under window mode 2 when requestFocus is true,
     * and hides it otherwise. The impression is reported whenever requestFocus is true, even when
     * the fragment has no activity.
     */
    @Override
    public void onVisibilityChanged(boolean show, boolean requestFocus)
    {
        if (getActivity() != null)
        {
            if (show)
            {
                // Posting to the root view defers showPanel until the view has been laid out, so
                // the measured height is valid.
                this.passwordRootView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UiUtils.showPanel(passwordRootView, requestFocus, getActivity(),
                                PayUtils.getPanelHeight(requestFocus, getActivity()));
                    }
                });
            }
            else
            {
                if (requestFocus)
                {
                    UiUtils.applyWindowMode(2, getActivity());
                    this.passwordRootView.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.passwordRootView.setVisibility(View.GONE);
                }
            }
        }

        if (requestFocus)
        {
            reportImpression(failCount);
        }
    }

    @Override
    protected void bindViews(View view)
    {
        // The root starts GONE and only becomes visible through onVisibilityChanged.
        viewCreated = true;
        passwordRootView = (RelativeLayout) view.findViewById(R.id.tt_cj_pay_password_root_view);
        passwordRootView.setVisibility(View.GONE);
        backView = (ImageView) view.findViewById(R.id.tt_cj_pay_back_view);

        int showStyle = 1;
        showClose = shouldShowCloseIcon();
        if (showClose || needClose)
        {
            backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_close);
        }
        else
        {
            backView.setImageResource(R.drawable.tt_cj_pay_icon_titlebar_left_arrow);
        }
        titleView = (TextView) view.findViewById(R.id.tt_cj_pay_middle_title);
        titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_input_pwd));
        forgetPasswordView = (TextView) view.findViewById(R.id.tt_cj_pay_forget_password_view);
        errorTipView = (TTCJPayAutoAlignmentTextView) view.findViewById(R.id.tt_cj_pay_password_input_error_tip);
        // Caps the error tip at the screen width minus 30 dp, at most two lines, ending in an
        // ellipsis.
        int customErrorMaxWidth = UiUtils.getScreenWidth(getActivity()) - UiUtils.
                dpToPx(getActivity(), 30);
        errorTipView.setMaxWidth(customErrorMaxWidth);
        errorTipView.setEllipsize(TextUtils.TruncateAt.END);
        errorTipView.setMaxLines(2);
        errorTipView.setVisibility(View.GONE);
        // Dereferences cashierInfo without a null check, so a non-null cashDeskInfo must carry
        // cashierInfo.
        if (CashierManager.cashDeskInfo != null)
        {
            showStyle = CashierManager.cashDeskInfo.cashierInfo.showStyle;
        }

        // showStyle 4 recolors the error tip and bolds the title. showStyle is then re-read,
        // falling back to 1 when there is no cashDeskInfo, to choose the default error color.
        if (showStyle == 4)
        {
            errorTipView.setTextColor(Color.parseColor("#fe2c55"));
            titleView.getPaint().setFakeBoldText(true);
        }
        String errorColorDefault = "#f85959";
        if (CashierManager.cashDeskInfo != null)
        {
            showStyle = CashierManager.cashDeskInfo.cashierInfo.showStyle;
        }
        else
        {
            showStyle = 1;
        }

        if (showStyle == 3)
        {
            errorColorDefault = "#fe2c55";
        }
        boolean hasCashDeskInfo = (CashierManager.cashDeskInfo != null);
        String editErrorColor = "#f85959";

        // The theme's pwdErrorColor wins when it is non-empty. Otherwise the default is used:
        // showStyle 3 with an empty theme color gives "#fe2c55", and any other style gives
        // "#f85959".
        if (hasCashDeskInfo && !TextUtils.isEmpty(CashierManager.cashDeskInfo.cashierInfo.theme.pwdErrorColor))
        {
            editErrorColor = CashierManager.cashDeskInfo.cashierInfo.theme.pwdErrorColor;
        }
        else
        {
            editErrorColor = errorColorDefault;
        }
        // errorColor is a static field of TTCJPayPwdEditText, so the value set here applies to
        // every instance, not just pwdView.
        TTCJPayPwdEditText.errorColor = editErrorColor;
        pwdView = (TTCJPayPwdEditText) view.findViewById(R.id.tt_cj_pay_pwd_view);
        keyboardView = (TTCJPayKeyboardView) view.findViewById(R.id.tt_cj_pay_keyboard_view);
        loadingOuterLayout = (FrameLayout) view.findViewById(R.id.tt_cj_pay_loading_outer_layout);
        loadingLayout = (LinearLayout) view.findViewById(R.id.tt_cj_pay_loading_layout);
        gifLoadingLayout = (FrameLayout) view.findViewById(R.id.tt_cj_pay_gif_loading_layout);
        loadingOuterLayout.setVisibility(View.GONE);
        view.findViewById(R.id.tt_cj_pay_loading_tip).setVisibility(View.GONE);
        // A positive gif resource replaces the plain loading layout with a 58 dp ImageView added
        // to gifLoadingLayout; otherwise the plain layout is shown instead.
        if (CashierManager.getInstance().getLoadingGifRes() > 0)
        {
            loadingLayout.setVisibility(View.GONE);
            ImageView iconGif = new ImageView(getActivity());
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(UiUtils.dpToPx(getActivity(), 58),
                    UiUtils.dpToPx(getActivity(), 58));
            iconGif.setImageResource(CashierManager.getInstance().getLoadingGifRes());
            iconGif.setLayoutParams(params2);
            gifLoadingLayout.addView(iconGif);
            gifLoadingLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            gifLoadingLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if ("wx".equals(((PaymentView) getActivity()).getPayType()) || "alipay".equals(
                ((PaymentView) getActivity()).getPayType()))
        {
            handler = new WeakHandler2(this);
        }
        // The agreement row is bound only when the balance is sufficient, showStyle is 0 and the
        // selected method has agreements. In every other case checkBox, checkTip and
        // checkBoxNotice stay null, and the forgot-password link is centered instead.
        if (CashierManager.getInstance().isBalanceSufficient())
        {
            if (getActivity() != null && CashierManager.cashDeskInfo != null
                    && CashierManager.cashDeskInfo.cashierInfo != null
                    && CashierManager.cashDeskInfo.cashierInfo.showStyle == 0)
            {
                PaymentMethodInfo fund = ((PaymentView) getActivity()).getSelectedMethod();
                if (fund != null && fund.agreements != null && fund.agreements.size() > 0)
                {
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) forgetPasswordView.getLayoutParams();
                    lp2.setMargins(0, 0, UiUtils.dpToPx(getActivity(), 20), 0);
                    agreementLayout = (LinearLayout) view.findViewById(R.id.tt_cj_pay_agreement);
                    agreementLayout.setVisibility(View.VISIBLE);
                    checkboxLayout = (FrameLayout) view.findViewById(R.id.tt_cj_pay_pay_checkbox_layout);
                    checkBox = (ImageView) view.findViewById(R.id.tt_cj_pay_checkbox);
                    checkBoxBg = (TextView) view.findViewById(R.id.tt_cj_pay_checkbox_bg);
                    checkTip = (TextView) view.findViewById(R.id.tt_cj_pay_checkbox_tip);
                    // The checkbox tag holds its state as an int: 0 is unchecked and 1 is checked.
                    // Several listeners cast and compare it.
                    checkBox.setTag(0);
                    checkBoxNotice = (TextView) view.findViewById(R.id.tt_cj_pay_checkbox_notice);
                    checkBoxNotice.setSingleLine();
                    checkBoxNotice.setEllipsize(TextUtils.TruncateAt.END);
                    checkBoxNotice.setMaxWidth(UiUtils.getScreenWidth(getActivity())
                            - UiUtils.dpToPx(getActivity(), 167));
                    // The notice text is set only when there is exactly one agreement and it has a
                    // non-empty title; otherwise the notice keeps its layout text.
                    if (fund.agreements.size() > 1 || TextUtils.isEmpty(fund.agreements.get(0).title))
                    {

                    }
                    else
                    {
                        checkBoxNotice.setText(fund.agreements.get(0).title);
                    }
                }
                else
                {
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) forgetPasswordView.getLayoutParams();
                    // The right margin (screenWidth - textWidth) / 2 centers the link. For
                    // example, a 1080 px screen and 200 px of text give a margin of 440 px.
                    lp2.setMargins(0, 0, (int) (UiUtils.getScreenWidth(getActivity()) - forgetPasswordView.getPaint().measureText(
                            getActivity().getResources().getString(R.string.tt_cj_pay_forget_password))) / 2, 0);
                }
            }
            else
            {
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) forgetPasswordView.getLayoutParams();
                lp2.setMargins(0, 0, (int) (UiUtils.getScreenWidth(getActivity()) - forgetPasswordView.getPaint().measureText(
                        getActivity().getResources().getString(R.string.tt_cj_pay_forget_password))) / 2, 0);
            }
        }
        else
        {
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) forgetPasswordView.getLayoutParams();
            lp2.setMargins(0, 0, (int) (UiUtils.getScreenWidth(getActivity()) - forgetPasswordView.getPaint().measureText(
                    getActivity().getResources().getString(R.string.tt_cj_pay_forget_password))) / 2, 0);
        }
        // Registers for DrawerShowEvent delivery through onEvent2; onDestroyView unregisters.
        EventBus2.INSTANCE.register(this);
    }

    /**
     * The return value depends on two things, whether the balance is sufficient and showStyle. It
     * reads the activity's shouldShowClose flag into needClose and then clears that flag, so only
     * the first call after the activity sets it sees true.
     */
    private boolean shouldShowCloseIcon()
    {
        boolean isBalanceSufficient = CashierManager.getInstance().isBalanceSufficient();
        int showStyle = 1;
        if (getActivity() != null)
        {
            // A sufficient balance counts only when the activity has not asked for a close icon.
            // That case returns true straight away.
            if (isBalanceSufficient && !((PaymentView) getActivity()).shouldShowClose())
            {
                isBalanceSufficient = true;
            }
            else
            {
                isBalanceSufficient = false;
            }
            needClose = ((PaymentView) getActivity()).shouldShowClose();
            ((PaymentView) getActivity()).setShouldShowClose(false);
        }
        // Otherwise the result is true only when cashDeskInfo exists and showStyle is 1. For
        // example, showStyle 3 gives false, and a missing cashDeskInfo also gives false.
        if (!isBalanceSufficient)
        {
            if (CashierManager.cashDeskInfo != null)
            {
                showStyle = CashierManager.cashDeskInfo.cashierInfo.showStyle;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
        if (showStyle != 1)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    protected void setListeners(View view)
    {
        forgetPasswordView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() == null)
                {
                    return;
                }
                // Acts only when a forgot-password URL is configured. The link is disabled so
                // repeated taps do nothing, and onResume re-enables it when the user returns.
                if (CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.findPwdUrl))
                {
                    ((PaymentView) getActivity()).openForgotPassword();
                    setForgetPasswordEnabled(false);
                    reportIconClick("忘记密码");
                }
            }
        });
        pwdView.setOnPasswordCompleteListener(this);
        keyboardView.setOnKeyListener(new TTCJPayKeyboardView.KeyListener()
        {
            @Override
            public void onKeyInput(String key)
            {
                // Appends the key, then copies the whole field into both password and lastInput so
                // they always match what is displayed.
                pwdView.append(key);
                password = pwdView.getText().toString();
                lastInput = password;

                reportIconClick("输入密码");
            }

            @Override
            public void onDeleteKey()
            {
                // Removes the last character when there is one. The delete click is reported even
                // when the field is already empty.
                String text = pwdView.getText().toString();
                if (text.length() > 0)
                {
                    pwdView.setText(text.substring(0, text.length() - 1));
                    password = text.substring(0, text.length() - 1);
                    lastInput = password;
                }
                reportIconClick("取消密码");

            }
        });
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() != null)
                {
                    getActivity().onBackPressed();
                }
            }
        });
        if (checkboxLayout != null)
        {
            checkboxLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggles between tag 0 (unchecked, pressed background hidden) and tag 1
                    // (checked, background shown, pressed icon).
                    if ((int) checkBox.getTag() == 1)
                    {
                        checkBox.setTag(0);
                        checkBoxBg.setVisibility(View.GONE);
                        checkBox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_normal);
                    }
                    else
                    {
                        checkBox.setTag(1);
                        checkBoxBg.setVisibility(View.VISIBLE);
                        checkBox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_pressed);
                    }
                }
            });
        }
        if (checkTip != null)
        {
            checkTip.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (checkboxLayout != null)
                    {
                        checkboxLayout.performClick();
                    }
                }
            });
        }
        if (checkBoxNotice != null)
        {
            checkBoxNotice.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Asks the activity for status 7 when the selected method has exactly one
                    // agreement, and status 6 otherwise.
                    if (getActivity() != null && getActivity() instanceof PaymentView)
                    {
                        PaymentMethodInfo fund = ((PaymentView) getActivity()).getSelectedMethod();
                        if (fund != null && fund.agreements != null && fund.agreements.size() == 1)
                        {
                            ((PaymentView) getActivity()).setStatus(-1, 7, true);
                        }
                        else
                        {
                            ((PaymentView) getActivity()).setStatus(-1, 6, true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPasswordComplete(final String password)
    {

        // With an unchecked agreement box, the password is not submitted; the agreement page opens
        // instead. refreshState submits the stored password later if the activity marks the
        // agreement as checked.
        if (this.checkBox != null && (int) this.checkBox.getTag() == 0)
        {
            if (this.checkBoxNotice != null)
            {
                this.checkBoxNotice.performClick();
            }
        }
        else
        {
            // Submits the completed password 30 ms later on the main looper, skipping it if the
            // activity has gone or is finishing. inputCount is counted immediately, not when the
            // request is sent.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getActivity() != null && !getActivity().isFinishing())
                    {
                        confirmPassword(password, ((PaymentView) getActivity()).
                                getPayType());
                    }
                }
            }, 30);
            inputCount += 1;
            reportInput(inputCount);
        }
    }

    /**
     * Runs on first data load and whenever the fragment is un-hidden. It consumes two one-shot
     * flags from the activity: an agreement reset clears the input and unchecks the box, and an
     * agreement check ticks the box and submits a stored six-character password.
     */
    private void refreshState()
    {
        if (this.titleView != null && getActivity() != null)
        {
            this.titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_input_pwd));
        }
        if (getActivity() == null)
        {
            return;
        }

        if (getActivity() instanceof PaymentView)
        {
            boolean isChecked = ((PaymentView) getActivity()).isAgreementChecked();
            if (((PaymentView) getActivity()).isAgreementReset())
            {
                ((PaymentView) getActivity()).setAgreementReset(false);
                clearInput();
                // checkBox and checkBoxBg are dereferenced without a null check, so these branches
                // assume the agreement row was bound in bindViews.
                this.checkBox.setTag(0);
                this.checkBoxBg.setVisibility(View.GONE);
                this.checkBox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_normal);
            }
            if (!isChecked)
            {
                return;
            }
            ((PaymentView) getActivity()).setAgreementChecked(false);
            this.checkBox.setTag(1);
            this.checkBoxBg.setVisibility(View.VISIBLE);
            this.checkBox.setImageResource(R.drawable.tt_cj_pay_icon_agreement_check_box_pressed);

            if (!TextUtils.isEmpty(this.password) && this.password.length() == 6)
            {
                confirmPassword(this.password, ((PaymentView) getActivity()).getPayType());
                this.inputCount += 1;
                reportInput(this.inputCount);
            }
        }
    }

    /**
     * Returns silently, with no request and no UI change, when cashDeskInfo, the activity or the
     * built PayRequest is missing. Success and failure callbacks both go to handleResponse with
     * the same password and pay type, so the response body alone decides the outcome.
     */
    public void confirmPassword(String password, String curPayType)
    {
        if (CashierManager.cashDeskInfo == null)
        {
            return;
        }
        if (getActivity() == null)
        {
            return;
        }
        PayRequest request = PayUtils.createPayRequest(getActivity(), CashierManager.cashDeskInfo,
                ((PaymentView) getActivity()).getSelectedMethod());
        if (request == null)
        {
            return;
        }
        String signedPassword = PayUtils.signRequest(password);
        // An empty signature means nothing is sent: the input is cleared and a network-exception
        // toast is shown, as long as mContext is available.
        if (!TextUtils.isEmpty(signedPassword))
        {
            request.pwd = signedPassword;
            request.pwdType = "2";
            request.secureParams = new SecureRequestParams();
            request.secureParams.version = 1;
            request.secureParams.primaryType = 2;
            request.secureParams.secondaryType = 1;
            // Marks pwd as the protected field in secureParams, alongside the signed value and
            // pwdType "2".
            request.secureParams.fieldNames.add("pwd");
            final String urlPath = PayUtils.getGatewayUrl(true);
            RequestCallback callback = new RequestCallback()
            {
                @Override
                public void onSuccess(JSONObject res)
                {
                    handleResponse(res, password, curPayType);
                }

                @Override
                public void onFailure(JSONObject res)
                {
                    handleResponse(res, password, curPayType);
                }
            };
            requestStartTime = System.currentTimeMillis();
            this.pendingRequest = RequestSender.post(urlPath,
                    PayUtils.buildPublicParams("tp.cashdesk.trade_confirm", request.toJsonString(), null),
                    PayUtils.buildHeaderParams(urlPath, "tp.cashdesk.trade_confirm"), callback);
            // Two clocks start here. requestStartTime, set before the post, drives reportConfirm,
            // and confirmStartTime, set after it, drives recordConfirmTime.
            confirmStartTime = System.currentTimeMillis();
        }
        else
        {
            clearInput();
            if (this.mContext == null)
            {
                return;
            }
            UiUtils.showToast(this.mContext, this.mContext.getResources().
                    getString(R.string.tt_cj_pay_network_exception), 0);
            return;
        }

        // Only after a successful post does the screen switch to the loading state: busy flag set,
        // back button hidden, spinner shown. The title becomes CashierManager's paying title, or
        // the default payment string when that is empty.
        setBusy(true);
        if (this.backView != null)
        {
            this.backView.setVisibility(View.GONE);
        }
        if (this.loadingOuterLayout != null)
        {
            this.loadingOuterLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(CashierManager.getInstance().getPayingTitle()))
        {
            this.titleView.setText(CashierManager.getInstance().getPayingTitle());
        }
        else if (getActivity() != null)
        {
            this.titleView.setText(getActivity().getResources().
                    getString(R.string.tt_cj_pay_payment));
        }
        else
        {
            return;
        }
    }

    /**
     * Reports the span from confirmStartTime to now, then resets confirmStartTime to -1.
     */
    private void recordConfirmTime(String result)
    {
        long confirmEnd = System.currentTimeMillis();
        PayUtils.reportEvent(getActivity(), this.confirmStartTime, confirmEnd, result, "wallet_cashier_confirm_time");
        this.confirmStartTime = -1;
    }

    /**
     * showTitle undoes the loading header: spinner hidden, back button shown, input title
     * restored. The input is always cleared, even when errorTip is empty. A non-empty tip goes to
     * a toast when isToast is true, and to the inline tip view otherwise.
     */
    private void showError(boolean showTitle, String errorTip, boolean isToast)
    {
        if (showTitle)
        {
            if (loadingOuterLayout != null)
            {
                loadingOuterLayout.setVisibility(View.GONE);
            }
            if (backView != null)
            {
                backView.setVisibility(View.VISIBLE);
            }
            if (titleView != null && getActivity() != null)
            {
                titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_input_pwd));
            }
        }
        clearInput();
        if (TextUtils.isEmpty(errorTip))
        {
            return;
        }
        if (isToast)
        {
            if (getActivity() == null)
            {
                return;
            }
            UiUtils.showToast(getActivity(), errorTip, 0);
        }
        else
        {
            if (errorTipView != null)
            {
                errorTipView.setText(errorTip);
                errorTipView.setVisibility(View.VISIBLE);
            }
            else
            {
                return;
            }
        }

    }

    /**
     * Hides and empties the inline tip and the field, and resets password. lastInput is left
     * untouched.
     */
    public void clearInput()
    {
        if (errorTipView != null)
        {
            errorTipView.setText("");
            errorTipView.setVisibility(View.GONE);
        }
        this.password = "";
        if (pwdView != null)
        {
            pwdView.setText(this.password);
            pwdView.postInvalidate();
        }
    }

    /**
     * Sends through CashierManager.onEvent directly, unlike the check_* reports. code is null for
     * replies that carry no parsed response object.
     */
    private void reportConfirm(boolean isSuccess, String code)
    {
        Map<String, String> eventArgsMap = PayUtils.
                getRequestParams(getActivity(), "");
        eventArgsMap.put("is_success", String.valueOf(isSuccess));
        long duration = System.currentTimeMillis() - this.requestStartTime;
        eventArgsMap.put("loading_time", String.valueOf(duration));
        eventArgsMap.put("code", code);
        CashierManager.getInstance().onEvent("wallet_cashier_trade_confirm", eventArgsMap);
    }

    /**
     * Resubmits lastInput, which onKeyInput and onDeleteKey keep in step with the field and which survives
     * clearInput.
     */
    @Override
    public void onEvent2(Event evt)
    {
        if (evt instanceof DrawerShowEvent && getActivity() != null && !getActivity().isFinishing())
        {
            confirmPassword(this.lastInput, ((PaymentView) getActivity()).getPayType());
        }
    }

    /**
     * DrawerShowEvent is the only event type delivered to onEvent2.
     */
    @Override
    public Class<Event>[] getSubscribedEvents()
    {
        return new Class[]{DrawerShowEvent.class};
    }

    /**
     * UI work goes through runOnUiThread, so this method can be entered from any thread. The early
     * return on a detached fragment skips every report, including the final reportConfirm and
     * setBusy(false).
     */
    private void handleResponse(JSONObject reobj, final String password, final String payType)
    {
        if (getActivity() == null)
        {
            return;
        }

        // A reply with error_code counts as a failure and ends in a network-error toast on the UI
        // thread.
        if (reobj.has("error_code"))
        {
            failCount++;
            reportImpression(failCount);
            reportResult("0", failCount - 1);
            recordConfirmTime("0");
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showError(true, getActivity().getResources().
                                getString(R.string.tt_cj_pay_network_error), true);
                    }
                });
            }
        }
        else if (reobj.has("response"))
        {
            // A "response" key that is not a JSON object falls through to the data-empty branch
            // below.
            final JSONObject json = reobj.optJSONObject("response");
            if (json != null)
            {
                response = AggregatePayParser.parsePayResult(json);
                // The confirm is reported from the calling thread, before the UI-thread branch on
                // the code runs.
                reportConfirm(true, response.code);
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // CD0000 is a success. wx and alipay restore the header and launch channel
                        // payment. balance and quickpay hand status 3 to the activity, passing
                        // whether showStyle is 1, and leave the spinner up. Any other type just
                        // restores the header.
                        if ("CD0000".equals(response.code)) // success
                        {
                            failCount++;
                            reportResult("1", failCount - 1);
                            recordConfirmTime("1");
                            if ("wx".equals(payType) || "alipay".equals(payType))
                            {
                                if (loadingOuterLayout != null)
                                {
                                    loadingOuterLayout.setVisibility(View.GONE);
                                }
                                if (backView != null)
                                {
                                    backView.setVisibility(View.VISIBLE);
                                }
                                startChannelPay(response.bindInfo, payType);

                            }
                            else if ("balance".equals(payType) || "quickpay".equals(payType))
                            {
                                ((PaymentView) getActivity()).setStatusWithFlag(-1, 3,
                                        (CashierManager.cashDeskInfo != null
                                                && CashierManager.cashDeskInfo.cashierInfo.showStyle == 1), true);
                            }
                            else // other payment methods
                            {
                                if (loadingOuterLayout != null)
                                {
                                    loadingOuterLayout.setVisibility(View.GONE);
                                }
                                if (backView != null)
                                {
                                    backView.setVisibility(View.VISIBLE);
                                }
                            }
                            // Clears the field without touching the header, so the loading state
                            // chosen above stays as it is.
                            showError(false, "", false);
                            if (getActivity() != null && getActivity() instanceof PaymentView)
                            {
                                // Saves the pay type of this successful payment under the
                                // pre-selected-payment key.
                                WithdrawPrefs.putString2("tt_cj_pay_aggregate_payment_pre_selected_payment",
                                        ((PaymentView) getActivity()).getPayType());
                            }
                        }
                        else if (response.traceInfo != null && "1".equals(response.traceInfo.returnUrl))
                        {
                            setBusy(false);
                            failCount++;
                            reportImpression(failCount);
                            reportResult("0", failCount - 1);
                            recordConfirmTime("0");
                            showError(true, "", false);
                            if (getActivity() != null && getActivity() instanceof PaymentView)
                            {
                                handleTraceInfo(response.traceInfo);
                            }
                        }
                        else if ("MT1001".equals(response.code)) // password wrong
                        {
                            failCount++;
                            reportImpression(failCount);

                            reportResult("0", failCount - 1);
                            recordConfirmTime("0");

                            String errStr = "";
                            // A positive authStatus is formatted into the wrong-password tip.
                            // Otherwise the tip stays empty, so showError only clears the field.
                            if (response.authStatus > 0)
                            {
                                if ("en".equals(CashierManager.getInstance().getLanguage()))
                                {
                                    if (getActivity() != null)
                                    {
                                        errStr = getActivity().getResources().getString(R.string.tt_cj_pay_password_wrong_tips, response.authStatus);
                                    }
                                }
                                else
                                {
                                    if (getActivity() != null)
                                    {
                                        errStr = getActivity().getResources().
                                                getString(R.string.tt_cj_pay_password_wrong_tips, response.authStatus);
                                    }
                                }
                            }
                            showError(true, errStr, false);
                        }
                        else if ("MT1002".equals(response.code)) // password locked
                        {
                            failCount++;
                            reportImpression(failCount);

                            reportResult("0", failCount - 1);
                            recordConfirmTime("0");

                            String errStr = "";
                            // realName takes precedence over bindStatus in the lock message. The
                            // English branch pads with spaces and a " seconds " unit, for example
                            // "<locked> 30 seconds <retry>" for bindStatus 30; the other branch
                            // concatenates without spaces.
                            if (!TextUtils.isEmpty(response.realName))
                            {
                                if (TTCJPayUtils.getInstance() != null && "en".equals(CashierManager.getInstance().getLanguage()))
                                {
                                    if (getActivity() != null)
                                    {
                                        errStr = getActivity().getResources().getString(R.string.tt_cj_pay_password_locked_and_wait) + " " +
                                                response.realName + " " + getActivity().getResources().getString(R.string.tt_cj_pay_password_retry);
                                    }
                                }
                                else
                                {
                                    if (getActivity() != null)
                                    {
                                        errStr = getActivity().getResources().getString(R.string.tt_cj_pay_password_locked_and_wait)
                                                + response.realName + getActivity().getResources().getString(R.string.tt_cj_pay_password_retry);
                                    }
                                }
                            }
                            else if (response.bindStatus > 0)
                            {
                                if (TTCJPayUtils.getInstance() != null && "en".equals(CashierManager.getInstance().getLanguage()))
                                {
                                    if (getActivity() != null)
                                    {
                                        errStr = getActivity().getResources().getString(R.string.tt_cj_pay_password_locked_and_wait) + " " +
                                                response.bindStatus + " seconds " + getActivity().getResources().getString(R.string.tt_cj_pay_password_retry);
                                    }
                                }
                                else
                                {
                                    if (getActivity() != null)
                                    {
                                        errStr = getActivity().getResources().getString(R.string.tt_cj_pay_password_locked_and_wait)
                                                + response.bindStatus + "秒" + getActivity().getResources().getString(R.string.tt_cj_pay_password_retry);
                                    }
                                }
                            }

                            showError(true, errStr, false);
                        }
                        else if ("CD0002".equals(response.code))
                        {
                            String mobile = "";
                            // quickpay takes the value from the selected method's expireDate,
                            // balance takes response.mobile, and any other pay type passes an
                            // empty string.
                            if ("quickpay".equals(payType))
                            {

                                if (((PaymentView) getActivity()).getSelectedMethod() != null)
                                {
                                    PaymentMethodInfo card_info = ((PaymentView) getActivity()).getSelectedMethod();
                                    if (card_info != null && !TextUtils.isEmpty(card_info.expireDate))
                                    {
                                        mobile = card_info.expireDate;
                                    }
                                }

                            }
                            else if ("balance".equals(payType))
                            {
                                mobile = response.mobile;
                            }
                            ((PaymentView) getActivity()).setMobile(mobile);
                            ((PaymentView) getActivity()).setPassword(password);
                            ((PaymentView) getActivity()).setNickname(response.nickname);
                            ((PaymentView) getActivity()).setStatus(-1, 4, true);
                            // The activity moves to status 4 with the password, mobile and
                            // nickname, and the field is cleared 300 ms later; showErrorDelayed
                            // skips the clear if the activity is finishing by then.
                            showErrorDelayed(true, "", false, 300);
                            failCount++;
                            reportResult("0", failCount - 1);
                            recordConfirmTime("0");
                        }
                        else if ("CD0001".equals(response.code))
                        {
                            failCount++;
                            reportResult("0", failCount - 1);
                            recordConfirmTime("0");
                            showError(true, "", false);
                            // Finishes the flow by notifying the pay callback with result code
                            // 108, then applies the fade animation.
                            CashierManager.getInstance().setResultCode(108).notifyPayCallback();
                            PayUtils.setActivityFadeAnimation(getActivity());
                        }
                        else if ("CD2104".equals(response.code)) // external link jump
                        {
                            ((PaymentView) getActivity()).setPassword(password);
                            if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.securityInfo != null &&
                                    !TextUtils.isEmpty(CashierManager.cashDeskInfo.securityInfo.linkUrl))
                            {
                                Intent intent = H5Activity.createIntent(getActivity(),
                                        CashierManager.cashDeskInfo.securityInfo.linkUrl, "", true, "0", "#ffffff");
                                getActivity().startActivity(intent);
                                PayUtils.setActivityAddAnimation(
                                        getActivity());
                            }
                            showError(true, "", false);
                            failCount++;
                            reportResult("0", failCount - 1);
                            recordConfirmTime("0");
                        }
                        else if ("TS6001".equals(response.code))
                        {
                            goBackToCashier();
                        }
                        else if ("CH_SUB_3009".equals(response.code))
                        {
                            // The bind-phone, upload and real-name branches increment failCount
                            // but send no check_result or timing report.
                            showBindPhoneDialog();
                            showErrorDelayed(true, "", false, 300);
                            failCount++;
                        }
                        else if ("CH_SUB_0074".equals(response.code))
                        {
                            showUploadDialog();
                            showErrorDelayed(true, "", false, 300);
                            failCount++;
                        }
                        else if ("CH_SUB_0075".equals(response.code))
                        {
                            PaymentMethodInfo card_info = ((PaymentView) getActivity()).getSelectedMethod();
                            final String paymentType = card_info != null ? card_info.paymentType : null;
                            final String tradeNo = card_info != null ? card_info.tradeNo : null;
                            // Dereferences CashierManager.cashDeskInfo.securityInfo without a null
                            // check, so this branch assumes both are present.
                            Intent intent = TTCJPayVerifiedRealNameActivity.newIntent(
                                    getActivity(), CashierManager.cashDeskInfo.securityInfo.mName, password, payType,
                                    paymentType, tradeNo);
                            getActivity().startActivity(intent);
                            PayUtils.setActivityAddAnimation(
                                    getActivity());
                            showErrorDelayed(true, "", false, 300);
                            failCount++;
                        }
                        else
                        {
                            failCount++;
                            reportImpression(failCount);
                            reportResult("0", failCount - 1);
                            recordConfirmTime("0");
                            // Any other code shows the server's msg as a toast after the failure
                            // reports.
                            showError(true, response.msg, true);
                        }
                        // Every parsed-response branch ends here, so the busy flag is cleared only
                        // after the UI work for that code.
                        setBusy(false);
                    }
                });
            }
            else
            {
                failCount++;
                reportImpression(failCount);
                reportResult("0", failCount - 1);
                recordConfirmTime("0");
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showError(true, getActivity().getResources().getString(R.string.tt_cj_pay_data_empty), true);
                        }
                    });
                }
            }
        }
        else
        {
            failCount++;
            reportImpression(failCount);
            reportResult("0", failCount - 1);
            recordConfirmTime("0");
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showError(true, getActivity().getResources().getString(R.string.tt_cj_pay_data_empty), true);
                    }
                });
            }
        }
        // This runs for responses without a parsed "response" object. A parsed response reports
        // its own confirm and clears loading on the UI thread.
        if (reobj.optJSONObject("response") == null)
        {
            reportConfirm(false, null);
            setBusy(false);
        }
    }

    /**
     * With a sufficient balance, notifies the pay callback with code 113 and the activity's
     * callback params, then clears the screen 300 ms later unless the activity is finishing.
     * Otherwise it clears at once and sends the activity back with backToFirstPage(2).
     */
    private void goBackToCashier()
    {
        setBusy(false);
        failCount++;
        reportImpression(failCount);
        reportResult("0", failCount - 1);
        recordConfirmTime("0");
        if (CashierManager.getInstance().isBalanceSufficient())
        {
            if (getActivity() != null && passwordRootView != null)
            {
                CashierManager.getInstance().setResultCode(113).setCallbackInfo(
                        PayUtils.getCallbackParams(getActivity())).notifyPayCallback();
                passwordRootView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getActivity() != null && !getActivity().isFinishing())
                        {
                            showError(true, "", false);
                        }
                    }
                }, 300);
            }
        }
        else
        {
            showError(true, "", false);
            if (getActivity() != null && getActivity() instanceof PaymentView)
            {
                ((PaymentView) getActivity()).backToFirstPage(2);
            }
        }
    }

    /**
     * The created dialog replaces the dialog field, which is what the listeners and onDestroyView
     * dismiss. The confirm button opens response.avatarUrl with a service query parameter added,
     * in H5Activity.
     */
    private void showBindPhoneDialog()
    {
        String descTip = getResources().getString(R.string.tt_cj_pay_goto_bind_phone_number_msg);
        String button1 = getResources().getString(R.string.tt_cj_pay_common_dialog_cancel);
        String button2 = getResources().getString(R.string.tt_cj_pay_goto_bind_phone_number);
        android.view.View.OnClickListener listener1 = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

            }
        };
        android.view.View.OnClickListener listener2 = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uri.Builder appends the parameter after any existing query, so a URL that
                // already has a query gains "&service=121".
                Uri uri = Uri.parse(response.avatarUrl);
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("service", "121");
                Uri transUri = builder.build();
                Intent intent = H5Activity.createIntent(getActivity(),
                                transUri.toString(), "", true , "0", "#ffffff");
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        };
        dialog = PayUtils.showCommonDialog(getActivity(), descTip, "", button1, button2,
                null, listener1, listener2, null, 0, 0,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
                R.style.TT_CJ_Pay_Dialog_With_Layer);
        dialog.show();
    }

    /**
     * Same dialog shape as showBindPhoneDialog, with upload strings and a different service value
     * on the same avatarUrl.
     */
    private void showUploadDialog()
    {
        String descTip = getResources().getString(R.string.tt_cj_pay_goto_upload_msg);
        String button1 = getResources().getString(R.string.tt_cj_pay_common_dialog_cancel);
        String button2 = getResources().getString(R.string.tt_cj_pay_goto_upload);
        android.view.View.OnClickListener listener1 = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

            }
        };
        android.view.View.OnClickListener listener2 = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse(response.avatarUrl);
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("service", "120");
                Uri transUri = builder.build();
                Intent intent = H5Activity.createIntent(getActivity(),
                                transUri.toString(), "", true , "0", "#ffffff");
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        };
        dialog = PayUtils.showCommonDialog(getActivity(), descTip, "", button1, button2,
                null, listener1, listener2, null, 0, 0,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
                getResources().getColor(R.color.tt_cj_pay_color_new_blue), false,
                R.style.TT_CJ_Pay_Dialog_With_Layer);
        dialog.show();
    }

    /**
     * Returns silently without bindInfo, channel_data or an activity. channel_data must parse as
     * JSON with a "pay_param" object; a parse failure is only printed.
     */
    private void startChannelPay(ChannelInfo bindInfo, String payType)
    {
        if (bindInfo == null)
        {
            return;
        }
        if (TextUtils.isEmpty(bindInfo.channel_data))
        {
            return;
        }
        if (this.getActivity() == null)
        {
            return;
        }
        try
        {
            JSONObject channelData = new JSONObject(bindInfo.channel_data);
            JSONObject channelObj = channelData.optJSONObject("pay_param");
            if (channelObj == null)
            {
                return;
            }
            if ("wx".equals(payType))
            {
                // wx needs a non-empty appid and an installed client according to the IWXAPI
                // created from it. Otherwise the method stops, with an uninstalled-client toast in
                // the second case.
                String platormId = channelObj.optString("appid");
                if (TextUtils.isEmpty(platormId))
                {
                    return;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity().getApplicationContext(),
                        platormId, true);
                if (api == null || !api.isWXAppInstalled())
                {
                    UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.tt_cj_pay_wx_un_install), 0);
                    return;
                }
                // An MWEB payment with a url opens it in H5Activity instead of the SDK. An MWEB
                // payment without a url falls through to the SDK path.
                if ("MWEB".equals(bindInfo.channelPayType))
                {
                    if (!TextUtils.isEmpty(channelObj.optString("url")))
                    {
                        getActivity().startActivity(H5Activity.createIntent(getActivity(), channelObj.optString("url"), "", true, "0", "#ffffff"));
                        setPaymentChecked(true);
                        return;
                    }
                }

                // Builds {"data":{"sdk_info":pay_param,"pay_way":1 or 2}}, using 1 only when the
                // activity's pay type is wx, and passes it to PayLauncher with "10000" and the
                // appid.
                JSONObject skdClientOrderParam = new JSONObject();
                JSONObject skdClientData = new JSONObject();
                try
                {
                    skdClientData.put("sdk_info", channelObj);
                    skdClientData.put("pay_way", "wx".equals(((PaymentView) getActivity()).getPayType()) ? 1 : 2);
                    skdClientOrderParam.put("data", skdClientData);
                    new PayLauncher(this.mContext,
                            "10000", platormId, skdClientOrderParam, null).startPay();
                    setPaymentChecked(true);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else if ("alipay".equals(payType))
            {
                JSONObject skdClientOrderParam = new JSONObject();
                JSONObject skdClientData = new JSONObject();
                try
                {
                    // optString returns "" when appid is absent, so alipay still launches with an
                    // empty id.
                    String alipayPlatformId = channelObj.optString("appid");
                    skdClientData.put("sdk_info", channelObj);
                    skdClientData.put("pay_way", "wx".equals(((PaymentView) getActivity()).getPayType()) ? 1 : 2);
                    skdClientOrderParam.put("data", skdClientData);

                    new PayLauncher(this.mContext, "10000", alipayPlatformId, skdClientOrderParam, null).startPay();
                    setPaymentChecked(true);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                return;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the flag to setSelected for wx and to setCheckable for alipay; other pay types
     * change nothing.
     */
    private void setPaymentChecked(boolean isChecked)
    {
        if (getActivity() != null && getActivity() instanceof PaymentView)
        {
            if ("wx".equals(((PaymentView) getActivity()).getPayType()))
            {
                ((PaymentView) getActivity()).setSelected(isChecked);
            }
            else if ("alipay".equals(((PaymentView) getActivity()).getPayType()))
            {
                ((PaymentView) getActivity()).setCheckable(isChecked);
            }
        }
    }

    /**
     * Does nothing when the root view is not bound yet. At run time the error is skipped if the
     * activity has gone or is finishing.
     */
    private void showErrorDelayed(final boolean showTitle, final String errorTip, final boolean isToast, int delayedMills)
    {
        if (passwordRootView == null)
        {
            return;
        }
        passwordRootView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    showError(showTitle, errorTip, isToast);
                }
            }
        }, delayedMills);
    }

    /**
     * When showType is not "4", the activity's showBackendDialog presents the trace info; nothing
     * happens without an activity or trace info.
     */
    private void handleTraceInfo(TraceInfo res)
    {
        if (res != null && getActivity() != null)
        {
            // style "4" shows the tip inline instead of handing it to the activity
            if ("4".equals(res.showType))
            {
                if (!TextUtils.isEmpty(res.tipText) && errorTipView != null)
                {
                    errorTipView.setText(res.tipText);
                    errorTipView.setVisibility(View.VISIBLE);
                }
                return;
            }
            ((PaymentView) getActivity()).showBackendDialog(res);
        }
    }

    @Override
    protected void initContent(View rootView, Bundle savedInstanceState)
    {

    }

    @Override
    public boolean isBusy()
    {
        // Reflects the in-flight state: true from a successful post in confirmPassword until a
        // reply branch calls setBusy(false).
        return this.loading;
    }

    @Override
    public void setBusy(boolean busy)
    {
        this.loading = busy;
    }

    /**
     * Reports to the activity and, when isSet is true, marks the payment checked. The panel is
     * then shown for isErr true or hidden for false, with requestFocus false so no impression is
     * reported.
     */
    public void setLoading(boolean isErr, boolean isSet)
    {
        if (getActivity() != null && getActivity() instanceof PaymentView)
        {
            ((PaymentView) getActivity()).reportResult("#01000000",
                    2, ((PaymentView) getActivity()).getPayType(), 0);
            if (isSet == true)
            {
                setPaymentChecked(true);
            }
        }
        onVisibilityChanged(isErr, false);
    }

    @Override
    public void onDestroyView()
    {
        // Drops queued handler messages and cancels the pending request before the view goes away.
        // handleResponse also returns early once there is no activity.
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
        if (pendingRequest != null)
        {
            pendingRequest.cancel();
        }
        if (dialog != null)
        {
            dialog.dismiss();
        }
        EventBus2.INSTANCE.unregister(this);
        super.onDestroyView();
    }

    /**
     * Each time the fragment is shown again, it reapplies the activity's agreement flags, which
     * may auto-submit the stored password, and makes the panel visible with an impression report.
     */
    @Override
    public void onHiddenChanged(final boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden)
        {
            return;
        }
        refreshState();
        onVisibilityChanged(false, true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-enables the forgot-password link that its click handler disabled.
        setForgetPasswordEnabled(true);
    }

    /**
     * Reports to the activity with 300 when the network is valid and 0 otherwise, clears the
     * CashierManager result and any queued handler messages. Either way the panel ends up visible:
     * animated in when valid, switched in place under window mode 2 when not.
     */
    @Override
    public void onNetworkStateChanged(boolean networkValid)
    {
        if (getActivity() != null && getActivity() instanceof PaymentView)
        {
            ((PaymentView) getActivity()).reportResult("#4D000000",
                    2,
                    ((PaymentView) getActivity()).getPayType(), networkValid ? 300 : 0);
        }
        CashierManager.getInstance().setResult(null);
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }

        onVisibilityChanged(networkValid, true);

    }

    /**
     * Disabled means not clickable and drawn in the tt_cj_pay_color_blue_trans_0_3 color. It uses
     * mContext for resources, so it must be called while mContext is set.
     */
    private void setForgetPasswordEnabled(boolean enabled)
    {
        if (this.forgetPasswordView == null)
        {
            return;
        }
        this.forgetPasswordView.setEnabled(enabled);
        if (enabled)
        {
            this.forgetPasswordView.setTextColor(this.mContext.getResources().getColor(
                    R.color.tt_cj_pay_color_blue));
        }
        else
        {
            this.forgetPasswordView.setTextColor(this.mContext.getResources().getColor(
                    R.color.tt_cj_pay_color_blue_trans_0_3));
        }
    }
}
