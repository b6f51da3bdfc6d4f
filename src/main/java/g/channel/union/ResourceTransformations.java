/*
 * Builds a ResourceLiveData that follows the source through the function. follow() is called
 * before the object is returned, so observers attach to an already-wired result.
 */
package g.channel.union;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;

public class ResourceTransformations {
    public static <X, Y> ResourceLiveData<Y> mapResource(LiveData<X> source, Function<X, LiveData<Y>> function) {
        ResourceLiveData<Y> result = new ResourceLiveData<>();
        result.follow(source, function);
        return result;
    }
}
