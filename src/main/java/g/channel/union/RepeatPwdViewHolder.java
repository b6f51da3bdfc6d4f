/*
 * Binds the confirm-password screen's title, tip, input and complete button, sets the
 * repeat-password strings and sizes the input and title margin from the screen.
 */
package g.channel.union;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ttcjpaysdk.theme.widget.TTCJPayCustomButton;
import com.android.ttcjpaysdk.view.TTCJPayPwdEditText;

public class RepeatPwdViewHolder extends ViewWrapper {
    public TextView titleView;
    public TextView tipView;
    public TTCJPayPwdEditText pwdInput;
    public TTCJPayCustomButton completeButton;

    public RepeatPwdViewHolder(View root) {
        super(root);
        titleView = root.findViewById(R.id.tt_cj_pay_set_pwd_repeat);
        tipView = root.findViewById(R.id.tt_cj_pay_set_pwd_tip_repeat);
        pwdInput = root.findViewById(R.id.tt_cj_pay_pwd_view_repeat);
        completeButton = root.findViewById(R.id.tv_complete);
        titleView.setText(getContext().getResources().getString(R.string.tt_cj_pay_set_pwd_again));
        tipView.setText(getContext().getResources().getString(R.string.tt_cj_pay_set_pwd_again_to_confirm));
        // Height is (screen width − 48 dp) / 6; at 1080 px wide and density 3 that gives (1080 −
        // 144) / 6 = 156 px. The casts assume a RelativeLayout parent.
        int paddingLeft = (UiUtils.getScreenWidth(root.getContext()) - UiUtils.dpToPx(root.getContext(), 48.0f)) / 6;
        ((RelativeLayout.LayoutParams) pwdInput.getLayoutParams()).height = paddingLeft;
        pwdInput.setHeight(paddingLeft);
        // Top margin is 7% of screen height, truncated; for 2340 px that is 163.8, so 163 px.
        float bookMarkWidth = UiUtils.getScreenHeight(root.getContext()) * 0.07f;
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).topMargin = (int) bookMarkWidth;
    }
}
