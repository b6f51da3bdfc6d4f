package g.channel.union;

import android.text.Layout;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Tells a listener, after each layout of a TextView, whether its text is cut with an ellipsis.
 */
public class EllipsisUtils {

    public interface EllipsisListener {
        void onEllipsisChanged(boolean isEllipsis);
    }

    public static void observeEllipsis(final TextView textView, final EllipsisListener listener) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = textView.getLayout();
                if (layout == null || layout.getLineCount() == 0) {
                    return;
                }
                listener.onEllipsisChanged(layout.getEllipsisCount(layout.getLineCount() - 1) > 0);
            }
        });
    }
}
