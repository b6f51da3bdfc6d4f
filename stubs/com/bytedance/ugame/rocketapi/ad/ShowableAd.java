// Stand-in for the host's API: a loaded ad the host shows when it likes.
package com.bytedance.ugame.rocketapi.ad;

import android.app.Activity;

public interface ShowableAd {
    boolean hasShown();

    void show(Activity activity);
}
