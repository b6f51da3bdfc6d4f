package g.channel.union;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The notice bar at the top of the withdraw page: shows the cashier's notice text, hidden when
 * there is none.
 */
public class TopNotification {
    private final View root;
    private TextView textView;

    public TopNotification(View root) {
        this.root = root;
    }

    public void bind(CashierResult.NoticeInfo noticeInfo) {
        if (root == null) {
            return;
        }
        if (noticeInfo == null || TextUtils.isEmpty(noticeInfo.notice)) {
            root.setVisibility(View.GONE);
            return;
        }
        if (textView == null) {
            textView = new TextView(root.getContext());
            int padding = UiUtils.dpToPx(root.getContext(), 12);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            ((ViewGroup) root).addView(textView);
        }
        textView.setText(noticeInfo.notice);
        root.setVisibility(View.VISIBLE);
    }
}
