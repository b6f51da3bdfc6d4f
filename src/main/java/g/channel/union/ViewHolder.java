package g.channel.union;

import android.view.View;

/**
 * Adds nothing to ViewWrapper; it only passes the item view up.
 */
public class ViewHolder extends ViewWrapper {


    public ViewHolder(View itemView) {
        super(itemView);
    }
}
