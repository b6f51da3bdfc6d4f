/*
 * Adapts TTSplashAd interaction callbacks to the app's SplashInteractionListener. Click, skip,
 * show and time-over events pass straight through, with view and type unchanged.
 */
package g.channel.union

import android.view.View
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.bytedance.ugame.rocketapi.ad.listener.SplashInteractionListener

class SplashInteractionAdapter(private val listener: SplashInteractionListener):
        TTSplashAd.AdInteractionListener {

    override fun onAdClicked(view: View?, type: Int) {
        listener.onAdClicked(view, type)
    }

    override fun onAdSkip() {
        listener.onAdSkip()
    }

    override fun onAdShow(view: View?, type: Int) {
        listener.onAdShow(view, type)
    }

    override fun onAdTimeOver() {
        listener.onAdTimeOver()
    }
}
