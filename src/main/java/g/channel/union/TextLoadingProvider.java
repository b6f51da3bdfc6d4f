package g.channel.union;

import android.content.Context;

/**
 * A host's own loading indicator for the wallet pages: createItem builds it (a View is added to
 * the page), onItemAdded and onItemRemoved show and hide it.
 */
public interface TextLoadingProvider {
    Object createItem(Context context, String text);

    void onItemAdded(Object item);

    void onItemRemoved(Object item);
}
