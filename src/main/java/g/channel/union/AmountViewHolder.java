/*
 * Fills the amount section of a withdrawal result from a WithdrawQueryResponse. bind shows the
 * formatted amount and, when available, a status description read from the shared cashier desk
 * info. For the FAIL, CLOSED, TIMEOUT and REEXCHANGE statuses it recolours the section with the
 * link text colour and shows either the server's failure message or a see-more link. That link
 * records an analytics event through the cashier observer and then opens an FAQ web page built
 * from the cashier's base URL, merchant id and app id.
 */
package g.channel.union;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ttcjpaysdk.web.H5Activity;

import java.util.Map;

import org.json.JSONObject;

public class AmountViewHolder extends ViewWrapper {
    
    private TextView amountUnit;
    private TextView amountValue;
    private TextView amountFailed;
    private ImageView seeMoreIcon;
    private TextView seeMoreFailed;
    private TextView amountTitle;
    private TextView amountDescription;
    
    public AmountViewHolder(View itemView) {
        super(itemView);
        amountTitle = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_amount_title);
        amountValue = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_amount_value);
        amountDescription = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_amount_description);
        amountUnit = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_amount_unit);
        amountFailed = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_amount_failed);
        seeMoreFailed = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_see_more_failed);
        seeMoreIcon = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_amount_failed_see_more);
        
        // Only the unit label gets the FontHelper typeface; a null result keeps the layout's font.
        Typeface typeface = FontHelper.getDinBoldTypeface(itemView.getContext());
        if (typeface != null) {
            amountUnit.setTypeface(typeface);
        }
    }
    
    public void bind(WithdrawQueryResponse model) {
        amountValue.setText(UiUtils.formatAmount((int) model.amount));
        
        // The process detail is parsed as a JSON object keyed by trade status, so {"FAIL":"text"}
        // with status FAIL shows "text". A missing key or a parse error leaves the description's
        // visibility unchanged.
        if (CashierManager.cashDeskInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.processInfo.processDetail)) {
            try {
                JSONObject json = new JSONObject(CashierManager.cashDeskInfo.processInfo.processDetail);
                if (json.has(model.tradeStatus)) {
                    amountDescription.setText(json.getString(model.tradeStatus));
                    amountDescription.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }
        } else {
            amountDescription.setVisibility(View.GONE);
        }
        
        // Statuses other than the four listed keep -1, which no case below matches, so the colours
        // and failure views stay unchanged for them.
        int statusType = -1;
        switch (model.tradeStatus) {
            case "FAIL":
                statusType = 0;
                break;
            case "CLOSED":
                statusType = 1;
                break;
            case "TIMEOUT":
                statusType = 2;
                break;
            case "REEXCHANGE":
                statusType = 3;
                break;
        }
        
        switch (statusType) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Failure colouring also hides the description, overriding any text shown from the
                // process detail above.
                amountTitle.setTextColor(ResourceUtils.getLinkTextColor());
                amountValue.setTextColor(ResourceUtils.getLinkTextColor());
                amountUnit.setTextColor(ResourceUtils.getLinkTextColor());
                amountDescription.setVisibility(View.GONE);
                amountFailed.setVisibility(View.VISIBLE);
                seeMoreIcon.setVisibility(View.VISIBLE);
                seeMoreFailed.setVisibility(View.VISIBLE);
                amountFailed.setTextColor(ResourceUtils.getLinkTextColor());
                seeMoreFailed.setTextColor(ResourceUtils.getLinkTextColor());
                
                // The see-more arrow is tinted with the same link colour at 16 by 16 dp; if
                // tinting returns null, the view keeps its current image.
                Bitmap tintedIcon = UiUtils.createTintedIcon(amountFailed.getContext(),
                                                                       R.drawable.tt_cj_pay_icon_withdraw_failed_reason_see_more,
                                                                       ResourceUtils.getLinkTextColor(),
                                                                       UiUtils.dpToPx(amountFailed.getContext(), 16.0f),
                                                                       UiUtils.dpToPx(amountFailed.getContext(), 16.0f));
                if (tintedIcon != null) {
                    seeMoreIcon.setImageBitmap(tintedIcon);
                }
                
                // A server failure message replaces the see-more link entirely; without one, the
                // message text is hidden and both the see-more text and its icon open the FAQ.
                if (!TextUtils.isEmpty(model.failMsg)) {
                    amountFailed.setText(model.failMsg);
                    seeMoreIcon.setVisibility(View.GONE);
                    seeMoreFailed.setVisibility(View.GONE);
                } else {
                    amountFailed.setVisibility(View.GONE);
                    seeMoreFailed.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            openFaq();
                        }
                    });
                    seeMoreIcon.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            openFaq();
                        }
                    });
                    break;
                }
                break;
        }
    }
    
    /**
     * The event is sent before the page starts; the query values are appended exactly as
     * CashierManager returns them, giving a path ending in
     * /cashdesk_withdraw/faq?type=withdraw&merchant_id=<id>&app_id=<id>.
     */
    private void openFaq() {
        trackFaqEvent();
        String url = CashierManager.getInstance().getBaseUrl() + "/cashdesk_withdraw/faq?type=withdraw&merchant_id=" +
                CashierManager.getInstance().getMerchantId() + "&app_id=" +
                CashierManager.getInstance().getAppId();
        
        Intent intent = H5Activity.createIntent(getContext(), url, "", true, "0", "#ffffff");
        getContext().startActivity(intent);
    }
    
    /**
     * The event is skipped without error when the cashier manager or its observer is absent; the
     * params come from PayUtils with a null second argument.
     */
    private void trackFaqEvent() {
        Map<String, String> requestParams = PayUtils.getRequestParams(amountTitle.getContext(), null);
        if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
            CashierManager.getInstance().getObserver().onEvent("wallet_tixian_progress_reason", requestParams);
        }
    }
}
