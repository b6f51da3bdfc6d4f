/*
 * Builds the drawer's More page: rows that open the settings, customer service and contact pages,
 * an unread badge for customer service, and an update button driven by the update service. Both
 * services come from ServiceManager and may be null, and then their calls are skipped. The update
 * LiveData feeds applyUpdateState and stores each state code in updateStatus, which the button's
 * click handler maps to an action. Unread counts arrive through the RedDotCallback registered in
 * onInitView and removed in onDestroy.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ralrino.ToastUtils
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.download.api.IUpdateService
import com.bytedance.ugame.module.download.api.UpdateState
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService
class MorePage : ActionBarPage(), RedDotCallback {

    /**
     * Looked up in onCreate and used by onInitView, onDestroy and the customer-service row. Null
     * means every customer-service call is skipped.
     */
    private var customerService: ICustomerService? = null

    /**
     * Set when customer service is opened. onResume clears it after asking the service to refresh,
     * so the refresh happens once per visit.
     */
    private var needRefreshRedDot = false

    // last state reported by the update service, decides what the update button does
    private var updateStatus = 0

    /**
     * Resolved when the page object is constructed. If it is null, the update button does nothing
     * and no state is observed, so the update row keeps its layout default.
     */
    private val updateService : IUpdateService? = ServiceManager.get().getService(IUpdateService::class.java)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customerService = ServiceManager.get().getService(ICustomerService::class.java)
        mEnterTime = System.currentTimeMillis()
    }

    override fun onDestroy() {
        super.onDestroy()
        customerService?.unregisterRedDotCallback(this)
    }

    override fun getInflateRes(): Int =
        R.layout.union_drawer_layout_more

    override fun onInitView(view: View) {
        customerService?.registerRedDotCallback(this)
        view!!.findViewById<LinearLayout>(R.id.ll_settings)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val args = Bundle()
                // Tells SettingsPage that it was opened from this page.
                args.putString("page_enter_from", "more")
                val pushPage = SettingsPage()
                pushPage.arguments = args
                curNavController.navigate(pushPage, "SettingsPage")
            }
        })
        view!!.findViewById<LinearLayout>(R.id.ll_customer_service)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (activity != null) {
                    customerService?.openCustomerService(activity!!)
                    needRefreshRedDot = true
                }
            }
        })
        view!!.findViewById<LinearLayout>(R.id.ll_contact)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val pushPage = ContactPage()
                curNavController.navigate(pushPage, "ContactPage")
            }
        })
        view!!.findViewById<FrameLayout>(R.id.fl_update_action)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Maps the last observed state to an action: 1 start, 2 pause, 3 resume, 4
                // restart, 5 install. A state of 0, or any other code, does nothing.
                when (updateStatus) {
                    1 -> {
                        updateService?.startDownloadUpdate()
                    }
                    2 -> {
                        updateService?.pauseDownloadUpdate()
                    }
                    3 -> {
                        updateService?.resumeDownloadUpdate()
                    }
                    4 -> {
                        updateService?.restartDownloadUpdate()
                    }
                    5 -> {
                        updateService?.installUpdate()
                    }
                }
            }
        })
        // Observed with this page as the lifecycle owner. State 0 hides the button; 1 and 5 show a
        // full bar with a start or install label; 2 and 3 show the reported progress, and for 2
        // that progress is passed into the label text.
        updateService?.getUpdateState()?.observe(this, object : Observer<UpdateState> {
            override fun onChanged(updateState: UpdateState?) {
                if (updateState != null) {
                    when (updateState.state) {
                        0 -> applyUpdateState(false)
                        1 -> applyUpdateState(true, 100, getString(R.string.union_drawer_more_update_action_download_start))
                        2 ->  applyUpdateState(true, updateState.progress.toInt(), getString(R.string.union_drawer_more_update_progress, updateState.progress.toInt()))
                        5 -> applyUpdateState(true, 100, getString(R.string.union_drawer_more_update_action_install))
                        3 -> applyUpdateState(true, updateState.progress.toInt(), getString(R.string.union_drawer_more_update_action_download_continue))
                        4 -> {
                            applyUpdateState(true, 100, getString(R.string.union_drawer_more_update_action_download_retry))
                            // The failure toast appears only when the state switches from
                            // downloading to failed. A 4 right after a 2 shows it, but a 4 seen
                            // first after the page opens, while updateStatus is still 0, only
                            // shows the retry label.
                            if (updateStatus == 2) {
                                ToastUtils.showToast(activity, R.string.union_drawer_more_update_download_failed)
                            }
                        }
                    }
                    // Stored after the switch so the check above still sees the previous state.
                    updateStatus = updateState.state
                }
            }
        })

        // When isMSdk is true, the update and contact rows are hidden.
        if (SdkCoreData.isMSdk()) {
            view!!.findViewById<LinearLayout>(R.id.ll_update)!!.visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_contact)!!.visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_update)!!.visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_contact)!!.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        if (needRefreshRedDot) {
            ServiceManager.get().getService(ICustomerService::class.java)?.refreshRedDot()
            needRefreshRedDot = false
        }
    }

    override fun getPageName(): String? =
        "more"

    /**
     * A count above zero shows the dot and a hint built from the count. A count of zero or less
     * hides both.
     */
    override fun onUnreadCountChanged(count: Int) {
        if (count > 0) {
            view!!.findViewById<View>(R.id.view_red_dot)?.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_customer_desc)?.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_customer_desc)?.text = getString(R.string.union_drawer_customer_service_hint, count)
        } else {
            view!!.findViewById<View>(R.id.view_red_dot)?.visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_customer_desc)?.visibility = View.GONE
        }
    }


    /**
     * Shows the action button and hides the no-update hint, or the reverse. Progress defaults to
     * 0, and a blank actionTxt keeps the previous label, so applyUpdateState(false) hides the
     * button and resets the bar without changing its text.
     */
    private fun applyUpdateState(enable: Boolean, progress : Int = 0, actionTxt : String = "") {
        view!!.findViewById<TextView>(R.id.tv_no_update_hint)!!.visibility = if (enable) View.GONE else View.VISIBLE

        view!!.findViewById<FrameLayout>(R.id.fl_update_action)!!.visibility = if (enable) View.VISIBLE else View.GONE
        view!!.findViewById<ProgressBar>(R.id.pb_update)!!.setProgress(progress);
        if (actionTxt.isNotBlank()) {
            view!!.findViewById<TextView>(R.id.tv_update_action)!!.setText(actionTxt)
        }
    }
}
