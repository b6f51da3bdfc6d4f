/*
 * Shows the detail page for one bank card, which arrives as a JSON string in the intent extras,
 * and offers a bottom menu to unbind the card, open the FAQ or cancel. bindViews sets up the
 * static views and the risk-tip text. initData and onHiddenChanged call loadCardInfo, which parses
 * the JSON with AggregatePayParser, fills the card row and the limit or risk sections through
 * bindCardInfo, and then reveals the hidden root view. The risk-tip link and the menu's unbind
 * button both lead into untieCard, which opens PasswordComponentActivity. The report methods send
 * analytics events to the CashierManager observer, and all but reportDetailClick need cardInfo to
 * be set.
 */
package g.channel.union;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.paymanager.password.activity.PasswordComponentActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardDetailFragment extends BaseIntentFragment {
    /**
     * intent 参数：银行卡信息 JSON 字符串
     */
    public static final String BANK_CARD_PARAMS_KEY = "TTCJPayKeyBankCardParams";

    private LinearLayout rootView;
    private ImageView backView;
    private ImageView menuView;
    private TextView titleView;

    private FrameLayout cardDetailView;
    private TextView dailyLimitAmountView;
    private FrameLayout dailyLimitLayout;
    private TextView singleLimitAmountView;
    private FrameLayout singleLimitLayout;
    private LinearLayout riskTipLayout;
    private TextView riskContentView;
    private View dividerView;

    /**
     * Returned by isBusy. setBusy stores the flag it receives here as-is.
     */
    private volatile boolean busy = false;

    /**
     * Read again from the intent on every loadCardInfo call. untieCard passes it to the password
     * screen only when it is non-empty.
     */
    private String forgetPwdUrl;
    /**
     * Assigned in loadCardInfo from AggregatePayParser.parseBankCard. If the JSON string cannot be
     * parsed it keeps its previous value, which is null on the first load, and untieCard and most
     * report methods then return early.
     */
    private CardInfo cardInfo;
    /**
     * Created on the first menu tap and reused after that. onDestroyView dismisses and clears it,
     * so the next showMenuDialog builds a fresh one.
     */
    private PayDialog menuDialog;
    private TextView untieButton;
    private TextView problemButton;
    private TextView cancelButton;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_cj_pay_fragment_full_screen_bank_card_detail_layout;
    }

    @Override
    protected void bindViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.tt_cj_pay_bank_card_root_view);
        // The page starts hidden. Only loadCardInfo reveals it, and only after a card has been
        // parsed, so a missing or bad card extra leaves the page blank.
        this.rootView.setVisibility(View.GONE);

        backView = rootView.findViewById(R.id.tt_cj_pay_back_view);

        menuView = rootView.findViewById(R.id.tt_cj_pay_right_view);
        menuView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.tt_cj_pay_action_bar_menu_icon));
        menuView.setVisibility(View.VISIBLE);

        titleView = rootView.findViewById(R.id.tt_cj_pay_title_view);
        titleView.setText(getActivity().getResources().getString(R.string.tt_cj_pay_bank_card_detail_title));

        cardDetailView = rootView.findViewById(R.id.tt_cj_pay_bank_card_detail_view);

        dailyLimitLayout = rootView.findViewById(R.id.tt_cj_pay_bank_card_daily_limit_layout);
        dailyLimitLayout.setVisibility(View.GONE);

        singleLimitLayout = rootView.findViewById(R.id.tt_cj_pay_bank_card_single_limit_amount_layout);
        singleLimitLayout.setVisibility(View.GONE);

        riskTipLayout = rootView.findViewById(R.id.tt_cj_pay_bank_card_risk_tip_layout);
        riskTipLayout.setVisibility(View.GONE);
        riskContentView = rootView.findViewById(R.id.tt_cj_pay_risk_content);
        // The span offsets below are counted from the end of this string. If the text changes, the
        // last eleven characters must keep the same layout, or the link and the icon will cover
        // the wrong characters.
        SpannableString spannableString = new SpannableString("\u56e0\u98ce\u9669\u63a7\u5236\u539f\u56e0\uff0c\u8be5\u5361\u6682\u4e0d\u53ef\u7528\u3002\u60a8\u53ef\u4ee5 \u89e3\u7ed1\u94f6\u884c\u5361[icon]");
        // 倒数第 11 到第 6 个字符为可点击的“解绑银行卡”，最后 6 个字符“[icon]”替换为箭头图标
        spannableString.setSpan(new UntieSpan(spannableString.subSequence(spannableString.length() - 11, spannableString.length() - 6).toString()), spannableString.length() - 11, spannableString.length() - 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // ImageSpan draws the drawable within its bounds, and a fresh drawable has empty bounds,
        // so they are set to the intrinsic size here to make the arrow visible.
        Drawable arrowDrawable = getActivity().getResources().getDrawable(R.drawable.tt_cj_pay_icon_bottom_banner_tip_arrow);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(arrowDrawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, spannableString.length() - 6, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when the TextView has LinkMovementMethod, so without
        // this line UntieSpan.onClick never runs.
        riskContentView.setMovementMethod(LinkMovementMethod.getInstance());
        riskContentView.setText(spannableString);
        riskContentView.setHighlightColor(getActivity().getResources().getColor(R.color.tt_cj_pay_color_trans));

        dailyLimitAmountView = rootView.findViewById(R.id.tt_cj_pay_bank_card_daily_limit_amount);
        singleLimitAmountView = rootView.findViewById(R.id.tt_cj_pay_bank_daily_single_limit_amount);
        dividerView = rootView.findViewById(R.id.tt_cj_pay_bank_card_divider);

        // Runs from bindViews, before initData has parsed the card. reportDetailClick sends no
        // card fields, so it does not depend on cardInfo.
        reportDetailClick();
    }

    @Override
    protected void initData() {
        loadCardInfo(false);
        // Runs after loadCardInfo so that cardInfo is already set. If it ran first it would return
        // early and send nothing.
        reportDetailImpression();
    }

    @Override
    protected void initContent(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void setListeners(View rootView) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiHelper.isClickValid()) {
                    showMenuDialog();
                    reportMoreClick();
                }
            }
        });
    }

    /**
     * Re-reads the intent extras each time the fragment is shown again, so the page reflects the
     * current card parameters. Hiding the fragment changes nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        loadCardInfo(false);
    }

    /**
     * With animate false it only toggles the root view's visibility. With animate true the
     * animation is posted to the root view's queue and runs after the current pass. Both calls in
     * this file come through loadCardInfo with false.
     */
    @Override
    public void onVisibilityChanged(boolean animate, final boolean show) {
        if (getActivity() == null) {
            return;
        }
        if (animate) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.animateView(rootView, show, getActivity(), PayUtils.createEmptyLoading(show, getActivity()));
                }
            });
        } else {
            if (show) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns without touching any view when the card extra is empty. A JSONException is printed
     * and swallowed, and a null parse result skips binding, so in both cases the page stays as it
     * was, which is hidden on the first load.
     */
    private void loadCardInfo(boolean animate) {
        this.forgetPwdUrl = getStringParam("TTCJPayKeyForgetPwdH5UrlParams");
        String cardsInfoStr = getStringParam(BANK_CARD_PARAMS_KEY);
        if (TextUtils.isEmpty(cardsInfoStr)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(cardsInfoStr);
            cardInfo = AggregatePayParser.parseBankCard(object);
            if (cardInfo != null) {
                bindCardInfo(cardInfo);
                onVisibilityChanged(animate, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    /**
     * Tells the host activity the inverted flag: busy true sends onChanged(false). The host must
     * be a BindCardActivity, or the cast throws ClassCastException.
     */
    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (getActivity() != null) {
            ((BindCardActivity) getActivity()).onChanged(!busy);
        }
    }

    @Override
    public void onNetworkStateChanged(boolean networkState) {

    }

    /**
     * Fills the card header by reusing BankCardListAdapter.bindItem on a ViewHolder built from
     * views inside cardDetailView, so the header is drawn the same way as a list row. Then it
     * picks the sections below the card. A frozen card hides both limits and shows the risk tip.
     * Any other card shows each limit row only when its value is above zero: perdayLimit 5000
     * shows the daily row, and perdayLimit 0 hides it.
     */
    private void bindCardInfo(CardInfo bankCardInfo) {
        if (bankCardInfo != null && getActivity() != null) {
            BankCardListAdapter.ViewHolder viewHolder = new BankCardListAdapter.ViewHolder();
            viewHolder.cardLayout = cardDetailView.findViewById(R.id.tt_cj_pay_bank_card_item);
            viewHolder.iconView = cardDetailView.findViewById(R.id.tt_cj_pay_bank_card_icon);
            viewHolder.titleView = cardDetailView.findViewById(R.id.tt_cj_pay_bank_card_title);
            viewHolder.quickPayIcon = cardDetailView.findViewById(R.id.tt_cj_pay_quick_payment_icon);
            viewHolder.typeView = cardDetailView.findViewById(R.id.tt_cj_pay_bank_card_type);
            viewHolder.mantissaView = cardDetailView.findViewById(R.id.tt_cj_pay_bank_card_mantissa);
            viewHolder.maskView = cardDetailView.findViewById(R.id.tt_cj_pay_unable_mask_view);

            BankCardListAdapter.bindItem(viewHolder, bankCardInfo, getActivity(), false);
            if (!bankCardInfo.isFreezeCard) {
                if (bankCardInfo.perdayLimit > 0) {
                    // The limit value is appended straight after the currency unit string, with no
                    // number formatting.
                    dailyLimitAmountView.setText(getString(R.string.tt_cj_pay_currency_unit) + bankCardInfo.perdayLimit);
                    dailyLimitLayout.setVisibility(View.VISIBLE);
                } else {
                    dailyLimitLayout.setVisibility(View.GONE);
                }

                if (bankCardInfo.perpayLimit > 0) {
                    singleLimitAmountView.setText(getString(R.string.tt_cj_pay_currency_unit) + bankCardInfo.perpayLimit);
                    singleLimitLayout.setVisibility(View.VISIBLE);
                } else {
                    singleLimitLayout.setVisibility(View.GONE);
                }

                riskTipLayout.setVisibility(View.GONE);
            } else {
                dailyLimitLayout.setVisibility(View.GONE);
                singleLimitLayout.setVisibility(View.GONE);
                riskTipLayout.setVisibility(View.VISIBLE);
            }

            // The divider is shown only when at least one section below the card is visible. For
            // example, a card that is not frozen and has both limits at zero gets no divider.
            if (dailyLimitLayout.getVisibility() == View.VISIBLE || singleLimitLayout.getVisibility() == View.VISIBLE || riskTipLayout.getVisibility() == View.VISIBLE) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The tappable "unbind" part of the risk tip. A tap goes to untieCard, so the same click
     * throttling and card checks apply as for the menu button.
     */
    class UntieSpan extends ClickableSpan {
        private String text;

        public UntieSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(@NonNull View widget) {
            untieCard();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Replaces ClickableSpan's default link styling: the text gets a fixed blue colour,
            // and the underline is turned off.
            ds.setColor(Color.parseColor("#2a90d7"));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before super.onDestroyView so the dialog window does not outlive the view it
        // belongs to. The field is then nulled so a later menu tap rebuilds the dialog against the
        // current activity.
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds the menu dialog and its three button handlers only on the first call, and later calls
     * reuse it. The isShowing check stops repeated taps from calling show on a dialog that is
     * already open.
     */
    private void showMenuDialog() {
        if (getActivity() == null) {
            return;
        }
        if (menuDialog == null) {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.tt_cj_pay_view_menu_dialog_layout, null);

            untieButton = contentView.findViewById(R.id.tt_cj_pay_untied_bank_card_btn);
            untieButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // untieCard runs first, and the dialog is dismissed even when untieCard
                    // returns early because of throttling or a missing card.
                    untieCard();
                    if (BankCardDetailFragment.this.menuDialog != null) {
                        BankCardDetailFragment.this.menuDialog.dismiss();
                    }
                }
            });
            problemButton = contentView.findViewById(R.id.tt_cj_pay_common_problem_btn);
            problemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The FAQ is opened through the host activity, which again must be a
                    // BindCardActivity for the cast to succeed.
                    if (getActivity() != null) {
                        reportProblemClick();
                        ((BindCardActivity) getActivity()).openFaq();
                    }
                    if (BankCardDetailFragment.this.menuDialog != null) {
                        BankCardDetailFragment.this.menuDialog.dismiss();
                    }
                }
            });

            cancelButton = contentView.findViewById(R.id.tt_cj_pay_cancel_btn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportCancelClick();
                    if (BankCardDetailFragment.this.menuDialog != null) {
                        BankCardDetailFragment.this.menuDialog.dismiss();
                    }
                }
            });

            menuDialog = new PayDialog.Builder(getActivity(), R.style.TT_CJ_Pay_Dialog_With_Layer)
                    .setContentView2(contentView)
                    .setCancelable2(false)
                    .setCanceledOnTouchOutside2(true)
                    .setOnCancelListener2(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    }).create();

            //这里处理弹出dialog的宽度，位置，动画效果
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // Full screen width together with bottom gravity lays the menu out as a sheet along
            // the bottom edge of the screen.
            lp.width = UiUtils.getScreenWidth(getActivity());
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setLayoutParams(lp);
            Window window = menuDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.TT_CJ_Pay_Dialog_Window_Anim_Up_Or_Down);
            // Consumes back-key events whose repeat count is zero, so the back key does not close
            // the menu. Tapping outside the menu or pressing one of its buttons closes it.
            menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
        }

        if (!menuDialog.isShowing()) {
            menuDialog.show();
        }
    }

    /**
     * Opens the password screen with execute type 4 and the card number. It returns without doing
     * anything when UiHelper.isClickValid refuses, the activity is gone, or the card number is empty.
     * The unbind event is reported only after these checks pass.
     */
    private void untieCard() {
        if (!UiHelper.isClickValid()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (cardInfo == null || TextUtils.isEmpty(cardInfo.cardNo)) {
            return;
        }
        reportUnbindClick();

        Intent intent = new Intent(getActivity(), PasswordComponentActivity.class);
        intent.putExtra("TTCJPayKeyPasswordExecuteTypeParams", 4);
        if (!TextUtils.isEmpty(forgetPwdUrl)) {
            intent.putExtra("TTCJPayKeyForgetPwdH5UrlParams", forgetPwdUrl);
        }
        intent.putExtra("TTCJPayKeyCardNoParams", cardInfo.cardNo);
        getActivity().startActivity(intent);
        if (getActivity() instanceof Activity) {
            PayUtils.setActivityAddAnimation(getActivity());
        }
    }

    /**
     * Sends only the shared request parameters, so unlike the other report methods it does not
     * need cardInfo.
     */
    private void reportDetailClick() {
        if (getActivity() == null) {
            return;
        }
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_bcard_manage_clickdetail", params);
        }
    }

    /**
     * Adds the card status and a bank_name value made by joining frontBankCodeName and cardNoMask
     * with no separator.
     */
    private void reportDetailImpression() {
        if (getActivity() == null || cardInfo == null) {
            return;
        }
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("card_status", cardInfo.status);
        params.put("bank_name", cardInfo.frontBankCodeName + cardInfo.cardNoMask);
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_bcard_manage_detail_imp", params);
        }
    }

    /**
     * Fired from the menu icon tap, after showMenuDialog, and only when a card has been loaded.
     */
    private void reportMoreClick() {
        if (getActivity() == null || cardInfo == null) {
            return;
        }
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("card_status", cardInfo.status);
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_bcard_manage_detail_more", params);
        }
    }

    /**
     * Called from untieCard after all of its checks pass, so the event is sent only when the
     * password screen is about to open.
     */
    private void reportUnbindClick() {
        if (getActivity() == null || cardInfo == null) {
            return;
        }
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("card_status", cardInfo.status);
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_bcard_manage_detail_unbind", params);
        }
    }

    /**
     * Fired from the menu's cancel button, before the dialog is dismissed.
     */
    private void reportCancelClick() {
        if (getActivity() == null || cardInfo == null) {
            return;
        }
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("card_status", cardInfo.status);
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_bcard_manage_detail_cannel", params);
        }
    }

    /**
     * Fired from the menu's FAQ button, just before BindCardActivity.openFaq.
     */
    private void reportProblemClick() {
        if (getActivity() == null || cardInfo == null) {
            return;
        }
        Map<String, String> params = PayUtils.getRequestParams(getActivity(), null);
        params.put("card_status", cardInfo.status);
        if (CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_bcard_manage_detail_comproblem", params);
        }
    }
}
