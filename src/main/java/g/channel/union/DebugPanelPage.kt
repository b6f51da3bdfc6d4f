/*
 * Shows a read-only debug page of app and SDK identifiers and lets the user copy any shown value
 * by long-pressing its row. onInitView fills each label once from the SDK config, the app log, the
 * package manager and Build, then makes this page the long-click listener of every row layout.
 * onLongClick reads the value back from the pressed row's second child, so each copyable row must
 * stay a two-child group with the value last.
 */
package g.channel.union

import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bytedance.applog.AppLog
import com.ralrino.ClipboardUtil
import org.apache.commons.lang3.StringUtils
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.bytedance.ugame.sdk.module.core.internal.network.ttnet.TTNetUtil
class DebugPanelPage : ActionBarPage(), View.OnLongClickListener {

    override fun getActionBarTitle(): String? = "Debug Panel"

    override fun getPageName(): String? = null

    /**
     * Values are read once each time the view is built, and nothing here refreshes them, so a
     * value that changes later shows only when the view is built again.
     */
    override fun onInitView(view: View) {
        view!!.findViewById<TextView>(R.id.tv_app_id)!!.text = SdkCoreData.getInstance().config.appId
        view!!.findViewById<TextView>(R.id.tv_package_name)!!.text = view.context.packageName
        view!!.findViewById<TextView>(R.id.tv_bddid)!!.text = AppLog.getDid()
        // Shows the device id after TTNetUtil.longHashCode, written as a decimal string.
        view!!.findViewById<TextView>(R.id.tv_bddid_hash)!!.text = TTNetUtil.longHashCode(AppLog.getDid()).toString()
        view!!.findViewById<TextView>(R.id.tv_sdk_version)!!.text = GameSdkConfig.SDK_VERSION
        view!!.findViewById<TextView>(R.id.tv_plugin_version)!!.text = GameSdkConfig.PLUGIN_VERSION.toString()
        view!!.findViewById<TextView>(R.id.tv_app_version)!!.text = getAppVersion()
        view!!.findViewById<TextView>(R.id.tv_sdk_open_id)!!.text = GameSdkConfig.getUniqueId()
        view!!.findViewById<TextView>(R.id.tv_uid)!!.text = GameSdkConfig.getsUserId().toString()
        view!!.findViewById<TextView>(R.id.tv_channel)!!.text = SdkCoreData.getInstance().getConfig().channel
        view!!.findViewById<TextView>(R.id.tv_hostabi)!!.text = Build.CPU_ABI;
        // All rows share this listener, and onLongClick tells them apart only by their child
        // layout, not by id.
        view!!.findViewById<LinearLayout>(R.id.layout_appid)!!.setOnLongClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_bddid)!!.setOnLongClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_bddid_hash)!!.setOnLongClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_pkgname)!!.setOnLongClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_plugin_version)!!.setOnLongClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_sdk_open_id)!!.setOnLongClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_sdk_version)!!.setOnLongClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_uid)!!.setOnLongClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_hostabi)!!.setOnLongClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_channel)!!.setOnLongClickListener(this)
    }

    /**
     * Joins versionName and versionCode with an underscore, so 1.2.0 and 120 give "1.2.0_120".
     * Returns an empty string when there is no context or the package lookup fails.
     */
    fun getAppVersion(): String {
        var version = ""
        if (context != null) {
            try {
                val info = context!!.packageManager.getPackageInfo(context!!.packageName, 0)
                version = info.versionName + "_" + info.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return version
    }

    override fun getInflateRes(): Int = R.layout.union_drawer_layout_debug_panel

    override fun onLongClick(view: View?): Boolean {
        val context = view?.context
        if (view is ViewGroup) {
            // Only a row with exactly two children, the second a TextView, is copied. Any other
            // view falls through to false, so the long click is not consumed.
            if (view.childCount == 2) {
                val ch = view.getChildAt(1)
                if (ch is TextView) {
                    val txt = (ch as TextView).text.toString()
                    try {
                        if (context != null && !StringUtils.isEmpty(txt)) {
                            ClipboardUtil.copyText(context, "", txt)
                        }
                        Toast.makeText(context, "已复制到粘贴板", Toast.LENGTH_SHORT).show()
                        return true
                    } catch (e: RuntimeException) {
                        // A RuntimeException from the copy or the toast returns false, which
                        // leaves the long click unconsumed.
                        return false
                    }
                }
            }
        }
        return false
    }
}
