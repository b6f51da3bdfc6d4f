/*
 * Builds analytics events for drawer pages and for gift and coupon actions. Each report method
 * puts its arguments into a fresh JSONObject under shared key constants and passes it, with a
 * fixed event name, to SdkCoreData's sendLog. The public page and status constants are values that
 * callers pass in as arguments, and nothing here checks that an argument is one of them. The
 * methods keep no state, so they can be called in any order.
 */
package com.bytedance.ralrino.module.drawer.api.utils

import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import org.json.JSONObject

class DrawerAppLogUtils {
    companion object {
        const val MAIN_PANEL = "main"
        const val USER_CENTER_PANEL = "usercenter"
        const val WELFARE_PANEL = "welfare"
        const val GIFT_PANEL = "gift"
        const val MORE_PANEL = "more"

        const val POP_BALL_PANEL = "popball"

        const val SET_PANEL = "set"
        const val H5 = "h5"
        const val WALLET = "package"
        const val VIP = "vip_page"
        const val NOTICE_DETAIL = "noticedetail"
        const val ACTIVITY_DETAIL = "activitydetail"

        // 礼包详情页
        const val GIFT_DETAIL_PANEL = "giftdetail"

        // 我的礼包列表页
        const val MY_GIFT_PANEL = "mygift"

        // 我的神券列表页
        const val MY_COUPON = "mycoupon"

        // 用户中心订单列表页
        const val ORDER = "order"

        const val COUPON_LIST = "coupon_list"
        const val COUPON_DETAIL = "coupon_detail"

        /**
         * These private JSON key names are shared by the report methods below, so changing one
         * renames that field in every event that uses it.
         */
        private const val PAGE = "page"
        private const val RESULT_TYPE = "result_type"
        private const val COUPON_STATUS = "coupon_status"
        private const val GIFT_ID = "gift_id"
        private const val GIFT_NAME = "gift_name"
        private const val COUPON_ID = "coupon_id"
        private const val COUPON_NAME = "coupon_name"
        private const val FAIL_STATUS = "fail_status"
        private const val FAIL_MSG = "fail_msg"
        private const val DURATION = "duration"
        private const val ENTER_FROM = "enter_from"

        // 可领取
        const val COUPON_STATUS_AVAILABLE = 1

        // 已领取
        const val COUPON_STATUS_COLLECTED = 2

        // 可兑换
        const val COUPON_STATUS_USABLE = 3

        // 已使用
        const val COUPON_STATUS_USED = 4

        // 已过期
        const val COUPON_STATUS_EXPIRED = 5

        // 已抢光
        const val COUPON_STATUS_OUT_OF_STOCK = 6

        // 不可领取
        const val COUPON_STATUS_UNAVAILABLE = 7

        fun reportPageShow(page: String, enterFrom: String) {
            val bundle = JSONObject()
            bundle.put(PAGE, page)
            bundle.put(ENTER_FROM, enterFrom)
            SdkCoreData.getInstance().sendLog("page_show", bundle)
        }

        /**
         * duration is written exactly as given, with no unit conversion, so the caller's unit
         * reaches the log.
         */
        fun reportPageExit(page: String, enterFrom: String, duration: Long) {
            val bundle = JSONObject()
            bundle.put(PAGE, page)
            bundle.put(ENTER_FROM, enterFrom)
            bundle.put(DURATION, duration)
            SdkCoreData.getInstance().sendLog("page_exit", bundle)
        }

        /**
         * resultType is forwarded unchanged. failStatus and failMsg default to -1 and "" for calls
         * that omit them.
         */
        fun reportGiftGet(
            page: String,
            giftId: String,
            giftName: String,
            resultType: Int,
            failStatus: Int? = -1,
            failMsg: String? = ""
        ) {
            val bundle = JSONObject()
            bundle.put(PAGE, page)
            bundle.put(GIFT_ID, giftId)
            bundle.put(GIFT_NAME, giftName)
            bundle.put(RESULT_TYPE, resultType)
            // Android's JSONObject.put removes the key when the value is null, so passing null
            // explicitly omits fail_status or fail_msg instead of sending a default.
            bundle.put(FAIL_STATUS, failStatus)
            bundle.put(FAIL_MSG, failMsg)
            SdkCoreData.getInstance().sendLog("gift_get", bundle)
        }

        fun reportGiftItemShow(page: String, giftId: String, giftName: String) {
            val bundle = JSONObject()
            bundle.put(PAGE, page)
            bundle.put(GIFT_ID, giftId)
            bundle.put(GIFT_NAME, giftName)
            SdkCoreData.getInstance().sendLog("gift_show", bundle)
        }

        fun reportCouponShow(page: String, couponId: String, couponName: String, couponStatus: Int) {
            val bundle = JSONObject()
            bundle.put(PAGE, page)
            bundle.put(COUPON_ID, couponId)
            bundle.put(COUPON_NAME, couponName)
            bundle.put(COUPON_STATUS, couponStatus)
            SdkCoreData.getInstance().sendLog("coupon_show", bundle)
        }

        /**
         * failStatus defaults to 0 here, unlike reportGiftGet's -1, so the two events carry
         * different default fail_status values.
         */
        fun reportCouponGet(
            page: String,
            couponId: String,
            couponName: String,
            success :Boolean,
            failStatus: Int? = 0,
            failMsg: String? = ""
        ) {
            val bundle = JSONObject()
            bundle.put(PAGE, page)
            bundle.put(COUPON_ID, couponId)
            bundle.put(COUPON_NAME, couponName)
            // The Boolean becomes 1 for success and 0 for failure, so coupon_get's result_type is
            // numeric like gift_get's.
            bundle.put(RESULT_TYPE,if (success) { 1 } else { 0 })
            bundle.put(FAIL_STATUS, failStatus)
            bundle.put(FAIL_MSG, failMsg)
            SdkCoreData.getInstance().sendLog("coupon_get", bundle)
        }

        fun reportGiftKeyCopy(page: String, giftId: String, giftName: String) {
            val bundle = JSONObject()
            bundle.put(PAGE, page)
            bundle.put(GIFT_ID, giftId)
            bundle.put(GIFT_NAME, giftName)
            SdkCoreData.getInstance().sendLog("gift_copy", bundle)
        }

        /**
         * Unlike the other methods, this adds user identifiers from GameSdkConfig. The user id is
         * sent as a string via toString, and a null game name becomes an empty string.
         */
        fun reportGotoGameStation(gamesName: String?, page: String) {
            val bundle = JSONObject()
            val uid = GameSdkConfig.getsUserId()
            bundle.put("passport_uid", uid.toString())
            bundle.put("sdk_open_id", GameSdkConfig.getUniqueId())
            bundle.put("goto_game_name", gamesName ?: "")
            // The literal "page" equals the PAGE constant, so this event uses the same key as the
            // others.
            bundle.put("page", page)
            SdkCoreData.getInstance().sendLog("goto_game_station", bundle)
        }
    }
}
