// Stand-in for the host's API: hears the load of a splash ad.
package com.bytedance.ugame.rocketapi.ad.listener;

import android.view.View;

public interface SplashLoadListener {
    void onLoad(View splashView);

    void onTimeout();

    void onError(int code, String message);
}
