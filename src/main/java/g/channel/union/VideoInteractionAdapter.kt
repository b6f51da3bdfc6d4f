/*
 * Forwards each callback of both the full-screen and reward video listeners to one
 * VideoInteractionListener. A single instance can therefore serve either ad type, with no logic
 * added on the way.
 */
package g.channel.union

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.ugame.rocketapi.ad.listener.VideoInteractionListener

class VideoInteractionAdapter(private val listener: VideoInteractionListener) :
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener,
        TTRewardVideoAd.RewardAdInteractionListener {

    /**
     * The verify flag, amount and possibly-null name pass through exactly as received.
     */
    override fun onRewardVerify(verify: Boolean, amount: Int, name: String?) {
        listener.onRewardVerify(verify, amount, name)
    }

    override fun onSkippedVideo() {
        listener.onSkippedVideo()
    }

    override fun onAdShow() {
        listener.onAdShow()
    }

    override fun onAdVideoBarClick() {
        listener.onAdVideoBarClick()
    }

    override fun onVideoComplete() {
        listener.onVideoComplete()
    }

    override fun onAdClose() {
        listener.onAdClose()
    }

    override fun onVideoError() {
        listener.onVideoError()
    }

}
