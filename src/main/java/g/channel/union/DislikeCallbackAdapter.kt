/*
 * Bridges the ad SDK's dislike callback to the game-facing DislikeCallback, passing each select,
 * cancel and refuse event through with unchanged arguments.
 */
package g.channel.union

import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.ugame.rocketapi.ad.listener.DislikeCallback

class DislikeCallbackAdapter(private val callback: DislikeCallback) : TTAdDislike.DislikeInteractionCallback {
  override fun onSelected(position: Int, value: String?) = callback.onSelected(position, value)
  override fun onCancel() = callback.onCancel()
  override fun onRefuse() = callback.onRefuse()
}
