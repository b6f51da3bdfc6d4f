/*
 * Shows a paged list of coupons. Each row gets a coupon face, title, validity text and an action
 * button whose state comes from the coupon's status and from a download task looked up through a
 * download controller. Two outside sources can redraw rows: the controller's download callbacks
 * call refreshByDownloadUrl, and a CouponCollectedEvent from EventBus marks a coupon as collected.
 * Row and button clicks reach the host through onAction, and button clicks are throttled to one
 * per second. The host must forward onResume, onPause and onDestroy, because onDestroy is what
 * ends the EventBus registration made in init.
 */
package g.channel.union

import android.arch.paging.PagedListAdapter
import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.download.api.IDownloadController
import com.bytedance.ugame.module.download.api.IDownloadControllerListener
import com.bytedance.ugame.module.download.api.IDownloadService
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ugame.module.drawer.view.MiniCouponView
import com.ss.android.download.api.model.DownloadShortInfo
import com.ss.android.downloadad.api.download.AdDownloadModel
import com.ss.android.socialbase.downloader.constants.DownloadStatus
import com.ss.android.socialbase.downloader.model.DownloadInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VipCouponsAdapter(pageName: String?,
                    private val onAction: ((viewType: Int, position: Int, item: VipCouponItem) -> Unit),
                    private val viewFinder: ((viewType: Any) -> View)) :
    PagedListAdapter<VipCouponItem, VipCouponsAdapter.CouponViewHolder>(DIFF_CALLBACK),
    IDownloadControllerListener {
    /**
     * Null when no download service is registered; every use goes through ?., so download features
     * just switch off.
     */
    private var downloadController: IDownloadController?
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
    /**
     * Read and written only by isFastClick; starting at 0 lets the first click through.
     */
    private var lastClickTime: Long = 0//每次点击时间

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_FOOTER = 2
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<VipCouponItem>() {
            override fun areItemsTheSame(oldItem: VipCouponItem, newItem: VipCouponItem): Boolean {
                return oldItem.id == newItem.id
            }

            // Contents count as equal whenever ids match, so a change in status reaches the screen
            // through the notifyItemChanged calls in onCollectedEvent and refreshByDownloadUrl.
            override fun areContentsTheSame(oldItem: VipCouponItem, newItem: VipCouponItem): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }

    /**
     * Registers this adapter as the download listener and as an EventBus subscriber; both stay in
     * place until onDestroy.
     */
    init {
        downloadController = ServiceManager.get().getService(IDownloadService::class.java)
            ?.newDownloadPageController(this, pageName ?: "")
        EventBus.getDefault().register(this)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CouponViewHolder {
        return CouponViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.union_drawer_item_vip_coupons, viewGroup, false))
    }

    override fun onBindViewHolder(viewHolder: CouponViewHolder, position: Int) {
        // A null item leaves the row as it was last bound.
        val item = getItem(position) ?: return
        viewHolder.itemView.tag = item
        // The row click sends VIEW_TYPE_ITEM (0) with the position captured at bind time.
        viewHolder.itemView.setOnClickListener {
            onAction(VIEW_TYPE_ITEM, position, item)
        }
        // discountType 1 draws the ratio value, type 2 or any other value draws the break value as
        // face 2 or 3; the last argument is false only for status 3 or 4.
        if (item.discountType == 1) {
            viewHolder.itemView.findViewById<MiniCouponView>(R.id.coupon_view)!!.bindCoupon(1, item.ratioDenomination, item.threshold, item.status != 4 && item.status != 3)
        } else if (item.discountType == 2) {
            viewHolder.itemView.findViewById<MiniCouponView>(R.id.coupon_view)!!.bindCoupon(2, item.breakDenomination, item.threshold, item.status != 4 && item.status != 3)
        } else {
            viewHolder.itemView.findViewById<MiniCouponView>(R.id.coupon_view)!!.bindCoupon(3, item.breakDenomination, item.threshold, item.status != 4 && item.status != 3)
        }
        viewHolder.itemView.findViewById<TextView>(R.id.tv_title)!!.text = item.title
        viewHolder.itemView.findViewById<TextView>(R.id.tv_describe)!!.text = item.description
        // With period type 1 the begin and end times are seconds, turned into milliseconds: 86400
        // becomes 86400000. Any other type shows the fixed-day text built from validPeriod.
        val expireDay = if (item.validityPeriodType == 1) {
            String.format("%s-%s", dateFormat.format(Date(item.validBeginTime * 1000L)), dateFormat.format(Date(item.validEndTime * 1000L)))
        } else {
            viewHolder.itemView.context.getString(R.string.union_drawer_vip_coupons_expire_fixed_day, item.validPeriod)
        }
        viewHolder.itemView.findViewById<TextView>(R.id.tv_expire)!!.text = viewHolder.itemView.context.getString(R.string.union_drawer_vip_coupons_expire_time, expireDay)
        viewHolder.itemView.findViewById<TextView>(R.id.tv_action)!!.setOnClickListener(CouponActionClickListener(viewHolder.itemView, this, item, position))
        // Subscribes on every bind with a URL, so the controller sends progress for this game to
        // the callbacks below.
        if (!item.downloadUrl.isNullOrEmpty()) downloadController?.subscribe(
            viewHolder.itemView.context, item.downloadUrl, item.gameName, item.packageName)
        updateActionState(viewHolder.itemView, item)
        // INVISIBLE hides the last row's divider but keeps its space.
        if (item.isLast) {
            viewHolder.itemView.findViewById<View>(R.id.view_divider)!!.visibility = View.INVISIBLE
        } else {
            viewHolder.itemView.findViewById<View>(R.id.view_divider)!!.visibility = View.VISIBLE
        }
        // The flag lives on the item, so each item object reports its exposure once even if it is
        // bound many times; status 3, for example, is reported as 5.
        if (!item.isFirstShow){
            //领券页面优惠券tab曝光
            val couponStatus = when (item.status) {
                1 -> 1//未领取
                2 -> 2//已领取
                3 -> 5//已过期
                4 -> 7//不可用
                5 -> 6//已领完
                else -> 0
            }
            DrawerAppLogUtils.reportCouponShow(
                "coupon_list",
                item.id.toString(),
                item.title ?: "",
                couponStatus)
            item.isFirstShow = true
        }
    }

    /**
     * A coupon without a URL starts nothing.
     */
    private fun startDownload(context: Context, item: VipCouponItem) {
        item.downloadUrl?.let {
            downloadController?.action(context, it, item.gameName, item.packageName)
        }
    }

    /**
     * Disables the button first, then enables it only in the branches that allow an action. The
     * download branch needs a task, shouldDownload and a downloading, -5 or -2 status; there
     * progress 42 shows as "42%". Otherwise statuses 2, 4, 3 and 5 are checked in that order and
     * leave the button disabled.
     */
    private fun updateActionState(view: View, item: VipCouponItem) {
        val context = view.context
        val btnAction = view.findViewById<TextView>(R.id.tv_action)!!
        btnAction.isEnabled = false
        val flDownload = view.findViewById<FrameLayout>(R.id.fl_download)!!
        flDownload.visibility = View.VISIBLE
        val taskInfo: DownloadInfo? = downloadController?.queryDownload(item.downloadUrl)
        // -5 and -2 are download states in which progress or the pause label is shown
        if (taskInfo != null && item.shouldDownload(context) &&
            (DownloadStatus.isDownloading(taskInfo.status) || (taskInfo.status == -5) ||
                    (taskInfo.status == -2))
        ) {
            view.findViewById<TextView>(R.id.tv_action)!!.isEnabled = true
            view.findViewById<TextView>(R.id.tv_action)!!.background = null
            val progress: ProgressBar? = view.findViewById(R.id.pb_download)
            val button: TextView? = view.findViewById(R.id.tv_action)
            // A negative progress leaves the bar at its last value.
            if (taskInfo.downloadProcess >= 0 && progress != null) {
                progress.progress = taskInfo.downloadProcess
            }
            if (DownloadStatus.isDownloading(taskInfo.status)) {
                button?.text = taskInfo.downloadProcess.toString() + "%"
            } else if (taskInfo.status == -2 || taskInfo.status == -5) {
                button?.text = context.getString(R.string.union_drawer_download_pause)
            }
        } else {
            view.findViewById<TextView>(R.id.tv_action)!!.background = context.resources.getDrawable(R.drawable.union_drawer_bg_gift_action)
            if (item.status == 2) {
                view.findViewById<TextView>(R.id.tv_action)!!.text = context.getString(R.string.union_drawer_coupon_status_collected)
            } else if (item.status == 4) {
                view.findViewById<TextView>(R.id.tv_action)!!.text = context.getString(R.string.union_drawer_coupon_status_unavailable)
            } else if (item.status == 3) {
                view.findViewById<TextView>(R.id.tv_action)!!.text = context.getString(R.string.union_drawer_coupon_status_expired)
            } else if (item.status == 5) {
                view.findViewById<TextView>(R.id.tv_action)!!.text = context.getString(R.string.union_drawer_coupon_status_out_of_stock)
            } else if (item.shouldDownload(context)) {
                view.findViewById<TextView>(R.id.tv_action)!!.text = context.getString(R.string.union_drawer_coupon_status_download)
                view.findViewById<TextView>(R.id.tv_action)!!.isEnabled = true
            } else {
                view.findViewById<TextView>(R.id.tv_action)!!.text = context.getString(R.string.union_drawer_coupon_status_collect)
                view.findViewById<TextView>(R.id.tv_action)!!.isEnabled = true
            }
        }
    }

    /**
     * Changes the item in place and redraws its row; items already at status 2 are skipped, so a
     * repeated event does nothing.
     */
    @Subscribe
    fun onCollectedEvent(event: CouponCollectedEvent) {
        currentList?.forEachIndexed { index, item ->
            if (item.id == event.id && item.status != 2) {
                getItem(index)?.status = 2
                notifyItemChanged(index)
            }
        }
    }

    class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holds the item and position from the bind that created it.
     */
    private class CouponActionClickListener(
        private val itemView: View,
        private val adapter: VipCouponsAdapter,
        private val item: VipCouponItem,
        private val position: Int,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // lastClickTime belongs to the adapter, so the throttle spans all rows.
            if (adapter.isFastClick()) {
                return
            }
            // Decided at click time, so a game installed since the bind changes the action.
            val actionType = if (item.shouldDownload(itemView.context)) {
                1//为1的时候是下载
            } else {
                2//为2的时候是领取
            }
            // Download is started before the host hears of it; for action 2 the host alone acts.
            if (actionType == 1) {
                adapter.startDownload(itemView.context, item)
            }
            adapter.onAction(actionType, position, item)
        }
    }

    /**
     * True when under 1000 ms have passed since the last accepted click. Rejected clicks do not
     * reset the time: clicks at T, T+600 and T+1100 give false, true, false.
     */
    private fun isFastClick(): Boolean {
        /*是否是快速点击*/
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            //可根据自己的需求调整时间间隔、默认1000毫秒
            return true
        }
        lastClickTime = System.currentTimeMillis()
        return false
    }

    /**
     * All seven download callbacks do the same thing: they ignore a null model and redraw the rows
     * that use its URL.
     */
    override fun onIdle(appAdInfo: AdDownloadModel?) {
        appAdInfo?.let { refreshByDownloadUrl(it.downloadUrl) }
    }

    override fun onDownloadActive(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?, percent: Int) {
        appAdInfo?.let { refreshByDownloadUrl(it.downloadUrl) }
    }

    override fun onDownloadPaused(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?, percent: Int) {
        appAdInfo?.let { refreshByDownloadUrl(it.downloadUrl) }
    }

    override fun onDownloadFailed(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?) {
        appAdInfo?.let { refreshByDownloadUrl(it.downloadUrl) }
    }

    override fun onInstalled(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?) {
        appAdInfo?.let { refreshByDownloadUrl(it.downloadUrl) }
    }

    override fun onDownloadFinished(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?) {
        appAdInfo?.let { refreshByDownloadUrl(it.downloadUrl) }
    }

    override fun onCanceled(appAdInfo: AdDownloadModel?) {
        appAdInfo?.let { refreshByDownloadUrl(it.downloadUrl) }
    }

    /**
     * Only status 1 rows with an equal URL are redrawn, and onBindViewHolder then queries the task
     * again; other rows keep their last button.
     */
    fun refreshByDownloadUrl(url: String) {
        currentList?.forEachIndexed { index, item ->
            if (item.status == 1 && TextUtils.equals(item.downloadUrl, url)) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Passes the host's resume on to the controller so it can pick up download state again.
     */
    fun onResume(context: Context?) {
        downloadController?.onResume(context)
    }

    fun onPause() {
        downloadController?.onPause()
    }

    /**
     * After this the adapter gets neither EventBus nor download events.
     */
    fun onDestroy() {
        EventBus.getDefault().unregister(this)
        downloadController?.onDestroy()
    }
}
