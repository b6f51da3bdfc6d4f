/*
 * Callback that receives an action string and an entry type, with the context it happened in.
 */
package g.channel.union;

import android.content.Context;

public interface ActionListener {

    void onAction(Context context, String action, int entryType);
}
