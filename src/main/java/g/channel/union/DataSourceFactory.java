package g.channel.union;

import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;

/**
 * Factory that creates {@link BaseDataSource} instances when a new one is required.
 *
 * @param <Key>   Key type.
 * @param <Value> Value type.
 */
@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class DataSourceFactory<Key, Value> extends BaseDataSource.BaseDataSourceFactory<Key, Value> {
    /**
     * Called on a worker thread. create() delegates here on every call, so each call gets a new
     * source with no caching.
     */
    @WorkerThread
    protected abstract BaseDataSource<Key, Value> createDataSource();

    @Override
    public BaseDataSource<Key, Value> create() {
        return createDataSource();
    }
}
