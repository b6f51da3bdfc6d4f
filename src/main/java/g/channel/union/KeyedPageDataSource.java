/*
 * Builds a contiguous paged data source in which each item yields a key used to load its
 * neighbours. Subclasses implement the three load methods and toKey. The dispatch methods wrap
 * each request in a callback whose ResultDispatcher turns returned lists into PageResults for the
 * receiver, or sends an invalid result if the source has been invalidated. The map methods wrap
 * this source so each loaded page is transformed before delivery.
 */
package g.channel.union;

import android.arch.core.util.Function;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.concurrent.Executor;

public abstract class KeyedPageDataSource<Key, Value> extends ContiguousDataSource<Key, Value> {
    public static class InitialLoadParams<Key> {

        /**
         * Null when the initial load has no current key; dispatchLoadInitial passes its nullable
         * currentKey straight through.
         */
        @Nullable
        public final Key key;

        public final int requestedLoadSize;

        public final boolean placeholdersEnabled;

        public InitialLoadParams(@Nullable Key key, int requestedLoadSize,
                                 boolean placeholdersEnabled) {
            this.key = key;
            this.requestedLoadSize = requestedLoadSize;
            this.placeholdersEnabled = placeholdersEnabled;
        }
    }

    /**
     * The key comes from toKey of the item at the edge of the loaded data, and the size is the
     * page size.
     */
    public static class KeyedLoadParams<Key> {

        public final Key key;

        public final int requestedLoadSize;

        public KeyedLoadParams(Key key, int requestedLoadSize) {
            this.key = key;
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    /**
     * The implementation may answer through onPositionalResult, giving position and total count,
     * or through plain onResult.
     */
    public abstract void loadInitial(@NonNull InitialLoadParams<Key> params,
                                     @NonNull PositionalCallback<Value> callback);

    public abstract void loadAfter(@NonNull KeyedLoadParams<Key> params,
                                   @NonNull PageCallback<Value> callback);

    public abstract void loadBefore(@NonNull KeyedLoadParams<Key> params,
                                    @NonNull PageCallback<Value> callback);

    public abstract static class PageCallback<Value> {
        public abstract void onResult(@NonNull List<Value> data);
    }

    public abstract static class PositionalCallback<Value> extends PageCallback<Value> {
        public abstract void onPositionalResult(@NonNull List<Value> data, int position,
                                                int totalCount);
    }


    /**
     * Created with dispatch type 0 and no executor; dispatchLoadInitial sets the executor only
     * after loadInitial returns.
     */
    static class InitialCallback<Value> extends PositionalCallback<Value> {
        @SuppressWarnings("WeakerAccess") /* synthetic access */
                final BaseDataSource.ResultDispatcher<Value> dispatcher;
        private final boolean placeholders;

        InitialCallback(@NonNull KeyedPageDataSource dataSource, boolean placeholders,
                        @NonNull PageResult.Receiver<Value> receiver) {
            dispatcher =
                    new BaseDataSource.ResultDispatcher<>(dataSource, 0, null, receiver);
            this.placeholders = placeholders;
        }

        @Override
        public void onPositionalResult(@NonNull List<Value> data,
                                       int position, int totalCount) {
            // Once the source is invalid, the dispatcher has already reported that, so the data is
            // dropped.
            if (dispatcher.dispatchInvalidResultIfInvalid()) {
                return;
            }
            // Checks that position, list size and total count agree before any counts are derived
            // from them.
            BaseDataSource.ResultDispatcher.validateInitialLoadParams(data, position, totalCount);

            if (placeholders) {
                // Items after the loaded block count as trailing placeholders; totalCount 100,
                // position 20 and 30 items give 50.
                final int trailingUnloadedCount = totalCount - position - data.size();
                dispatcher.dispatchResultToReceiver(new PageResult(data, position,
                        trailingUnloadedCount, 0));
            } else {
                // Without placeholders, only the leading position is passed and no trailing count
                // is computed.
                dispatcher.dispatchResultToReceiver(new PageResult(
                        data, position));
            }
        }

        @Override
        public void onResult(@NonNull List<Value> data) {
            if (dispatcher.dispatchInvalidResultIfInvalid()) {
                return;
            }
            // A plain result is treated as starting at position 0, with zero leading and trailing
            // counts.
            dispatcher.dispatchResultToReceiver(new PageResult(data, 0, 0, 0));
        }
    }

    /**
     * Callback for {@link KeyedPageDataSource#loadAfter(KeyedLoadParams, PageCallback)} and
     * {@link KeyedPageDataSource#loadBefore(KeyedLoadParams, PageCallback)} to return data
     * asynchronously.
     *
     * @param <Value> Value type.
     */
    static class AppendCallback<Value> extends PageCallback<Value> {
        @SuppressWarnings("WeakerAccess") /* synthetic access */
                final BaseDataSource.ResultDispatcher<Value> dispatcher;

        /**
         * The type tells the dispatcher which direction the page extends; dispatchLoadAfter passes
         * 1 and dispatchLoadBefore passes 2.
         */
        AppendCallback(@NonNull KeyedPageDataSource dataSource, int type,
                       @Nullable Executor mainThreadExecutor, @NonNull PageResult.Receiver<Value> callback) {
            dispatcher = new BaseDataSource.ResultDispatcher<>(
                    dataSource, type, mainThreadExecutor, callback);
        }

        @Override
        public void onResult(@NonNull List<Value> data) {
            if (dispatcher.dispatchInvalidResultIfInvalid()) {
                return;
            }
            dispatcher.dispatchResultToReceiver(new PageResult(data, 0, 0, 0));
        }
    }

    /**
     * Get a key associated with the given item.
     * <p>
     * This key can then be passed to
     * {@link #loadBefore(KeyedLoadParams, PageCallback)} or
     * {@link #loadAfter(KeyedLoadParams, PageCallback)} to load additional items
     * adjacent to the item passed in.
     *
     * @param item Item to get the key from.
     * @return Key associated with given item.
     */
    @NonNull
    public abstract Key toKey(@NonNull Value item);

    @NonNull
    public final <ToValue> KeyedPageDataSource<Key, ToValue> mapList(
            @NonNull final Function<List<Value>, List<ToValue>> function) {
        // The wrapper delegates loading to this source and applies the function to each returned
        // list.
        return new MappedKeyedPageDataSource<>(this, function);
    }

    @NonNull
    public final <ToValue> KeyedPageDataSource<Key, ToValue> map(
            @NonNull Function<Value, ToValue> function) {
        // The per-item function goes through createListFunction so it can be applied to whole
        // pages by mapList.
        return mapList(createListFunction(function));
    }

    /**
     * Raw override of the base API; the unchecked cast lets the untyped function reach mapList.
     */
    @Override
    @NonNull
    @SuppressWarnings({"unchecked", "deprecation"})
    public BaseDataSource mapByPage(
            @NonNull Function function) {
        return mapList(function);
    }

    @Override
    @NonNull
    @SuppressWarnings({"unchecked", "deprecation"})
    public BaseDataSource mapByItem(@NonNull Function function) {
        return map(function);
    }

    // keying implementations

    @Override
    @Nullable
    final Key getKey(int position, Value item) {
        // A null item yields a null key without calling toKey; the position is not used in keying.
        if (item == null) {
            return null;
        }
        return toKey(item);
    }

    @Override
    final void dispatchLoadInitial(@Nullable Key currentKey,
                                     int initialLoadSize, int pageSize, boolean enablePlaceholders,
                                     @NonNull Executor mainThreadExecutor,
                                     @NonNull PageResult.Receiver<Value> receiver) {
        InitialCallback<Value> callback =
                new InitialCallback<>(this, enablePlaceholders, receiver);
        loadInitial(new InitialLoadParams<>(currentKey,
                        initialLoadSize, enablePlaceholders),
                callback);
        // Results sent synchronously from inside loadInitial are dispatched before this executor
        // is set, while the dispatcher still holds the null given at construction.
        callback.dispatcher.setPostExecutor(mainThreadExecutor);
    }

    @Override
    final void dispatchLoadAfter(int startPosition,
                                     @NonNull Value item, int pageSize,
                                     @NonNull Executor mainThreadExecutor,
                                     @NonNull PageResult.Receiver<Value> receiver) {
        // The boundary item's key anchors the next page, and pageSize becomes the requested load
        // size.
        loadAfter(new KeyedLoadParams<>(
                        toKey(item), pageSize),
                new AppendCallback<>(this,
                        1, mainThreadExecutor, receiver));
    }

    @Override
    final void dispatchLoadBefore(int endPosition,
                                      @NonNull Value item, int pageSize,
                                      @NonNull Executor mainThreadExecutor,
                                      @NonNull PageResult.Receiver<Value> receiver) {
        loadBefore(new KeyedLoadParams<>(
                        toKey(item), pageSize),
                new AppendCallback<>(this,
                        2, mainThreadExecutor, receiver));
    }
}
