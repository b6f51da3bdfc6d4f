/*
 * Builds the settings page, which has a version row, the game name, an auto-login switch and a
 * logout row. onCreate reads the debug panel config into autoLoginEnabled before onInitView wires
 * the listeners, so the version row's tap handler can tell whether the debug panel may open. The
 * switch state is saved to shared preferences under "is_auto_login_enable" and read back with a
 * default of true. Logout goes through the IRocketCnApi service. In standalone mode the logout row
 * and its divider are hidden.
 */
package g.channel.union

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.framework.module.util.SpUtil
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ugame.module.drawer.settings.IDebugPanelSettings
import com.bytedance.ugame.module.drawer.view.SwitchButton
import com.bytedance.ugame.rocketapi.IRocketCnApi
import com.bytedance.ugame.rocketapi.account.IAccountCallback
import com.bytedance.ugame.rocketapi.account.UserInfoResult
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.AppLogHelper
import com.bytedance.news.common.settings.SettingsManager
import com.ralrino.ToastUtils

class SettingsPage : ActionBarPage() {
    /**
     * This is true only when the debug panel config exists and has dpEnabled. It gates opening
     * DebugPanelPage and has no link to the auto-login switch.
     */
    private var autoLoginEnabled = false
    var versionExpanded = false
    /**
     * The value -1 means no tap yet. Now minus -1 is far above 5000, so the first tap always
     * starts the count at 1.
     */
    var lastTapTime = -1L
    var tapCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mEnterTime = System.currentTimeMillis()
        val settings = SettingsManager.obtain(IDebugPanelSettings::class.java)
        val debugPanelConfig = settings.getDebugPanelConfig()
        // A null config leaves the flag false, and the tap sequence can then never open the debug
        // panel.
        autoLoginEnabled = debugPanelConfig != null && debugPanelConfig.dpEnabled
    }

    override fun getInflateRes(): Int {
        return R.layout.union_drawer_layout_settings
    }

    override fun onInitView(rootView: View) {
        view!!.findViewById<TextView>(R.id.tv_version_name)!!.text =
                ServiceManager.get().getService(IRocketCnApi::class.java)?.getChannelVersion()?: ""
        // This is reset on each view build, so after a rebuild the first full run of taps shows
        // the version code again instead of opening the panel.
        versionExpanded = false
        // Repeated taps on the version row first reveal the SDK version code, then open the debug panel
        view!!.findViewById<FrameLayout>(R.id.layout_version)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                // The 5-second window is measured from the previous tap, not the first one. Steady
                // taps each under 5 s apart keep counting; a longer pause restarts at 1.
                if (now - lastTapTime < 5000L) {
                    tapCount++
                } else {
                    tapCount = 1
                }
                lastTapTime = now
                // Example: six quick taps bring tapCount to 6 and append the SDK version code in
                // parentheses, then tapCount returns to 0. Six more quick taps then reach the else
                // branch.
                if (tapCount >= debugTapThreshold) {
                    if (!versionExpanded) {
                        val ver = "${ServiceManager.get().getService(IRocketCnApi::class.java)?.getChannelVersion()
                                ?: ""}(${GameSdkConfig.SDK_VERSION_CODE})"
                        view!!.findViewById<TextView>(R.id.tv_version_name)!!.text = ver
                        versionExpanded = true
                    } else {
                        // When the flag is false, a completed run only resets the count and the
                        // expanded text stays.
                        if (autoLoginEnabled) {
                            getCurNavController().navigate(DebugPanelPage(), "DebugPanelPage")
                        }
                    }
                    // The count is reset after either branch, so each action needs a full new run
                    // of threshold taps.
                    tapCount = 0
                }
            }
        })
        view!!.findViewById<TextView>(R.id.tv_game_name)!!.text = this.getGameName()
        view!!.findViewById<SwitchButton>(R.id.sb_auto_login)!!
                .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(checked: Boolean) {
                        view!!.findViewById<TextView>(R.id.tv_auto_login_notice)!!.visibility = if (checked) View.GONE else View.VISIBLE
                        // Saves the choice that is read back below when the view is built next
                        // time.
                        SpUtil.setSharedPreferences("is_auto_login_enable", checked, activity)
                    }
                })
        view!!.findViewById<FrameLayout>(R.id.fl_logout)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //退出游戏
                ServiceManager.get().getService(IRocketCnApi::class.java).logout(activity, object : IAccountCallback<UserInfoResult> {
                    override fun onSuccess(userInfo: UserInfoResult?) {
                        //登出成功
                        AppLogHelper.onEvent("logout")
                        activity?.finish()
                    }

                    override fun onFailed(userInfo: UserInfoResult?) {
                        //登出失败
                        ToastUtils.show(rootView.context, rootView.context.getString(R.string.union_drawer_settings_logout_failed))
                    }
                })
            }
        })
        // With the default of true, a preference that was never set shows the switch checked and
        // the notice hidden. A stored false keeps the layout's initial states.
        if (SpUtil.getSharedPreferences("is_auto_login_enable", activity, true)!!) {
            view!!.findViewById<SwitchButton>(R.id.sb_auto_login)!!.setChecked(true)
            view!!.findViewById<TextView>(R.id.tv_auto_login_notice)!!.visibility = View.GONE
        }
        // Standalone mode removes the logout entry point entirely, not just its action.
        if (SdkCoreData.getInstance().isStandAlone) {
            view!!.findViewById<View>(R.id.divider_logout)!!.visibility = View.GONE
            view!!.findViewById<FrameLayout>(R.id.fl_logout)!!.visibility = View.GONE
        }
    }

    override fun getActionBarTitle(): String? {
        return SdkCoreData.appContext.getString(R.string.union_drawer_settings_title)
    }

    private fun getGameName(): String {
        val context = SdkCoreData.appContext
        val packageManager = context.packageManager
        // Uses the package that appContext belongs to, so the label shown is that package's
        // application label.
        val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
        var appName: CharSequence = context.getPackageManager().
                getApplicationLabel(applicationInfo)
        return appName.toString()
    }

    override fun getPageName(): String? {
        return "set"
    }

    companion object {
        /**
         * The number of taps, each within 5 s of the last, needed for each step of the version-row
         * sequence.
         */
        const val debugTapThreshold = 6
    }
}
