/*
 * Tells an EllipsisListener whether a TextView's trimmed text fits its content width. The check
 * runs again on every global layout pass of the view tree.
 */
package g.channel.union;

import android.text.TextPaint;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class EllipsisHelper {
    /**
     * 只观测文本展示是否完全
     *
     * @param textView
     * @param listener
     */
    public static void observeEllipsis(final TextView textView, final EllipsisListener listener) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final TextPaint textPaint = textView.getPaint();
                // The paint is synced to the view's text size so that the measurement matches the
                // rendered text.
                textPaint.setTextSize(textView.getTextSize());
                final int textWidth = (int) textPaint.measureText(textView.getText().toString().trim());
                // Content width is the view width minus the left and right padding. For example,
                // width 200 with 10 px padding on each side leaves 180; text measuring 190 reports
                // false, and text measuring 170 reports true.
                if (textWidth > (textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight())) {
                    listener.onEllipsisChanged(false);
                } else {
                    listener.onEllipsisChanged(true);
                }
            }
        });
    }

    public interface EllipsisListener {
        void onEllipsisChanged(boolean isEllipsis);
    }
}
