package kotlinx.android.synthetic.main;

import android.support.v4.app.Fragment;
import android.view.View;

/** Looks a view up in a fragment's view; null while the fragment has no view. */
public final class FragmentViews {
    private FragmentViews() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.<T>findViewById(id);
    }
}
