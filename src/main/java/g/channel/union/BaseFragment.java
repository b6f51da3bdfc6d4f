package g.channel.union;

import android.support.v4.app.Fragment;

/**
 * A page shown in a container; getCurNavController gives the navigator of that container.
 */
public class BaseFragment extends Fragment {

    public Navigator getCurNavController() {
        Navigator navigator = NavigatorRegistry.get(getId());
        return navigator != null ? navigator : new Navigator(getId(), getFragmentManager());
    }
}
