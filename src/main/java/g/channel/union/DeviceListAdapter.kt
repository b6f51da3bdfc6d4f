/*
 * Shows login devices in a RecyclerView with one item_device row per entry. Binding fills in the
 * model, the login time and the local tag, and wires a remove listener. The list is shared with
 * DeviceRemoveClickListener, which mutates it and refreshes this adapter.
 */
package g.channel.union

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.ugame.sdk.module.account.personal.bean.Device
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DeviceListAdapter(internal val deviceList: MutableList<Device>) : RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>() {

    /**
     * One formatter is reused for every row and produces year/month/day plus 24-hour time.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DeviceViewHolder {
        return createDeviceViewHolder(viewGroup, viewType)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        bindDeviceViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    fun createDeviceViewHolder(viewGroup: ViewGroup, viewType: Int): DeviceViewHolder {
        val layout = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_device, viewGroup, false)
        return DeviceViewHolder(layout)
    }

    fun bindDeviceViewHolder(viewHolder: DeviceViewHolder, position: Int) {
        val device = deviceList[position]
        viewHolder.modelText.text = device.name

        viewHolder.localTagText.visibility = if (device.isCurrent) View.VISIBLE else View.GONE
        // loginTime is multiplied by 1000 because Date takes milliseconds, so 60 becomes 60000.
        viewHolder.loginTimeText.text = viewHolder.itemView.context.getString(R.string.device_manager_login_time, dateFormat.format(Date(device.loginTime * 1000L)))

        // The current device never shows a remove button, so it can't be logged out from this
        // list.
        viewHolder.removeButton.visibility = if (device.isCurrent) View.GONE else View.VISIBLE
        viewHolder.removeButton.setOnClickListener(DeviceRemoveClickListener(viewHolder, this, device, position))

        // The divider is hidden only on the last row: with three devices, positions 0 and 1 show
        // it and position 2 does not.
        viewHolder.divider.visibility = if (position < deviceList.size - 1) View.VISIBLE else View.GONE
    }

    class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val modelText = view.findViewById<TextView>(R.id.tv_phone_model)!!
        val localTagText = view.findViewById<TextView>(R.id.tv_local_tag)!!
        val loginTimeText = view.findViewById<TextView>(R.id.tv_login_time)!!
        val removeButton = view.findViewById<TextView>(R.id.tv_remove_device)!!
        val divider = view.findViewById<View>(R.id.divider)!!
    }

}
