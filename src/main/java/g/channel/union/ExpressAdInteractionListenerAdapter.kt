/*
 * Forwards a TTNativeExpressAd's interaction callbacks to an ExpressInteractionListener and
 * reports render outcomes to AdLoadMonitor. The isInteraction flag picks the reported ad type,
 * interaction or express. It also decides whether onRenderSuccess passes an InteractionAd wrapping
 * the ad or null.
 */
package g.channel.union

import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.ugame.module.ad.impl.showable.InteractionAd
import com.bytedance.ugame.rocketapi.ad.listener.ExpressInteractionListener

/**
 * @Description: pangolin广告的交互监听适配器，将pangolin的交互监听适配到rocket-sdk的交互监听
 */
class ExpressAdInteractionListenerAdapter(
    private val ad: TTNativeExpressAd,
    private val listener: ExpressInteractionListener,
    private val isInteraction: Boolean
) : TTNativeExpressAd.AdInteractionListener {

    override fun onAdClicked(view: View?, type: Int) {
        listener.onAdClicked(view, type)
    }

    override fun onAdShow(view: View?, type: Int) {
        listener.onAdShow(view, type)
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        listener.onRenderSuccess(view, width, height,
            if (isInteraction) InteractionAd(ad) else null
        )
        // Success is reported with the default code 0, which AdLoadMonitor records as status 0.
        AdLoadMonitor.reportStatus(if (isInteraction) AdLoadMonitor.AD_TYPE_INTERACTION else AdLoadMonitor.AD_TYPE_EXPRESS)  // 上报广告加载状态

    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) {
        listener.onRenderFail(view, msg, code)
        // The render code sets the status: any non-zero code is recorded as 1, together with msg.
        AdLoadMonitor.reportStatus(if(isInteraction) AdLoadMonitor.AD_TYPE_INTERACTION else AdLoadMonitor.AD_TYPE_EXPRESS, code, msg)
    }

    override fun onAdDismiss() {
        listener.onAdDismiss()
    }
}
