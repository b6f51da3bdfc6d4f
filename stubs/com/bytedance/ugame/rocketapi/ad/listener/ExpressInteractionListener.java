// Stand-in for the host's API: hears a banner or interaction ad's life.
package com.bytedance.ugame.rocketapi.ad.listener;

import android.view.View;

import com.bytedance.ugame.rocketapi.ad.ShowableAd;

public interface ExpressInteractionListener {
    void onAdClicked(View view, int type);

    void onAdShow(View view, int type);

    /** ad is the ad to show for interaction ads, null for banners (the view is the banner). */
    void onRenderSuccess(View view, float width, float height, ShowableAd ad);

    void onRenderFail(View view, String message, int code);

    void onAdDismiss();
}
