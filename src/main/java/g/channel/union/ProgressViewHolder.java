/*
 * Draws a three-step withdrawal progress bar, with three dots, four connecting lines and a time
 * and title per step, from a WithdrawQueryResponse. bind first folds the trade status into one of
 * four progress types. It then colours reached steps blue and pending ones grey, dims the titles
 * of steps not reached, and fills step times from createTime and finishTime, both given in
 * seconds. Each branch sets only the views it changes, so anything it leaves alone keeps its
 * current appearance.
 */
package g.channel.union;

import android.view.View;
import android.widget.TextView;

import com.android.ttcjpaysdk.view.TTCJPayRoundCornerImageView;

import java.text.SimpleDateFormat;

public class ProgressViewHolder extends ViewWrapper {
    
    private TTCJPayRoundCornerImageView progressDot1;
    private TTCJPayRoundCornerImageView progressDot2;
    private TTCJPayRoundCornerImageView progressDot3;
    private View progressLine1;
    private View progressLine2;
    private View progressLine3;
    private View progressLine4;
    private TextView progressTime1;
    private TextView progressTime2;
    private TextView progressTime3;
    private TextView progressTitle1;
    private TextView progressTitle2;
    private TextView progressTitle3;
    
    public ProgressViewHolder(View itemView) {
        super(itemView);
        progressDot1 = (TTCJPayRoundCornerImageView) itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_dot1);
        progressDot2 = (TTCJPayRoundCornerImageView) itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_dot2);
        progressDot3 = (TTCJPayRoundCornerImageView) itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_dot3);
        progressLine1 = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_line1);
        progressLine2 = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_line2);
        progressLine3 = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_line3);
        progressLine4 = itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_line4);
        progressTime1 = (TextView) itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_time1);
        progressTime2 = (TextView) itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_time2);
        progressTime3 = (TextView) itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_time3);
        progressTitle1 = (TextView) itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_title1);
        progressTitle2 = (TextView) itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_title2);
        progressTitle3 = (TextView) itemView.findViewById(R.id.tt_cj_pay_withdraw_result_progress_title3);
    }
    
    /**
     * time is epoch milliseconds, rendered in the default time zone and locale with a fresh
     * formatter that is never shared.
     */
    private String formatTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return dateFormat.format(Long.valueOf(time));
    }
    
    public void bind(WithdrawQueryResponse model) {
        // REVIEWING joins PROCESSING in type 2 so both get the two-blue-dot state; the exact
        // status is checked again below only to pick the second title.
        int progressType;
        switch (model.tradeStatus) {
            case "SUCCESS":
                progressType = 0;
                break;
            case "INIT":
                progressType = 1;
                break;
            case "PROCESSING":
            case "REVIEWING":
                progressType = 2;
                break;
            default:
                // FAIL, CLOSED, TIMEOUT, REEXCHANGE and any unknown status
                progressType = 3;
                break;
        }
        
        switch (progressType) {
            // Finished: all dots are blue, steps one and two both show the creation time and step
            // three shows the finish time, each in seconds scaled by 1000.
            case 0:
                progressDot1.setImageResource(R.color.tt_cj_pay_color_blue);
                progressDot2.setImageResource(R.color.tt_cj_pay_color_blue);
                progressDot3.setImageResource(R.color.tt_cj_pay_color_blue);
                progressTime1.setText(formatTime(model.createTime * 1000L));
                progressTime2.setText(formatTime(model.createTime * 1000L));
                progressTime3.setText(formatTime(model.finishTime * 1000L));
                return;
            case 1:
                // Created only: just the first dot is blue, lines two to four turn grey and the
                // third title is dimmed, while line one keeps its colour. Step three gets no time.
                progressDot1.setImageResource(R.color.tt_cj_pay_color_blue);
                progressDot2.setImageResource(R.color.tt_cj_pay_color_gray_232);
                progressDot3.setImageResource(R.color.tt_cj_pay_color_gray_232);
                progressTime1.setText(formatTime(model.createTime * 1000L));
                progressTime2.setText(formatTime(model.createTime * 1000L));
                progressLine2.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_232));
                progressLine3.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_232));
                progressLine4.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_232));
                progressTitle3.setTextColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_202));
                return;
            case 2:
                // Under way: two dots are blue, only the last line turns grey and the third title
                // is dimmed.
                progressDot1.setImageResource(R.color.tt_cj_pay_color_blue);
                progressDot2.setImageResource(R.color.tt_cj_pay_color_blue);
                progressDot3.setImageResource(R.color.tt_cj_pay_color_gray_232);
                progressTime1.setText(formatTime(model.createTime * 1000L));
                progressTime2.setText(formatTime(model.createTime * 1000L));
                progressLine4.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_232));
                progressTitle3.setTextColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_202));
                // The second title then names the phase. REVIEWING shows the reviewing text, and
                // PROCESSING with type "quickpay" or "quickwithdraw" shows the bank-processing
                // text. Any other type, a null one included since the constants are compared from
                // their side, gets the generic processing text.
                if (model.tradeStatus.equals("REVIEWING")) {
                    progressTitle2.setText(R.string.tt_cj_pay_withdraw_result_progress_reviewing);
                    return;
                } else if (!"quickpay".equals(model.withDrawType) && !"quickwithdraw".equals(model.withDrawType)) {
                    progressTitle2.setText(R.string.tt_cj_pay_withdraw_result_progress_processing);
                    return;
                } else {
                    progressTitle2.setText(R.string.tt_cj_pay_withdraw_result_progress_bank_processing);
                    return;
                }
            default:
                // Failed or unknown: the first dot keeps its image but gets a link-colour filter
                // instead of turning blue. All four lines go grey, titles two and three are
                // dimmed, and only step one shows a time.
                progressDot1.setColorFilter(ResourceUtils.getLinkTextColor());
                progressDot2.setImageResource(R.color.tt_cj_pay_color_gray_232);
                progressDot3.setImageResource(R.color.tt_cj_pay_color_gray_232);
                progressTime1.setText(formatTime(model.createTime * 1000L));
                progressLine1.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_232));
                progressLine2.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_232));
                progressLine3.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_232));
                progressLine4.setBackgroundColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_232));
                progressTitle2.setTextColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_202));
                progressTitle3.setTextColor(getContext().getResources().getColor(R.color.tt_cj_pay_color_gray_202));
                return;
        }
    }
}
