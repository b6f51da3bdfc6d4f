/*
 * Decides from a coupon's package, URL, install state and status whether its game should be
 * offered for download.
 */
package g.channel.union

import android.content.Context
import com.ralrino.AppInstallChecker

/**
 * 用于决定是否在线下载
 * */
fun VipCouponItem.shouldDownload(context: Context): Boolean {
    // The install check runs only when packageName is non-empty, and only uncollected coupons
    // (status 1) qualify.
    return packageName?.isNotEmpty() == true
            && downloadUrl?.isNotEmpty() == true
            && !AppInstallChecker.isAppInstalled(context, packageName)
            && this.status == VipCouponItem.STATUS_UNCOLLECTED
}
