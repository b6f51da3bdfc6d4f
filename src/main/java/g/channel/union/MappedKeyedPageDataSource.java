/*
 * Wraps another keyed data source and exposes its pages after a list function has converted them.
 * Validity and invalidation are delegated straight to the wrapped source. Each initial, later or
 * earlier page that source returns goes through convert. That step maps the list and records, for
 * every mapped item, the key of the source item at the same index. toKey later answers from that
 * record, so a mapped item only has a key once its page has passed through convert.
 */
package g.channel.union;

import android.arch.core.util.Function;
import android.support.annotation.NonNull;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * A keyed source whose pages pass through a list function. Keys of mapped items are those of the
 * source items they came from.
 */
class MappedKeyedPageDataSource<K, A, B> extends KeyedPageDataSource<K, B> {
    private final KeyedPageDataSource<K, A> source;
    private final Function<List<A>, List<B>> listFunction;
    /**
     * Keyed by object identity rather than equals, so two equal mapped items each keep their own
     * key. Entries are added for every converted page and never removed.
     */
    private final IdentityHashMap<B, K> keys = new IdentityHashMap<>();

    MappedKeyedPageDataSource(KeyedPageDataSource<K, A> source, Function<List<A>, List<B>> listFunction) {
        this.source = source;
        this.listFunction = listFunction;
    }

    @Override
    public boolean isInvalid() {
        return source.isInvalid();
    }

    @Override
    public void invalidate() {
        source.invalidate();
    }

    /**
     * Pairs by position: mapped item i takes the key of source item i. With source [a0, a1] mapped
     * to [b0, b1], b1 gets toKey(a1).
     */
    private List<B> convert(List<A> items) {
        List<B> mapped = listFunction.apply(items);
        // The lock also guards toKey, so a page being recorded on one thread and a key lookup on
        // another do not touch the map at the same time.
        synchronized (keys) {
            for (int i = 0; i < mapped.size(); i++) {
                keys.put(mapped.get(i), source.toKey(items.get(i)));
            }
        }
        return mapped;
    }

    @Override
    public void loadInitial(@NonNull InitialLoadParams<K> params, @NonNull final PositionalCallback<B> callback) {
        source.loadInitial(params, new PositionalCallback<A>() {
            @Override
            public void onPositionalResult(@NonNull List<A> data, int position, int totalCount) {
                callback.onPositionalResult(convert(data), position, totalCount);
            }

            @Override
            public void onResult(@NonNull List<A> data) {
                callback.onResult(convert(data));
            }
        });
    }

    @Override
    public void loadAfter(@NonNull KeyedLoadParams<K> params, @NonNull PageCallback<B> callback) {
        source.loadAfter(params, mapped(callback));
    }

    @Override
    public void loadBefore(@NonNull KeyedLoadParams<K> params, @NonNull PageCallback<B> callback) {
        source.loadBefore(params, mapped(callback));
    }

    /**
     * Adapts a page callback of mapped items into one the source can call, converting each page
     * before passing it on.
     */
    private PageCallback<A> mapped(final PageCallback<B> callback) {
        return new PageCallback<A>() {
            @Override
            public void onResult(@NonNull List<A> data) {
                callback.onResult(convert(data));
            }
        };
    }

    @NonNull
    @Override
    public K toKey(@NonNull B item) {
        // Returns null for any item that did not come out of convert.
        synchronized (keys) {
            return keys.get(item);
        }
    }
}
