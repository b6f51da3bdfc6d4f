/*
 * Gives subclasses one blocking loading dialog: showLoading creates it on first use and reuses it,
 * hideLoading dismisses it when visible, and onDestroy hides it so it does not outlive the
 * activity.
 */
package g.channel.union;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

/**
 * Activity base of the SDK's screens, with a loading indicator over the content.
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog loading;

    public void showLoading() {
        // Skipped while finishing, so no dialog window is opened for a screen that is going away.
        if (isFinishing()) {
            return;
        }
        if (loading == null) {
            loading = new Dialog(this);
            loading.setCancelable(false);
            loading.setContentView(new ProgressBar(this));
        }
        loading.show();
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
