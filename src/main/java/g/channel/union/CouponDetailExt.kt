/*
 * True only for an uncollected coupon that has a package name and download URL and whose app is
 * not installed.
 */
package g.channel.union

import android.content.Context
import com.ralrino.AppInstallChecker

internal fun CouponDetail.shouldDownload(context: Context?) = packageName != null && packageName.isNotEmpty() &&
		!downloadUrl.isNullOrEmpty() &&
		!AppInstallChecker.isAppInstalled(context, packageName) &&
		status == CouponDetail.STATUS_UNCOLLECTED
