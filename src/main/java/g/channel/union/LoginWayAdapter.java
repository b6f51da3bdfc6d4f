/*
 * RecyclerView adapter that shows each login way as an icon and a label and reports taps with the
 * item's position. Every row's layout is picked from the total item count: one, two or three items
 * each get their own layout, and larger, empty or null lists use the two-item one. The adapter
 * itself is the click listener of every row. Binding stores the position in the row's tag, and
 * onClick reads it back for the OnItemClickListener.
 */
package g.channel.union;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import java.util.List;

public class LoginWayAdapter extends RecyclerView.Adapter<LoginWayAdapter.WayViewHolder>
        implements View.OnClickListener {

    private List<LoginWayKey> items;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener = null;

    public LoginWayAdapter(List<LoginWayKey> items) {
        this.items = items;
    }

    @Override
    @NonNull
    public WayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Default layout, kept for null or empty lists and for four or more items.
        int layoutId = R.layout.item_login_way_two;
        if (items != null) {
            int size = items.size();
            switch (size) {
                case 1:
                    layoutId = R.layout.item_login_way_one;
                    break;
                case 2:
                    layoutId = R.layout.item_login_way_two;
                    break;
                case 3:
                    layoutId = R.layout.item_login_way_three;
                    break;
                default:
                    break;
            }
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        WayViewHolder viewHolder = new WayViewHolder(view);
        // One listener is shared by all rows; the tapped row is identified by the position stored
        // in its tag.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull WayViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        LoginWayKey loginWayItem = items.get(position);
        // A null entry leaves the holder as it was, including any tag and divider state from an
        // earlier bind.
        if (loginWayItem == null) {
            return;
        }
        //按钮数为2时，第一项显示分割线
        if (items != null && items.size() == 2 && position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.icon.setImageDrawable(loadIcon(loginWayItem.loginWay));
        // The label shows the item's accountId.
        holder.label.setText(loginWayItem.accountId);
        // Boxed as an Integer; onClick unboxes it, so a row reports a position only after it has
        // been bound.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The three views are looked up once per row. divider is used only for two-item lists, so the
     * two-item layout must contain R.id.line.
     */
    class WayViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        View divider;

        public WayViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_login_way);
            label = itemView.findViewById(R.id.tv_login_way);
            divider = itemView.findViewById(R.id.line);
        }
    }

    /**
     * LoginTypeHelper resolves the icon from the application context, not from the row's context.
     */
    private Drawable loadIcon(int loginWay) {
        return LoginTypeHelper.getLoginIcon(SdkCoreData.getInstance().getAppContext(), loginWay);
    }
}
