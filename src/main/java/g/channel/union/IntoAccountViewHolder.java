/*
 * Fills the destination-account section of a withdrawal result. It loads the withdrawal type icon
 * and writes the account line in a form that depends on the withdrawal type. It then shows,
 * predicts or hides the arrival time according to the trade status.
 */
package g.channel.union;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class IntoAccountViewHolder extends ViewWrapper {
    
    private ImageView icon;
    private TextView way;
    private TextView time;
    private TextView timeTitle;
    
    public IntoAccountViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.tt_cj_pay_withdraw_into_account_icon);
        way = itemView.findViewById(R.id.tt_cj_pay_withdraw_into_account_way);
        time = itemView.findViewById(R.id.tt_cj_pay_withdraw_into_account_time);
        timeTitle = itemView.findViewById(R.id.tt_cj_pay_withdraw_into_account_time_title);
    }
    
    public void bind(WithdrawQueryResponse model) {
        // Skipped when no icon URL is given, so the view keeps its current image.
        if (!TextUtils.isEmpty(model.withDrawTypeIcon)) {
            ImageLoader.loadImage(getContext(), icon, model.withDrawTypeIcon, 0);
        }
        
        // Wallet types show the account as given. Bank types show the bank name plus the last four
        // characters of the mask, so "****1234" gives "1234", while a mask of four or fewer
        // characters gives an empty suffix. Any other type leaves the text untouched.
        switch (model.withDrawType) {
            case "alipay":
            case "wx":
                way.setText(model.account);
                break;
            case "quickpay":
            case "quickwithdraw":
                if (model.accountMask.length() > 4) {
                    way.setText(getContext().getString(R.string.tt_cj_pay_withdraw_result_into_account_bank_info, model.bankName, model.accountMask.substring(model.accountMask.length() - 4)));
                    break;
                } else {
                    way.setText(getContext().getString(R.string.tt_cj_pay_withdraw_result_into_account_bank_info, model.bankName, ""));
                    break;
                }
        }
        
        int statusType = -1;
        switch (model.tradeStatus) {
            case "FAIL":
                statusType = 1;
                break;
            case "TIMEOUT":
                statusType = 2;
                break;
            case "REEXCHANGE":
                statusType = 3;
                break;
            case "CLOSED":
                statusType = 4;
                break;
            case "REVIEWING":
                statusType = 5;
                break;
            case "INIT":
                statusType = 6;
                break;
            case "PROCESSING":
                statusType = 7;
                break;
            case "SUCCESS":
                statusType = 0;
                break;
        }
        
        // SUCCESS shows the finish time, INIT and PROCESSING show it wrapped in the predicted-time
        // string, and the failing or reviewing statuses hide both the title and the time;
        // finishTime is in seconds and is scaled to milliseconds.
        switch (statusType) {
            case 0:
                time.setText(formatTime(model.finishTime * 1000L, false));
                break;
            case 6:
            case 7:
                time.setText(formatTime(model.finishTime * 1000L, true));
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                timeTitle.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
                break;
            // Unknown statuses, still -1, change nothing.
            default:
                return;
        }
    }
    
    private String formatTime(long time, boolean predict) {
        // Formats in the device's default time zone and locale; a new formatter per call avoids
        // sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        
        if (predict) {
            return getContext().getString(R.string.tt_cj_pay_withdraw_result_time_predict, dateFormat.format(Long.valueOf(time)));
        }
        return dateFormat.format(Long.valueOf(time));
    }
}
