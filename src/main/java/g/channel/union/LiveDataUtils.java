/*
 * Builds a SwitchMapLiveData that follows the source through the function and returns it to the
 * caller.
 */
package g.channel.union;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;

public class LiveDataUtils {
    public static <X, Y> SwitchMapLiveData<Y> switchMap(LiveData<X> source, Function<X, LiveData<Y>> function) {
        SwitchMapLiveData<Y> result = new SwitchMapLiveData<>();
        result.follow(source, function);
        return result;
    }
}
