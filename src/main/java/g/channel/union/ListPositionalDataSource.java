/*
 * Serves pages of a fixed in-memory list by position, for both the initial load and later range
 * loads.
 */
package g.channel.union;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class ListPositionalDataSource<T> extends PositionalDataSource<T> {
    private final List<T> items;

    public ListPositionalDataSource(List<T> items) {
        // The list is copied, so later changes to the caller's list do not alter what this source
        // serves.
        this.items = new ArrayList<>(items);
    }

    @Override
    public void loadInitial(@NonNull PositionalDataSource.LoadInitialParams params,
                            @NonNull PositionalDataSource.LoadInitialCallback<T> callback) {
        final int totalCount = items.size();

        // The base class picks the start position and size from the request and the total count,
        // keeping the slice inside the list.
        final int position = computeInitialLoadPosition(params, totalCount);
        final int loadSize = computeInitialLoadSize(params, position, totalCount);

        // The slice is a view of the private copy, passed along with its position and the full
        // count.
        final List<T> sublist = items.subList(position, position + loadSize);
        callback.onResult(sublist, position, totalCount);
    }

    @Override
    public void loadRange(@NonNull PositionalDataSource.LoadRangeParams params,
                          @NonNull PositionalDataSource.LoadRangeCallback<T> callback) {
        // The requested range is sliced directly; a range past the end makes subList throw.
        callback.onResult(items.subList(
                params.startPosition, params.startPosition + params.loadSize));
    }
}
