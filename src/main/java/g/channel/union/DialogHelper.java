/*
 * Builds and shows a modal retry prompt over an activity when loading the user's info fails. It
 * uses a shared common-dialog layout: the title and two text buttons are filled from string
 * resources and the subtitle is hidden, then the buttons are handed to the dialog as header and
 * footer views before it is shown.
 */
package g.channel.union;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DialogHelper {
    // 获取用户信息失败时弹出的重试对话框
    public static PayDialog showRetryDialog(Activity mActivity) {
        // Returns null instead of a dialog when there is no activity or it is finishing, so
        // callers must allow for a null result.
        if (mActivity == null || mActivity.isFinishing()) {
            return null;
        }
        View contentView = mActivity.getLayoutInflater().inflate(R.layout.tt_cj_pay_view_common_dialog_layout, null);
        final PayDialog payDialog = new PayDialog.Builder(mActivity, R.style.TT_CJ_Pay_Dialog_With_Layer).
                setContentView2(contentView).
                setCancelable2(true).
                setCanceledOnTouchOutside2(false).
                setOnCancelListener2(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).create();
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = UiUtils.dpToPx(mActivity,270);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the width is fixed at 270 dp converted to
        // pixels and the height follows the content.
        layoutParams.height = -2;
        contentView.setLayoutParams(layoutParams);
        TextView titleView = contentView.findViewById(R.id.tt_cj_pay_common_dialog_title_view);
        TextView subTitleView = contentView.findViewById(R.id.tt_cj_pay_common_dialog_sub_title_view);
        TextView firstParallelView = contentView.findViewById(R.id.tt_cj_pay_common_dialog_confirm_btn_view);
        TextView secondParallelView = contentView.findViewById(R.id.tt_cj_pay_common_dialog_cancel_btn_view);
        titleView.setText(mActivity.getResources().getString(R.string.tt_cj_pay_set_password_get_user_info_error));
        titleView.setVisibility(View.VISIBLE);
        subTitleView.setVisibility(View.GONE);
        firstParallelView.setText(mActivity.getResources().getString(R.string.tt_cj_pay_set_password_retry));
        firstParallelView.setVisibility(View.VISIBLE);
        secondParallelView.setText(mActivity.getResources().getString(R.string.tt_cj_pay_common_dialog_cancel));
        secondParallelView.setVisibility(View.VISIBLE);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true only for the initial back-key event, which keeps that event from
                // the dialog's default handling; other keys and auto-repeats are left unhandled.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0)
                    return false;
                return true;
            }
        });
        payDialog.setHeaderView(secondParallelView);
        payDialog.setFooterView(firstParallelView);
        // Avoids calling show again on a dialog that is already visible.
        if (!payDialog.isShowing()) {
            payDialog.show();
        }
        return payDialog;
    }
}
