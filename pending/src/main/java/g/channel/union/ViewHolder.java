package g.channel.union;

import android.view.View;

/**
 * Adds nothing to BaseViewHolder; it only passes the item view up.
 */
public class ViewHolder extends BaseViewHolder {


    public ViewHolder(View itemView) {
        super(itemView);
    }
}
