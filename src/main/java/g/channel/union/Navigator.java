package g.channel.union;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The page stack of one container view: the first page is the root, each later one goes on the
 * back stack under its tag.
 */
public class Navigator {
    private final int containerId;
    private final FragmentManager fragmentManager;

    public Navigator(int containerId, FragmentManager fragmentManager) {
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;
    }

    public void navigate(Fragment fragment) {
        navigate(fragment, fragment.getClass().getSimpleName());
    }

    public void navigate(Fragment fragment, String tag) {
        if (fragmentManager.findFragmentById(containerId) == null) {
            fragmentManager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
            return;
        }
        fragmentManager.beginTransaction().replace(containerId, fragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Makes the fragment the only page.
     */
    public void replace(Fragment fragment) {
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public void popBackStack() {
        fragmentManager.popBackStack();
    }

    public void popBackStackTo(String tag, int flags) {
        fragmentManager.popBackStack(tag, flags);
    }

    public boolean isAtRoot() {
        return fragmentManager.getBackStackEntryCount() == 0;
    }
}
