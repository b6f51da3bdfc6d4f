/*
 * Decides whether a gift's app should be offered for download.
 */
package g.channel.union

import android.content.Context
import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.ralrino.AppInstallChecker

fun GiftItem.shouldDownload(context: Context?): Boolean {
    if (packageName.isNullOrEmpty() || downloadUrl.isNullOrEmpty()) return false
    // Requires that the app is not already installed and that the gift is still marked
    // uncollected.
    return !AppInstallChecker.isAppInstalled(context, packageName) && isUnCollected
}
