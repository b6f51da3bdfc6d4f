package g.channel.union;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * An agreement title inside the agreement text: drawn in the given colour without underline, a tap
 * goes to the listener.
 */
public class ProtocolClickSpan extends ClickableSpan {
    private final View.OnClickListener listener;
    private final int color;

    public ProtocolClickSpan(View.OnClickListener listener, int color) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
