// Stand-in for the paging library (not served as a jar): a RecyclerView adapter over a PagedList; a new list is diffed with the item callback, appended pages are inserted, and reading an item lets the list load on.
package android.arch.paging;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> diffCallback;
    private PagedList<T> list;

    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    public void submitList(PagedList<T> pagedList) {
        if (list != null) {
            list.callback = null;
        }
        List<T> before = list == null ? new ArrayList<>() : new ArrayList<>(list);
        List<T> after = pagedList == null ? new ArrayList<>() : new ArrayList<>(pagedList);
        list = pagedList;
        if (pagedList != null) {
            pagedList.callback = this::notifyItemRangeInserted;
        }
        // The diff runs synchronously on the calling thread, where the library computes it on a
        // background thread and does nothing when the same list is submitted again.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return before.size();
            }

            @Override
            public int getNewListSize() {
                return after.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return diffCallback.areItemsTheSame(before.get(oldPosition), after.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return diffCallback.areContentsTheSame(before.get(oldPosition), after.get(newPosition));
            }
        }).dispatchUpdatesTo(this);
    }

    public PagedList<T> getCurrentList() {
        return list;
    }

    protected T getItem(int position) {
        list.loadAround(position);
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
