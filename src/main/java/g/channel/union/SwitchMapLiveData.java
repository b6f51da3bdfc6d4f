/*
 * Keeps at most one inner LiveData as a source. Each value from the outer source goes through the
 * function. When the result differs from current, the old inner source is removed and the new one
 * added, so only the latest inner LiveData's values are set on this one.
 */
package g.channel.union;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

/**
 * Follows the LiveData that the function gives for the latest source value, dropping the one
 * before (LiveDataUtils.switchMap).
 */
public class SwitchMapLiveData<T> extends MediatorLiveData<T> {
    /**
     * The inner LiveData now followed; null after the function returns null.
     */
    private LiveData<T> current;

    <X> void follow(LiveData<X> source, final Function<X, LiveData<T>> function) {
        addSource(source, new Observer<X>() {
            @Override
            public void onChanged(@Nullable X value) {
                LiveData<T> next = function.apply(value);
                // The same instance keeps its existing observer. Adding it again with a new
                // observer would make MediatorLiveData.addSource throw.
                if (current == next) {
                    return;
                }
                if (current != null) {
                    removeSource(current);
                }
                current = next;
                // A null result leaves no inner source, and this LiveData keeps its last value.
                if (current != null) {
                    addSource(current, new Observer<T>() {
                        @Override
                        public void onChanged(@Nullable T t) {
                            setValue(t);
                        }
                    });
                }
            }
        });
    }
}
