/*
 * Handles a tap on a device's remove button. It opens a confirmation dialog and, unless
 * FastClickUtil flags a rapid click, asks the server to log that device out. On success the device
 * is removed from the adapter's shared list and the whole list is redrawn. On failure a network or
 * unknown-error toast is shown. Each response the observer receives is also reported as a
 * device-delete event.
 */
package g.channel.union

import android.view.View
import com.bytedance.ugame.sdk.module.account.personal.api.PersonalApi
import com.bytedance.ugame.sdk.module.account.personal.bean.Device
import com.bytedance.ugame.sdk.module.account.personal.ui.dialog.RemoveDeviceDialog
import com.ralrino.ToastUtils

internal class DeviceRemoveClickListener(
    private val holder: DeviceListAdapter.DeviceViewHolder,
    private val adapter: DeviceListAdapter,
    private val device: Device,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = holder.itemView.context

        RemoveDeviceDialog(context) {
            // 判断是否快速点击
            if (FastClickUtil.isRapidClick(1000L)) return@RemoveDeviceDialog

            PersonalApi.logoutDevice2(device.deviceId).observeForever {
                if (it.isApiSuccess()) {
                    // The position was fixed at bind time and the list may have changed since, so the
                    // row is looked up again by device id.
                    val index = adapter.deviceList.indexOfFirst { d -> d.deviceId == device.deviceId }
                    if (index >= 0) {
                        adapter.deviceList.removeAt(index)
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    // A null response or a non-2xx status gives the network message. A 2xx reply
                    // whose body reports failure gives the unknown message.
                    if (it.isNetworkError()) {
                        ToastUtils.showToast(holder.itemView.context, R.string.union_account_error_network)
                    } else {
                        ToastUtils.showToast(holder.itemView.context, R.string.union_account_error_unknown)
                    }
                }

                // With no response or body, the report carries code -1 and an empty message.
                val body = it?.body
                val (errCode, errMsg) =
                        if (body == null) {
                            -1 to ""
                        } else {
                            body.code to body.message
                        }
                LoginEventReporter.reportDevDelete(
                    if (it.isApiSuccess()) 1 else 0,
                    errCode,
                    errMsg
                )
            }
        }.show()
    }
}
