/*
 * Keeps one Navigator per container view id in a process-wide static map. create builds one and
 * registers it. get looks it up and returns null when none is registered. destroy drops it.
 */
package g.channel.union;

import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

/**
 * The navigators of the screens that are open, by container view id.
 */
public class NavigatorRegistry {
    private static final SparseArray<Navigator> NAVIGATORS = new SparseArray<>();

    public static Navigator create(int containerId, FragmentManager fragmentManager) {
        Navigator navigator = new Navigator(containerId, fragmentManager);
        // A second create for the same id replaces the earlier navigator.
        NAVIGATORS.put(containerId, navigator);
        return navigator;
    }

    public static Navigator get(int containerId) {
        return NAVIGATORS.get(containerId);
    }

    public static void destroy(int containerId) {
        NAVIGATORS.remove(containerId);
    }
}
