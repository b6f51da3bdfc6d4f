// Stand-in for the paging library (not served as a jar): a list that loads the next page from its PageKeyedDataSource when an item near its end is read (loadAround).
package android.arch.paging;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class PagedList<T> extends AbstractList<T> {
    /** Hears pages appended to the list, on the main thread. */
    interface Callback {
        void onInserted(int position, int count);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PageKeyedDataSource<Object, T> dataSource;
    private final Config config;
    private final List<T> items = new ArrayList<>();
    private Object nextKey;
    private boolean loading;
    Callback callback;

    PagedList(PageKeyedDataSource<Object, T> dataSource, Config config, List<T> first, Object nextKey) {
        this.dataSource = dataSource;
        this.config = config;
        this.items.addAll(first);
        this.nextKey = nextKey;
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Loads the next page when index is within the prefetch distance of the end. */
    public void loadAround(int index) {
        // Only the end is watched: loadBefore is never called, unlike the library's list, which
        // also loads earlier pages when items near the front are read.
        if (loading || nextKey == null || index < items.size() - config.prefetchDistance) {
            return;
        }
        loading = true;
        // The source is called on the caller's thread, often the main thread through getItem,
        // where the library calls it on its background fetch executor.
        dataSource.loadAfter(new PageKeyedDataSource.LoadParams<>(nextKey, config.pageSize),
                new PageKeyedDataSource.LoadCallback<Object, T>() {
                    @Override
                    public void onResult(List<T> data, Object adjacentPageKey) {
                        main.post(() -> {
                            int position = items.size();
                            items.addAll(data);
                            nextKey = adjacentPageKey;
                            loading = false;
                            if (callback != null && !data.isEmpty()) {
                                callback.onInserted(position, data.size());
                            }
                        });
                    }
                });
    }

    public static class Config {
        final int pageSize;
        final int prefetchDistance;
        final int initialLoadSizeHint;
        final boolean enablePlaceholders;

        Config(int pageSize, int prefetchDistance, int initialLoadSizeHint, boolean enablePlaceholders) {
            this.pageSize = pageSize;
            this.prefetchDistance = prefetchDistance;
            this.initialLoadSizeHint = initialLoadSizeHint;
            this.enablePlaceholders = enablePlaceholders;
        }

        public static class Builder {
            private int pageSize = 20;
            private int prefetchDistance = -1;
            private int initialLoadSizeHint = -1;
            private boolean enablePlaceholders = true;

            public Builder setPageSize(int pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public Builder setPrefetchDistance(int prefetchDistance) {
                this.prefetchDistance = prefetchDistance;
                return this;
            }

            public Builder setInitialLoadSizeHint(int initialLoadSizeHint) {
                this.initialLoadSizeHint = initialLoadSizeHint;
                return this;
            }

            /** Kept for the source to read; this list holds loaded items only, never placeholders. */
            public Builder setEnablePlaceholders(boolean enablePlaceholders) {
                this.enablePlaceholders = enablePlaceholders;
                return this;
            }

            public Config build() {
                // Pages default to 20 and nothing is checked, where the library's builder throws
                // when no positive page size is set.
                return new Config(pageSize, prefetchDistance < 0 ? pageSize : prefetchDistance,
                        initialLoadSizeHint < 0 ? pageSize * 3 : initialLoadSizeHint, enablePlaceholders);
            }
        }
    }
}
