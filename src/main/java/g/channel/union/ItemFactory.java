/*
 * Creates items of type T by name and is told when one is added or removed.
 */
package g.channel.union;

import android.content.Context;

public interface ItemFactory<T> {
    T createItem(Context context, String name);
    void onItemAdded(T item);
    void onItemRemoved(T item);
}
