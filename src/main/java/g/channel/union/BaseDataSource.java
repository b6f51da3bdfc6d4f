/*
 * Shared base for paged sources. invalidate flips a one-way flag, and subclasses map pages or
 * items into new sources. Each load uses a ResultDispatcher that checks the initial page's
 * parameters and turns an invalid source into the invalid result. It delivers exactly one
 * PageResult, on the post executor if one is set or else on the caller's thread.
 */
package g.channel.union;

import android.arch.core.util.Function;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the project's page sources: each load answers once, through a ResultDispatcher, and a
 * source marked invalid answers with the invalid result.
 */
public abstract class BaseDataSource<Key, Value> {
    /**
     * Atomic so that invalidate on one thread is seen by loads on another; nothing here clears it
     * again.
     */
    private final AtomicBoolean invalid = new AtomicBoolean(false);

    public abstract static class BaseDataSourceFactory<Key, Value> {
        public abstract BaseDataSource<Key, Value> create();
    }

    public void invalidate() {
        invalid.set(true);
    }

    public boolean isInvalid() {
        return invalid.get();
    }

    @NonNull
    public abstract <ToValue> BaseDataSource<Key, ToValue> mapByPage(@NonNull Function<List<Value>, List<ToValue>> function);

    @NonNull
    public abstract <ToValue> BaseDataSource<Key, ToValue> mapByItem(@NonNull Function<Value, ToValue> function);

    static <A, B> Function<List<A>, List<B>> createListFunction(final Function<A, B> function) {
        return new Function<List<A>, List<B>>() {
            @Override
            public List<B> apply(List<A> source) {
                // Keeps size and order: item i of the output is the function applied to item i of
                // the input.
                List<B> out = new ArrayList<>(source.size());
                for (A item : source) {
                    out.add(function.apply(item));
                }
                return out;
            }
        };
    }

    static class ResultDispatcher<T> {
        private final BaseDataSource dataSource;
        private final int resultType;
        private final PageResult.Receiver<T> receiver;
        private Executor postExecutor;
        private boolean dispatched;

        ResultDispatcher(@NonNull BaseDataSource dataSource, int resultType,
                         @Nullable Executor mainThreadExecutor, @NonNull PageResult.Receiver<T> receiver) {
            this.dataSource = dataSource;
            this.resultType = resultType;
            this.postExecutor = mainThreadExecutor;
            this.receiver = receiver;
        }

        synchronized void setPostExecutor(Executor postExecutor) {
            this.postExecutor = postExecutor;
        }

        static void validateInitialLoadParams(@NonNull List<?> data, int position, int totalCount) {
            // A negative start position is rejected.
            if (position < 0) {
                throw new IllegalArgumentException("Position must be non-negative");
            }
            // Position 10 with 5 items ends at 15, so a totalCount of 12 throws.
            if (data.size() + position > totalCount) {
                throw new IllegalArgumentException("List size + position too large, last item in list beyond totalCount.");
            }
            // An empty first page is allowed only for an empty data set, that is, totalCount 0.
            if (data.size() == 0 && totalCount > 0) {
                throw new IllegalArgumentException("Initial result cannot be empty if items are present in data set.");
            }
        }

        /**
         * Returns true when it has sent the invalid result. That uses up this dispatcher's single
         * delivery, so the caller must not send its own.
         */
        boolean dispatchInvalidResultIfInvalid() {
            if (dataSource.isInvalid()) {
                dispatchResultToReceiver(PageResult.<T>getInvalidResult());
                return true;
            }
            return false;
        }

        void dispatchResultToReceiver(@NonNull final PageResult<T> result) {
            Executor executor;
            synchronized (this) {
                // The flag makes a second onResult fail fast instead of delivering twice.
                if (dispatched) {
                    throw new IllegalStateException("callback.onResult already called, cannot call again.");
                }
                dispatched = true;
                // The executor is read under the same lock as setPostExecutor, so a concurrent
                // change is either seen in full or not at all. The receiver then runs outside the
                // lock, so a slow callback cannot block setPostExecutor.
                executor = postExecutor;
            }
            if (executor == null) {
                receiver.onPageResult(resultType, result);
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onPageResult(resultType, result);
                    }
                });
            }
        }
    }
}
