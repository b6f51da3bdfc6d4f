/*
 * Fragment whose click listener ignores every click it receives.
 */
package g.channel.union;

import android.support.v4.app.Fragment;
import android.view.View;

public class EmptyClickFragment extends Fragment implements  View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

}
