/*
 * Counts down on a TextView for resending a captcha. Each tick shows the remaining seconds and
 * keeps the view unclickable. On finish the view shows the get-again text from app resources and
 * becomes clickable again.
 */
package g.channel.union;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

public class CaptchaCountDownTimer extends CountDownTimer {

    private TextView textView;

    public CaptchaCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long l) {
        textView.setClickable(false);
        // Rounds to the nearest second: 59,400 ms shows 59s and 59,600 ms shows 60s.
        textView.setText(Math.round(l / 1000.0) + "s");
    }

    @Override
    public void onFinish() {
        SdkCoreData data = SdkCoreData.getInstance();
        Context context = data.getAppContext();
        String timeFinish = context.getString(R.string.gsdk_account_get_captcha_again);
        textView.setText(timeFinish);
        textView.setClickable(true);
    }
}
