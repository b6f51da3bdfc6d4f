/*
 * Binds a list of AppliedItem entries to a RecyclerView. Each row is inflated from the
 * item_applies_for_logoff layout, and its two text views are looked up once in ItemViewHolder.
 * bindItem then copies the item's title and detail into them. The framework callbacks only
 * delegate to the public createItemHolder and bindItem methods. The list is held by reference, so
 * the caller owns it and must notify the adapter after changing it.
 */
package g.channel.union;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class AppliesAdapter extends RecyclerView.Adapter<AppliesAdapter.ItemViewHolder> {

    private ArrayList<AppliedItem> items;

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public AppliesAdapter(ArrayList<AppliedItem> items) {
        this.items = items;
    }

    @NonNull
    public ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_applies_for_logoff, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(itemView);
        return viewHolder;
    }

    public void bindItem(@NonNull ItemViewHolder holder, int position) {
        // A null entry skips binding, so a recycled row keeps the text it showed before.
        AppliedItem item = items.get(position);
        if (item != null) {
            holder.titleView.setText(item.title);
            holder.detailView.setText(item.detail);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the adapter works before any data is supplied.
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up the two text views once per inflated row, so later binds reuse them instead of
     * searching the view tree again.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView detailView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            detailView = itemView.findViewById(R.id.tv_detailed);
        }
    }

}
