/*
 * A WebView that forwards each scroll offset change to at most one listener, after the base class
 * has handled the change. The listener receives the new and old horizontal and vertical offsets.
 */
package g.channel.union;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    /**
     * The field is public, so it can be assigned directly as well as through the setter.
     */
    public OnScrollChangedListener scrollListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is called only when one has been set.
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * This replaces any earlier listener, and passing null stops the callbacks.
     */
    public void setOnCustomScroolChangeListener(OnScrollChangedListener t) {
        this.scrollListener = t;
    }

    public interface OnScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
