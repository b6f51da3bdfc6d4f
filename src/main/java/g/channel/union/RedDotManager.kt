package g.channel.union

import android.content.Intent
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ugame.framework.module.applog.AppLogContext
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.bytedance.ugame.sdk.module.customer_service.CustomerServicePollingService
import com.bytedance.ugame.sdk.module.customer_service.api.CustomServiceQueryApi
import com.google.gson.JsonObject

/**
 * Asks the customer service server for the unread message count and tells the registered
 * callbacks; the first registration also starts polling every minute.
 */
class RedDotManager(private val api: CustomServiceQueryApi?) {
    private val callbacks = LinkedHashSet<RedDotCallback>()

    fun registerRedDotCallback(callback: RedDotCallback) {
        val first = callbacks.isEmpty()
        callbacks.add(callback)
        if (first) {
            val context = SdkCoreData.appContext
            context.startService(Intent(context, CustomerServicePollingService::class.java)
                .setAction(CustomerServicePollingService.POLLING_ACTION)
                .putExtra(CustomerServicePollingService.REPEAT_INTERVAL, POLL_INTERVAL))
        }
    }

    fun unregisterRedDotCallback(callback: RedDotCallback) {
        callbacks.remove(callback)
    }

    fun refreshRedDot() {
        val did = AppLogContext.getInstance().serverDeviceId
        api?.queryUnreadCount(did, SdkCoreData.getInstance().config?.appId)?.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>?, response: SsResponse<JsonObject>?) {
                val body = response?.body() ?: return
                if (body.get("code")?.asInt != 0) return
                val count = body.getAsJsonObject("data")?.get("unread_count")?.asInt ?: 0
                callbacks.toList().forEach { it.onUnreadCountChanged(count) }
            }

            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {}
        })
    }

    companion object {
        const val POLL_INTERVAL = 60_000L
    }
}
