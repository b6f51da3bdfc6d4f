/*
 * Looks up the title bar's title, right text, right icon and back views by id and exposes them as
 * public fields for callers to style or wire; setTitle takes either literal text or a string
 * resource id.
 */
package g.channel.union;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TitleBarHolder extends ViewWrapper {
    
    public TextView titleView;
    public TextView rightTextView;
    public ImageView rightView;
    public ImageView backView;
    
    public TitleBarHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.tt_cj_pay_title_view);
        rightTextView = view.findViewById(R.id.tt_cj_pay_right_text_view);
        rightView = view.findViewById(R.id.tt_cj_pay_right_view);
        backView = view.findViewById(R.id.tt_cj_pay_back_view);
    }
    
    public void setTitle(String text) {
        titleView.setText(text);
    }
    
    public void setTitle(int textResId) {
        titleView.setText(textResId);
    }
}
