/*
 * Bridge handler that turns a web page's openVipPrivilege call into a page fragment plus
 * arguments, handed to the constructor's callback. A caller rejected by WebUrlResolver.isEnabled
 * gets an error result. Otherwise the privilege type picks the page, and the result is success.
 */
package g.channel.union

import android.os.Bundle
import android.support.v4.app.Fragment

import com.ralrino.BridgeCallContext
import com.ralrino.BridgeContext
import com.ralrino.BridgeMethod
import com.ralrino.BridgeParam
import com.ralrino.BridgeResult
import com.ralrino.WebUrlResolver

import org.json.JSONObject

class VipPrivilegeHandler(val callback: (Fragment, Bundle) -> Unit) {

    @BridgeMethod(privilege = "public", sync = "SYNC", value = "openVipPrivilege")
    fun openVipPrivilege(@BridgeContext requester: BridgeCallContext?, @BridgeParam("__all_params__") params: JSONObject?): BridgeResult {
        if (WebUrlResolver.isEnabled(requester)) {
            // optInt gives 0 for a missing key and the elvis operator covers null params, so both
            // end at 0, which matches no branch below.
            val privilegeType = params?.optInt("privilege_type") ?: 0
            val privilegeLevel = params?.optInt("privilege_level") ?: 0
            // A missing enter_from defaults to "vip_page", but null params leave enterFrom null in
            // the bundle.
            val enterFrom = params?.optString("enter_from", "vip_page")
            // Types outside 1 to 3 trigger no callback yet still report success. For example, type
            // 3 with level 5 gives VipCouponsPage with coupon_type 2 and vip_level 5.
            when (privilegeType) {
                PRIVILEGE_TYPE_GIFT -> {
                    callback(VipGiftPage(), Bundle().apply { putInt("vip_level", privilegeLevel); putString("page_enter_from",  enterFrom) })
                }
                PRIVILEGE_TYPE_PLATFORM_COUPON -> {
                    callback(VipCouponsPage(), Bundle().apply {
                        // Coupon numbering differs from the privilege constants: platform coupons
                        // are 1 here and games coupons 2.
                        putInt("coupon_type", 1)
                        putInt("vip_level", privilegeLevel)
                        putString("page_enter_from",  enterFrom)
                    })
                }
                PRIVILEGE_TYPE_GAMES_COUPON -> {
                    callback(VipCouponsPage(), Bundle().apply {
                        putInt("coupon_type", 2)
                        putInt("vip_level", privilegeLevel)
                        putString("page_enter_from",  enterFrom)
                    })
                }
            }
            return BridgeResult.success(JSONObject(), "success")
        } else {
            return BridgeResult.error()
        }
    }

    companion object {
        const val PRIVILEGE_TYPE_GIFT = 1

        const val PRIVILEGE_TYPE_PLATFORM_COUPON = 2

        const val PRIVILEGE_TYPE_GAMES_COUPON = 3
    }
}
