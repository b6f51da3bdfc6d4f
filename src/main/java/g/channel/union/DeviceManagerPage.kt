/*
 * Lists the devices returned by PersonalApi.fetchLoginDevices, fetched once when the view is
 * initialized and observed with this page as the lifecycle owner. On success the shared devices
 * list is filled, and empty or null data shows the blank view. On failure the page shows the blank
 * view and a toast. Every outcome is reported to LoginMonitor with the elapsed time or an error
 * code and the current user id.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ugame.sdk.module.account.personal.api.PersonalApi
import com.bytedance.ugame.sdk.module.account.personal.bean.Device
import com.bytedance.ugame.sdk.module.account.personal.bean.DeviceListInfo
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.ToastUtils

class DeviceManagerPage: ActionBarPage() {

    /**
     * The adapter wraps this same list, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private val devices = ArrayList<Device>()
    private val deviceAdapter = DeviceListAdapter(devices)

    override fun getInflateRes(): Int = R.layout.fragment_device_manager

    override fun getActionBarTitle(): String? = SdkCoreData.appContext.getString(R.string.device_manager_title)

    override fun getPageName(): String? = "dev_admin"

    override fun onInitView(view: View) {
        showLoadingView()
        // Throws if the fragment view or rv_device_list is missing.
        val recyclerView: RecyclerView = this.view!!.findViewById(R.id.rv_device_list)!!
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = deviceAdapter
        // Monitor
        val startTime = System.currentTimeMillis()
        // API
        PersonalApi.fetchLoginDevices().observe(this, Observer<ApiResponse<DataResponse<DeviceListInfo>>> { apiResponse ->
            val current = System.currentTimeMillis()
            val user = LoginManager.getInstance().currentUser
            // Falls back to 0 when there is no current user.
            val userId = user?.userId ?: 0L
            if (apiResponse.isApiSuccess()) {
                val getDeviceResp = apiResponse?.body
                val deviceListInfo = getDeviceResp?.data
                if (deviceListInfo != null) {
                    if (deviceListInfo.deviceList.isNotEmpty()) {
                        showContentView()
                        devices.clear()
                        devices.addAll(deviceListInfo.deviceList)
                        deviceAdapter.notifyDataSetChanged()
                    } else {
                        showBlankView()
                    }
                } else {
                    showBlankView()
                }
                // Success is reported with the elapsed milliseconds even when the blank view is
                // shown.
                LoginMonitor.reportLogoutDeviceSuccess(current - startTime, userId)
            } else {
                showBlankView()
                if (apiResponse.isNetworkError()) {
                    ToastUtils.showToast(context, R.string.union_account_error_network)
                    // -3000 marks network errors.
                    LoginMonitor.reportLogoutDeviceFail(-3000, apiResponse?.errorMessage, userId)
                } else {
                    ToastUtils.showToast(context, R.string.union_account_error_unknown)
                    val errorContent = apiResponse?.body
                    // Uses the API code, or -1 when there is no body.
                    LoginMonitor.reportLogoutDeviceFail(errorContent?.code ?: -1, apiResponse?.errorMessage, userId)
                }
            }
        })
    }
}
