/*
 * Wraps one view so callers can show or hide it, and caches the view's context when the wrapper is
 * built.
 */
package g.channel.union;

import android.content.Context;
import android.view.View;

public class ViewWrapper {
    private View rootView;
    private Context mContext;

    /**
     * contentView must be non-null, because its context is read at once.
     */
    public ViewWrapper(View contentView) {
        rootView = contentView;
        mContext = rootView.getContext();
    }

    public Context getContext() {
        return mContext;
    }

    public View getRootView() {
        return rootView;
    }

    public void hide() {
        // GONE also frees the view's layout space, unlike INVISIBLE.
        rootView.setVisibility(View.GONE);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }
}
