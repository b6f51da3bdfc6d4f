/*
 * Clickable text span that draws its text in one fixed color and passes taps to an optional
 * View.OnClickListener; a null listener makes taps do nothing.
 */
package g.channel.union;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {
    private int color;
    private View.OnClickListener listener;

    public ColorClickableSpan(View.OnClickListener listener, int color) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the color is set and super is not called, so the default underline and link color
        // of ClickableSpan are not applied.
        ds.setColor(color);
    }
}
