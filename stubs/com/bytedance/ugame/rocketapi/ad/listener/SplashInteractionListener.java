// Stand-in for the host's API: hears a splash ad's life.
package com.bytedance.ugame.rocketapi.ad.listener;

import android.view.View;

public interface SplashInteractionListener {
    void onAdClicked(View view, int type);

    void onAdShow(View view, int type);

    void onAdSkip();

    void onAdTimeOver();
}
