package g.channel.union;

import android.view.View;

/**
 * A click listener that lets through one click per half second (UiHelper.isClickValid), so a
 * double tap does not run an action twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (UiHelper.isClickValid()) {
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
