/*
 * Shows the details of one coupon and lets the user act on it. Arguments become ids, which a view
 * model uses to load the detail, and the observed result fills the layout. The action button
 * either starts or resumes an app download through a download page controller, or sends a collect
 * request and reports the outcome with toasts, an EventBus event and a log call. The controller is
 * created in onCreate and follows onPause, onResume and onDestroy. Its listener callbacks redraw
 * the button from the stored coupon, which stays null until the first non-null detail arrives.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.download.api.IDownloadController
import com.bytedance.ugame.module.download.api.IDownloadControllerListener
import com.bytedance.ugame.module.download.api.IDownloadService
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ugame.module.drawer.view.MiniCouponView
import com.bytedance.ugame.module.drawer.view_model.CouponDetailViewModel
import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse
import com.ss.android.download.api.model.DownloadShortInfo
import com.ss.android.downloadad.api.download.AdDownloadModel
import com.ss.android.socialbase.downloader.constants.DownloadStatus
import com.ss.android.socialbase.downloader.model.DownloadInfo
import com.ralrino.DensityUtils
import com.ralrino.ToastUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * The fragment is its own download listener: onCreate passes this to newDownloadPageController, so
 * the callback overrides below run when the subscribed download changes state.
 */
class CouponDetailFragment : ActionBarPage(), IDownloadControllerListener {
    /**
     * Bundle keys read by parseArgs; callers must put their values under these exact names.
     */
    companion object {
        const val BATCH_ID_KEY = "batch_id"
        const val ACTIVITY_ID_KEY = "activity_id"
        const val SEND_TYPE_KEY = "send_type"
        const val VIP_COUPON_ITEM_KEY = "vip_coupon_item"
        const val IS_USED_KEY = "is_used"
    }

    override fun getActionBarTitle(): String? =
        getString(R.string.union_drawer_coupons_detail_title)

    override fun getInflateRes(): Int = R.layout.union_drawer_layout_coupon_detail

    override fun getPageName(): String? = "coupon_detail"

    private lateinit var mViewModel: CouponDetailViewModel
    /**
     * Ids and send type default to 0 when the arguments are absent, and are passed as they are to
     * loadCouponDetail.
     */
    private var batchId = 0L
    private var activityId = 0L
    private var sendType = 0
    /**
     * Set only when a non-null detail arrives; every download callback is a no-op while this is
     * null.
     */
    private var coupon: CouponDetail? = null
    /**
     * When true, the coupon is never usable and the button always shows the used label, whatever
     * the server status is.
     */
    private var used: Boolean = false
    /**
     * Loaded once in onCreate and put back by updateActionButton, because updateDownloadProgress
     * sets the button background to null while it shows progress.
     */
    private var actionBackground: Drawable? = null

    /**
     * Its status is set to 2 after a successful collect; nothing else in this class reads it.
     */
    private var vipCouponItem: VipCouponItem? = null


    private var downloadController: IDownloadController? = null
    private var downloadService: IDownloadService? = null

    /**
     * A null bundle leaves every field at 0 or false, and the safe cast turns a serializable of
     * another type into null instead of throwing.
     */
    override fun parseArgs(arguments: Bundle?) {
        super.parseArgs(arguments)
        batchId = arguments?.getLong(BATCH_ID_KEY) ?: 0
        activityId = arguments?.getLong(ACTIVITY_ID_KEY) ?: 0
        sendType = arguments?.getInt(SEND_TYPE_KEY) ?: 0
        vipCouponItem = arguments?.getSerializable(VIP_COUPON_ITEM_KEY) as? VipCouponItem
        used = arguments?.getBoolean(IS_USED_KEY) ?: false
    }

    /**
     * The detail load starts here, before the view exists; onInitView observes the result later,
     * so nothing is lost if it arrives first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this@CouponDetailFragment)
            .get(CouponDetailViewModel::class.java)
        mViewModel.loadCouponDetail(batchId, activityId, sendType)

        downloadService = ServiceManager.get().getService(IDownloadService::class.java)
        // The controller is tied to this page name, with an empty name if getPageName returns
        // null; when the service lookup gives null, every controller call in the class is skipped.
        downloadController =
            downloadService?.newDownloadPageController(this@CouponDetailFragment, getPageName() ?: "")
        actionBackground = resources.getDrawable(R.drawable.union_drawer_bg_gift_action)

    }

    /**
     * Pause, resume and destroy are forwarded so the controller follows the fragment lifecycle.
     */
    override fun onPause() {
        super.onPause()
        downloadController?.onPause()
    }

    override fun onResume() {
        super.onResume()
        downloadController?.onResume(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        downloadController?.onDestroy()
    }

    /**
     * The loading view stays up until the first emission. A null detail then shows the blank view,
     * and a non-null one fills every section below.
     */
    override fun onInitView(view: View) {
        super.onInitView(view)
        showLoadingView()
        mViewModel.couponDetail.observe(this, Observer { item ->
            if (null == getView() || !isAdded) {
                return@Observer
            }
            if (null != item) {
                this.coupon = item
                showContentView()
                // For example, used=false with status 4 or 0 gives true, status 3 gives false, and
                // used=true always gives false.
                val usable = !used && (4 == item.status
                        || 0 == item.status)

                // Type 1 passes ratioDenomination and types 2 and 3 pass breakDenomination; any
                // other type leaves the coupon view unbound.
                when (item.discountType) {
                    1 -> {
                        getView()!!.findViewById<MiniCouponView>(R.id.coupon_view)!!
                            .bindCoupon(1, item.ratioDenomination, item.threshold, usable)
                    }
                    2 -> {
                        getView()!!.findViewById<MiniCouponView>(R.id.coupon_view)!!
                            .bindCoupon(2, item.breakDenomination, item.threshold, usable)
                    }
                    3 -> {
                        getView()!!.findViewById<MiniCouponView>(R.id.coupon_view)!!
                            .bindCoupon(3, item.breakDenomination, item.threshold, usable)
                    }

                }

                // Begin and end times are in seconds and are multiplied by 1000 for Date, which
                // takes milliseconds; 86400 seconds becomes 86,400,000 ms.
                val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
                getView()!!.findViewById<TextView>(R.id.tv_title)!!.apply {
                    text = item.title
                }
                getView()!!.findViewById<TextView>(R.id.tv_describe)!!.apply {
                    text = item.description
                }

                // Validity type 1 shows a begin-end range joined by a hyphen; any other type puts
                // validPeriod into the fixed-day string.
                val expireTime =
                    if (1 == item.validityPeriodType) {
                        String.format(
                            "%s-%s",
                            sdf.format(Date(item.validBeginTime * 1000L)),
                            sdf.format(Date(item.validEndTime * 1000L))
                        )
                    } else {
                        getString(
                            R.string.union_drawer_vip_coupons_expire_fixed_day,
                            item.validPeriod
                        )
                    }

                getView()!!.findViewById<TextView>(R.id.tv_expire)!!.apply {
                    text = getString(
                        R.string.union_drawer_vip_coupons_expire_time,
                        expireTime
                    )
                }

                // The button is drawn from any stored download state before subscribing, so it is
                // correct before the first callback arrives.
                updateActionButton(item)
                // 订阅下载
                downloadController?.subscribe(
                    context,
                    item.downloadUrl,
                    getDisplayName(item),
                    item.packageName
                )

                // The listener captures this item and calls shouldDownload again at click time, so
                // the same button can download or collect depending on the current state.
                getView()!!.findViewById<TextView>(R.id.tv_action)!!.setOnClickListener {
                    if (item.shouldDownload(context)) {
                        // A null or empty download URL makes the click do nothing.
                        if (!item.downloadUrl.isNullOrEmpty()) {
                            item.downloadUrl?.let {
                                downloadController?.action(
                                    context,
                                    it,
                                    getDisplayName(item),
                                    item.packageName
                                )
                            }
                        }
                    } else {
                        // Each click calls collectVipCoupon again and observes the LiveData it
                        // returns, with this fragment as the lifecycle owner.
                        mViewModel.collectVipCoupon(item.id).observe(
                            this,
                            Observer { response: ApiResponse<BaseResponse>? ->
                                if (null == getView() || !isAdded) {
                                    return@Observer
                                }
                                // success is true only for body code 0; a null response, a failed
                                // response or a missing body shows the network error toast and
                                // counts as a failure.
                                val success = if (response != null && response.isSuccessful()
                                    && null != response.body
                                ) {
                                    when (response.body!!.code) {
                                        -5001 // 已领取
                                        -> {
                                            ToastUtils.showToast(
                                                context,
                                                R.string.union_drawer_vip_coupons_collected
                                            )
                                            false
                                        }
                                        -5003 // VIP等级不够
                                        -> {
                                            ToastUtils.showToast(
                                                context,
                                                R.string.union_drawer_vip_coupons_level_not_enough
                                            )
                                            false
                                        }
                                        // Positive 5003 is a different case from -5003 above, and
                                        // its code is formatted into the toast text.
                                        5003 // 风险不安全
                                        -> {
                                            ToastUtils.showFormatToast(
                                                context,
                                                R.string.union_drawer_vip_coupons_unsafe,
                                                *arrayOf(response.body!!.code)
                                            )
                                            false
                                        }
                                        0 // 领取成功
                                        -> {
                                            // Setting status to 0 makes any later
                                            // updateActionButton call, such as one from a download
                                            // callback, show the collected label; the button is
                                            // also disabled right away here.
                                            item.status = 0
                                            vipCouponItem?.status = 2
                                            getView()!!.findViewById<TextView>(R.id.tv_action)!!
                                                .apply {
                                                    isEnabled = false
                                                    text =
                                                        getString(R.string.union_drawer_coupon_status_collected)
                                                }
                                            ToastUtils.showToast(
                                                context,
                                                R.string.union_drawer_vip_coupons_collect_success
                                            )
                                            // Other EventBus subscribers get the collected
                                            // coupon's id.
                                            EventBus.getDefault()
                                                .post(CouponCollectedEvent(item.id))
                                            true
                                        }
                                        else -> {
                                            ToastUtils.showToast(
                                                context,
                                                R.string.union_drawer_error_unknown
                                            )
                                            false
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(context, R.string.union_drawer_error_network)
                                    false
                                }
                                // Logging runs for every outcome; with no response or no body, the
                                // code is -1 and the message is null.
                                DrawerAppLogUtils.reportCouponGet(
                                    "coupon_detail",
                                    item.id.toString(),
                                    item.title ?: "",
                                    success,
                                    if (response != null && response.body != null) response.body!!.code else -1,
                                    if (response != null && response.body != null) response.body!!.message else null
                                )
                            })
                    }
                }

                getView()!!.findViewById<TextView>(R.id.tv_detail)!!.apply {
                    text = item.detailedInstructions
                }

                // With no supported games, the title and list are hidden and a 30dp top margin,
                // converted to pixels, is added to the detail title.
                if (item.supportedGames.isNullOrEmpty()) {
                    // 隐藏支持的游戏列表
                    getView()!!.findViewById<TextView>(R.id.tv_supported_games_title)!!
                        .apply {
                            visibility = View.GONE
                        }

                    getView()!!.findViewById<RecyclerView>(R.id.rv_supported_games)!!
                        .apply {
                            visibility = View.GONE
                        }

                    getView()!!.findViewById<TextView>(R.id.tv_detail_title)!!.apply {
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                            topMargin = DensityUtils.dipToPx(this@CouponDetailFragment.context, 30f).toInt()
                        }
                    }
                } else {
                    // The list is non-null here because of the isNullOrEmpty check above.
                    getView()!!.findViewById<RecyclerView>(R.id.rv_supported_games)!!
                        .apply {
                            layoutManager = LinearLayoutManager(this@CouponDetailFragment.context)
                        }
                    getView()!!.findViewById<RecyclerView>(R.id.rv_supported_games)!!.apply {
                        adapter = SupportGamesAdapter(item.supportedGames!!)
                    }
                }
            } else {
                showBlankView()
            }
        })
    }

    /**
     * Uses the first non-null supported game's name, even when that name is null. Only a null
     * list, or one with no non-null entries, falls back to the title. For example, [null, g] gives
     * g.name.
     */
    private fun getDisplayName(item: CouponDetail): String? {
        item.supportedGames?.find {
            it != null
        }?.let {
            return it.name
        }
        return item.title
    }

    /**
     * Stored download progress wins: when updateDownloadProgress returns true, the method returns
     * early and leaves the button enabled with progress. Otherwise the label is chosen in order:
     * used, then status 0, 5, 3 and 6, then download, then collect. Only the last two enable the
     * button. For example, status 3 with used=true shows the used label.
     */
    private fun updateActionButton(item: CouponDetail) {
        getView()!!.findViewById<TextView>(R.id.tv_action)!!.apply {
            isEnabled = false
            // The download frame is made visible on every call, whatever the coupon state.
            getView()!!.findViewById<FrameLayout>(R.id.fl_download)?.apply {
                visibility = View.VISIBLE
            }
            // 下载按钮要有进度，所以先从downloadController中取状态
            val downloadInfo: DownloadInfo? =
                downloadController?.queryDownload(item.downloadUrl)
            // queryDownload reads the stored state for this URL. A null result skips the progress
            // path and goes straight to the label.
            if (downloadInfo != null && updateDownloadProgress(
                    item,
                    downloadInfo.status,
                    downloadInfo.downloadProcess
                )
            ) {
                return
            }
            isEnabled = false
            // Puts back the drawable that the progress path removed.
            background = actionBackground
            text = when {
                used -> {
                    getString(R.string.union_drawer_coupon_status_used)
                }
                item.status == 0 -> {
                    getString(R.string.union_drawer_coupon_status_collected)
                }
                item.status == 5 -> {
                    getString(R.string.union_drawer_coupon_status_unavailable)
                }
                item.status == 3 -> {
                    getString(R.string.union_drawer_coupon_status_expired)
                }
                item.status == 6 -> {
                    getString(R.string.union_drawer_coupon_status_out_of_stock)
                }
                item.shouldDownload(this@CouponDetailFragment.context) -> {
                    isEnabled = true
                    getString(R.string.union_drawer_coupon_status_download)
                }
                else -> {
                    isEnabled = true
                    getString(R.string.union_drawer_coupon_status_collect)
                }
            }
        }
    }

    // 处于下载中或暂停状态时，按钮显示下载进度并返回 true
    fun updateDownloadProgress(coupon: CouponDetail, downloadStatus: Int, progress: Int): Boolean {
        // Returns false, and draws nothing, unless the coupon needs a download and the status is
        // active, -2 or -5. For example, -2 with shouldDownload true goes on to show the pause
        // label, and any other status lets the caller draw the normal label.
        if (!coupon.shouldDownload(context)
            || !(DownloadStatus.isDownloading(downloadStatus)
                    || -5 == downloadStatus
                    || -2 == downloadStatus)
        ) {
            return false
        }
        // 设置为可点击状态
        getView()!!.findViewById<TextView>(R.id.tv_action)!!.apply {
            isEnabled = true
            // The button stays enabled during progress so a tap can reach the controller's action,
            // for example to resume.
            background = null

            getView()!!.findViewById<ProgressBar>(R.id.pb_download)?.apply {
                // A negative progress leaves the bar at its last value.
                if (progress >= 0 && null != this) {
                    this.progress = progress
                }
            }

            when {
                DownloadStatus.isDownloading(downloadStatus) -> {
                    // For example, progress 42 shows "42%".
                    val progressString = "${progress}%"
                    text = progressString
                }
                // Both -2 and -5 show the same pause label.
                downloadStatus == -2 || downloadStatus == -5 -> {
                    // 待继续，已暂停
                    text = this@CouponDetailFragment.context?.getString(R.string.union_drawer_download_pause)
                }
            }
        }
        return true
    }

    /**
     * Idle, failed, finished, installed and canceled events all redraw the whole button through
     * updateActionButton, which queries the stored state again.
     */
    override fun onIdle(appAdInfo: AdDownloadModel?) {
        coupon?.let {
            updateActionButton(it)
        }
    }

    /**
     * A missing short info is passed on as status 0, and the Boolean result is ignored, so a false
     * return leaves the button unchanged.
     */
    override fun onDownloadActive(
        appAdInfo: AdDownloadModel?,
        downloadShortInfo: DownloadShortInfo?,
        progress: Int
    ) {
        coupon?.let {
            updateDownloadProgress(it, downloadShortInfo?.status ?: 0, progress)
        }
    }

    /**
     * Paused events take the same path as active ones; updateDownloadProgress picks the label from
     * the status.
     */
    override fun onDownloadPaused(
        appAdInfo: AdDownloadModel?,
        downloadShortInfo: DownloadShortInfo?,
        progress: Int
    ) {
        coupon?.let {
            updateDownloadProgress(it, downloadShortInfo?.status ?: 0, progress)
        }
    }

    override fun onDownloadFailed(
        appAdInfo: AdDownloadModel?,
        downloadShortInfo: DownloadShortInfo?
    ) {
        coupon?.let {
            updateActionButton(it)
        }
    }

    override fun onInstalled(appAdInfo: AdDownloadModel?, downloadShortInfo: DownloadShortInfo?) {
        coupon?.let {
            updateActionButton(it)
        }
    }

    override fun onDownloadFinished(
        appAdInfo: AdDownloadModel?,
        downloadShortInfo: DownloadShortInfo?
    ) {
        coupon?.let {
            updateActionButton(it)
        }
    }

    override fun onCanceled(appAdInfo: AdDownloadModel?) {
        coupon?.let {
            updateActionButton(it)
        }
    }

    /**
     * A RecyclerView adapter over a fixed list with a single view type; onCreateViewHolder and
     * onBindViewHolder hand off to inflateViewHolder and bindItem.
     */
    class SupportGamesAdapter(private val list: List<CouponDetail.SupportedGames>) :
        RecyclerView.Adapter<SupportGamesAdapter.SupportGameViewHolder>() {
        class SupportGameViewHolder(view: View) :
            RecyclerView.ViewHolder(view)

        override fun onBindViewHolder(viewHolder: SupportGameViewHolder, i: Int) {
            bindItem(viewHolder, i)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SupportGameViewHolder {
            return inflateViewHolder(viewGroup, i)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        fun inflateViewHolder(viewGroup: ViewGroup, i: Int): SupportGameViewHolder {
            // Inflates with attachToRoot false because RecyclerView adds the row itself.
            return SupportGameViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(
                        R.layout.union_drawer_item_coupon_detail_support_games,
                        viewGroup,
                        false
                    )
            )
        }

        /**
         * Visibility is set in both directions because holders are reused, and a row that had a
         * link could otherwise keep showing it.
         */
        fun bindItem(viewHolder: SupportGameViewHolder, i: Int) {
            val supportedGame = list[i]

            viewHolder.itemView.apply {
                this@apply.findViewById<TextView>(R.id.tv_name)!!.apply {
                    text = supportedGame.name
                }

                val stationUrl = supportedGame.stationUrl
                // A null or empty station URL hides the link text and icon, and no click listener
                // is set in that case.
                if (stationUrl.isNullOrEmpty()) {
                    this@apply.findViewById<TextView>(R.id.ll_goto_station_tv)!!.apply {
                        visibility = View.GONE
                    }

                    this@apply.findViewById<ImageView>(R.id.ll_goto_station_iv)!!.apply {
                        visibility = View.GONE
                    }
                } else {
                    this@apply.findViewById<TextView>(R.id.ll_goto_station_tv)!!.apply {
                        visibility = View.VISIBLE
                    }

                    this@apply.findViewById<ImageView>(R.id.ll_goto_station_iv)!!.apply {
                        visibility = View.VISIBLE
                    }

                    // A new listener is made on each bind, carrying this row's URL and game.
                    findViewById<LinearLayout>(R.id.ll_goto_station)!!.apply {
                        setOnClickListener(
                            StationLinkClickListener(
                                viewHolder.itemView,
                                stationUrl,
                                this@SupportGamesAdapter,
                                supportedGame,
                                i
                            )
                        )
                    }
                }

                // Every row except the last shows a divider; with 3 games, positions 0 and 1 show
                // it and position 2 hides it.
                if (i < list.size - 1) {
                    this@apply.findViewById<View>(R.id.divider)!!.apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    this@apply.findViewById<View>(R.id.divider)!!.apply {
                        visibility = View.GONE
                    }
                }

            }
        }

        /**
         * Opens the game's station URL in a viewer activity and logs the visit.
         */
        class StationLinkClickListener(
            private val thisApply: View,
            private val url: String,
            private val adapter: SupportGamesAdapter,
            private val supportedGame: CouponDetail.SupportedGames,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Any exception, such as no activity being able to handle the URI, is caught and
                // printed. The log call runs only after startActivity returns normally.
                try {
                    val intentPage = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    thisApply.context.startActivity(intentPage)

                    DrawerAppLogUtils.reportGotoGameStation(supportedGame.name, "coupon_detail")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
