/*
 * Shows a notice's sign text in the marquee view and hides the whole root view when that text is
 * empty; a null notice leaves the view as it was.
 */
package g.channel.union;

import android.text.TextUtils;
import android.view.View;

import com.android.ttcjpaysdk.view.TTCJPayMarqueeTextView;

public class NoticeViewHolder extends ViewWrapper {
    
    private TTCJPayMarqueeTextView marqueeText;
    
    public NoticeViewHolder(View itemView) {
        super(itemView);
        marqueeText = itemView.findViewById(R.id.tv_withdraw_top_notification);
    }
    
    public void bind(NoticeInfo model) {
        if (model != null) {
            if (!TextUtils.isEmpty(model.sign)) {
                getRootView().setVisibility(View.VISIBLE);
                marqueeText.setText(model.sign);
            } else {
                getRootView().setVisibility(View.GONE);
            }
        }
    }
}
