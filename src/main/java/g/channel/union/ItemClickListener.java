/*
 * Callback receiving the clicked view and its adapter position.
 */
package g.channel.union;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
