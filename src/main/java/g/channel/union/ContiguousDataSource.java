/*
 * A paged source that loads each page next to an item it already holds. It loads an initial block
 * from an optional key, then extends the block at its end or its start. Each load is handed a
 * receiver and a main-thread executor, and getKey turns a held item back into a key.
 */
package g.channel.union;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * A source whose pages follow one another: later pages are loaded after or before a loaded item.
 */
abstract class ContiguousDataSource<Key, Value> extends BaseDataSource<Key, Value> {
    abstract void dispatchLoadInitial(@Nullable Key key, int initialLoadSize, int pageSize,
                                      boolean enablePlaceholders, @NonNull Executor mainThreadExecutor,
                                      @NonNull PageResult.Receiver<Value> receiver);

    /**
     * The index and item at the current end both go to the subclass, so it may page by position or
     * by the item's key.
     */
    abstract void dispatchLoadAfter(int currentEndIndex, @NonNull Value currentEndItem, int pageSize,
                                    @NonNull Executor mainThreadExecutor, @NonNull PageResult.Receiver<Value> receiver);

    abstract void dispatchLoadBefore(int currentBeginIndex, @NonNull Value currentBeginItem, int pageSize,
                                     @NonNull Executor mainThreadExecutor, @NonNull PageResult.Receiver<Value> receiver);

    abstract Key getKey(int position, Value item);
}
