package g.channel.union;

import android.arch.core.util.Function;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * A source of items addressed by position, with a known total count.
 */
public abstract class PositionalDataSource<T> extends BaseDataSource<Integer, T> {

    public static class LoadInitialParams {
        public final int requestedStartPosition;
        public final int requestedLoadSize;
        public final int pageSize;
        public final boolean placeholdersEnabled;

        public LoadInitialParams(int requestedStartPosition, int requestedLoadSize, int pageSize, boolean placeholdersEnabled) {
            this.requestedStartPosition = requestedStartPosition;
            this.requestedLoadSize = requestedLoadSize;
            this.pageSize = pageSize;
            this.placeholdersEnabled = placeholdersEnabled;
        }
    }

    public static class LoadRangeParams {
        public final int startPosition;
        public final int loadSize;

        public LoadRangeParams(int startPosition, int loadSize) {
            this.startPosition = startPosition;
            this.loadSize = loadSize;
        }
    }

    public abstract static class LoadInitialCallback<T> {
        public abstract void onResult(@NonNull List<T> data, int position, int totalCount);
    }

    public abstract static class LoadRangeCallback<T> {
        public abstract void onResult(@NonNull List<T> data);
    }

    public abstract void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<T> callback);

    public abstract void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<T> callback);

    /**
     * The requested start, moved back to the start of its page and clamped so that a full
     * initial load still fits: e.g. start 45, page 20, load 40, total 60 gives 20.
     */
    public static int computeInitialLoadPosition(@NonNull LoadInitialParams params, int totalCount) {
        int position = params.requestedStartPosition;
        int initialLoadSize = params.requestedLoadSize;
        int pageSize = params.pageSize;
        int pageStart = position / pageSize * pageSize;
        int maximumLoadPage = ((totalCount - initialLoadSize + pageSize - 1) / pageSize) * pageSize;
        pageStart = Math.min(maximumLoadPage, pageStart);
        return Math.max(0, pageStart);
    }

    public static int computeInitialLoadSize(@NonNull LoadInitialParams params, int initialLoadPosition, int totalCount) {
        return Math.min(totalCount - initialLoadPosition, params.requestedLoadSize);
    }

    @NonNull
    @Override
    public <V> PositionalDataSource<V> mapByPage(@NonNull final Function<List<T>, List<V>> function) {
        final PositionalDataSource<T> source = this;
        return new PositionalDataSource<V>() {
            @Override
            public void loadInitial(@NonNull LoadInitialParams params, @NonNull final LoadInitialCallback<V> callback) {
                source.loadInitial(params, new LoadInitialCallback<T>() {
                    @Override
                    public void onResult(@NonNull List<T> data, int position, int totalCount) {
                        callback.onResult(function.apply(data), position, totalCount);
                    }
                });
            }

            @Override
            public void loadRange(@NonNull LoadRangeParams params, @NonNull final LoadRangeCallback<V> callback) {
                source.loadRange(params, new LoadRangeCallback<T>() {
                    @Override
                    public void onResult(@NonNull List<T> data) {
                        callback.onResult(function.apply(data));
                    }
                });
            }

            @Override
            public boolean isInvalid() {
                return source.isInvalid();
            }
        };
    }

    @NonNull
    @Override
    public <V> PositionalDataSource<V> mapByItem(@NonNull Function<T, V> function) {
        return mapByPage(createListFunction(function));
    }
}
