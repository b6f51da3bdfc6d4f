/*
 * Shows the detail page for one gift and lets the user collect it, copy its key, open the game's
 * station page or download the game. parseArgs must run before onInitView so that the gift and its
 * source are set, and onCreate creates the view model and download controller that the handlers
 * use. A gift opened from the user's own list gets only a status line. Any other gift gets an
 * action button whose label follows the controller's download callbacks or the gift's status
 * flags. Collecting goes through the view model, changes the shared giftItem, and then rebuilds
 * the whole view from it.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.download.api.IDownloadController
import com.bytedance.ugame.module.download.api.IDownloadControllerListener
import com.bytedance.ugame.module.download.api.IDownloadService
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ralrino.module.drawer.api.getData
import com.bytedance.ralrino.module.drawer.api.isApiSuccess
import com.bytedance.ralrino.module.drawer.api.isNetworkError
import com.bytedance.ugame.module.drawer.api.accountpanel.StandardAlonePhoneLoginEvent
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.bytedance.ugame.module.drawer.view_model.GiftDetailViewModel
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.ToastUtils
import com.ralrino.DensityUtils
import com.ss.android.download.api.model.DownloadShortInfo
import com.ss.android.downloadad.api.download.AdDownloadModel
import com.ss.android.socialbase.downloader.constants.DownloadStatus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * The fragment is passed as the listener when its download controller is created, so download
 * state changes for the gift come back through the on... callbacks below.
 */
class GiftDetailFragment : ActionBarPage(), IDownloadControllerListener {

    private lateinit var mViewModel: GiftDetailViewModel
    /**
     * This is null when the arguments hold no GiftItem under ARG_GIFT_ITEM. In that case
     * onInitView only shows an error toast, and every download callback does nothing.
     */
    private var giftItem: GiftItem? = null
    /**
     * Every use goes through ?., so if the service lookup returns null the download features are
     * simply absent and nothing throws.
     */
    private var downloadService: IDownloadService? = null
    private var downloadController: IDownloadController? = null
    /**
     * This is loaded once and put back on the action button whenever it leaves the progress look,
     * because updateDownloadProgress clears the background.
     */
    private var actionBackground: Drawable? = null
    /**
     * This is true only when ARG_FROM equals MY_GIFT_LIST_SOURCE. Any other value, or no value,
     * gives the action-button layout.
     */
    private var fromMyGiftList = false

    override fun getActionBarTitle(): String = getString(R.string.union_drawer_gift_detail_title)

    override fun getInflateRes(): Int = R.layout.union_drawer_fragment_gift_detail

    override fun parseArgs(args: Bundle?) {
        super.parseArgs(args)
        // The safe cast turns a missing value or one of the wrong type into null instead of
        // throwing.
        giftItem = args?.getSerializable(ARG_GIFT_ITEM) as? GiftItem
        fromMyGiftList = args?.getString(ARG_FROM) == MY_GIFT_LIST_SOURCE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(GiftDetailViewModel::class.java)
        mEnterTime = System.currentTimeMillis()

        downloadService = ServiceManager.get().getService(IDownloadService::class.java)
        // The controller is bound to this fragment as its listener and to the page name
        // "giftdetail".
        downloadController = downloadService?.newDownloadPageController(this, getPageName() ?: "")
        actionBackground = resources.getDrawable(R.drawable.union_drawer_bg_gift_action)
    }

    override fun onPause() {
        super.onPause()
        // The pause, resume and destroy lifecycle events are forwarded to the controller so it can
        // track the page.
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

    override fun onInitView(view: View) {
        super.onInitView(view)
        // With no gift, the method returns before binding anything, so the layout keeps its
        // default contents.
        val giftItem = this.giftItem ?: run {
            ToastUtils.showToast(context, R.string.union_drawer_error_unknown)
            return
        }
        // The corner radius is 4dp turned into pixels. For example, at a screen density of 2.0
        // this gives a radius of 8 px.
        Glide.with(this).load(giftItem.iconUrl).apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dipToPx(context, 4.0f).toInt()))).into(this.view!!.findViewById<ImageView>(R.id.iv_icon)!!)
        this.view!!.findViewById<TextView>(R.id.tv_title)!!.text = giftItem.title
        this.view!!.findViewById<TextView>(R.id.tv_content)!!.text = giftItem.content

        // expireTime is treated as seconds, and multiplying by the Long 1000L gives the
        // milliseconds that Date expects without Int overflow.
        this.view!!.findViewById<TextView>(R.id.tv_time_limit)!!.text = getString(R.string.union_drawer_gift_detail_time_limit_desc, SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(Date(giftItem.expireTime * 1000L)))

        this.view!!.findViewById<TextView>(R.id.tv_describe)!!.text = giftItem.usageMethodDesc

        // The key block appears only for a non-blank key, and the copy button only when the gift
        // is also collected.
        if (giftItem.cdKey.isNotBlank()) {
            this.view!!.findViewById<FrameLayout>(R.id.fl_cdkey)!!.visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.tv_cdkey)!!.text = getString(R.string.union_drawer_gift_cdkey, giftItem.cdKey)
            if (giftItem.isCollected) {
                this.view!!.findViewById<TextView>(R.id.tv_cdkey_copy)!!.visibility = View.VISIBLE
                // If no ClipboardManager is returned, nothing is copied, but the toast and the log
                // report still happen.
                this.view!!.findViewById<TextView>(R.id.tv_cdkey_copy)!!.setOnClickListener {
                    (context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.let { clipboard ->
                        clipboard.setPrimaryClip(ClipData.newPlainText("cdkey", giftItem.cdKey))
                    }
                    ToastUtils.showToast(context, R.string.union_drawer_gift_cdkey_copy_notice)
                    DrawerAppLogUtils.reportGiftKeyCopy("giftdetail", giftItem.id.toString(), giftItem.title)
                }
            } else {
                this.view!!.findViewById<TextView>(R.id.tv_cdkey_copy)!!.visibility = View.GONE
            }
        } else {
            this.view!!.findViewById<FrameLayout>(R.id.fl_cdkey)!!.visibility = View.GONE
        }

        // The station row is hidden when the URL is null or empty.
        if (giftItem.stationUrl.isNullOrEmpty()) {
            this.view!!.findViewById<LinearLayout>(R.id.ll_games_station)!!.visibility = View.GONE
        } else {
            this.view!!.findViewById<LinearLayout>(R.id.ll_games_station)!!.visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.tv_games_station_title)!!.text = getString(R.string.union_drawer_gift_detail_station_title, giftItem.gameName)
            this.view!!.findViewById<LinearLayout>(R.id.ll_games_station)!!.setOnClickListener {
                // Any exception from parsing the URI or starting the activity is caught and
                // printed, so a click with no handling app does not crash the page.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(giftItem.stationUrl));
                    context?.startActivity(intent);
                    DrawerAppLogUtils.reportGotoGameStation(giftItem.gameName, "giftdetail")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Gifts from the user's own list get the status-only layout. All others get the action
        // button and download binding.
        if (fromMyGiftList) {
            updateNumAndStatus(giftItem)
        } else {
            bindGift(giftItem)
        }
    }

    private fun bindGift(giftItem: GiftItem) {
        // The remaining quantity is formatted through CountFormatter before being put into the
        // count string.
        view!!.findViewById<TextView>(R.id.tv_num_and_status)!!.text = getString(R.string.union_drawer_gift_num, CountFormatter.formatCount(giftItem.quantity))

        updateActionButton(giftItem)
        view!!.findViewById<TextView>(R.id.tv_action)!!.setOnClickListener {

            // The choice between download and collect is made at click time by shouldDownload. A
            // download-type gift with an empty URL makes the click do nothing.
            if (giftItem.shouldDownload(context)) {
                if (!giftItem.downloadUrl.isNullOrEmpty()) {
                    downloadController?.action(context, giftItem.downloadUrl, giftItem.gameName, giftItem.packageName)
                }
            } else {
                collectGift(giftItem)
            }
        }
        // Subscribing to the gift's URL is what makes the controller start calling the listener
        // methods below.
        downloadController?.subscribe(context, giftItem.downloadUrl, giftItem.gameName, giftItem.packageName);
    }


    /**
     * The button starts disabled. Only the download and collect branches at the end turn it back
     * on.
     */
    private fun updateActionButton(giftItem: GiftItem) {
        val tvDownload = view!!.findViewById<TextView>(R.id.tv_action)!!
        tvDownload.isEnabled = false
        val flDownload = view!!.findViewById<FrameLayout>(R.id.fl_download)!!
        flDownload?.visibility = View.VISIBLE

        // A current download record takes priority over the status labels. If
        // updateDownloadProgress claims the button, the method stops here.
        val downloadInfo = downloadController?.queryDownload(giftItem.downloadUrl)
        if (downloadInfo != null) {
            if (updateDownloadProgress(giftItem, downloadInfo.status, downloadInfo.downloadProcess)) {
                return
            }
        }

        val tvAction = view!!.findViewById<TextView>(R.id.tv_action)!!
        tvAction.background = actionBackground

        // The first matching flag wins. For example, a gift that is both collected and expired
        // shows the collected label.
        if (giftItem.isCollected) {
            view!!.findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.union_drawer_gift_status_collected)
        } else if (giftItem.isUsed) {
            view!!.findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.union_drawer_gift_status_used)
        } else if (giftItem.isOutOfStock) {
            view!!.findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.union_drawer_gift_status_out_of_stock)
        } else if (giftItem.isExpired) {
            view!!.findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.union_drawer_gift_status_expired)
        } else if (giftItem.isUnavailable) {
            view!!.findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.union_drawer_gift_status_unavailable)
        } else if (giftItem.shouldDownload(context)) {
            view!!.findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.union_drawer_gift_status_download)
            view!!.findViewById<TextView>(R.id.tv_action)!!.isEnabled = true
        } else {
            view!!.findViewById<TextView>(R.id.tv_action)!!.text = getString(R.string.union_drawer_gift_status_collect)
            view!!.findViewById<TextView>(R.id.tv_action)!!.isEnabled = true
        }
    }

    /**
     * Returns true when the gift needs a download and the status is downloading or one of the
     * paused values. The caller then skips the status labels.
     */
    fun updateDownloadProgress(giftItem: GiftItem, status: Int, percent: Int): Boolean {
        // -2 and -5 are shown as paused
        if (giftItem.shouldDownload(context) && (DownloadStatus.isDownloading(status) || -5 == status || -2 == status)) {
            view!!.findViewById<TextView>(R.id.tv_action)!!.isEnabled = true
            view!!.findViewById<TextView>(R.id.tv_action)!!.background = null
            val pbDownload = view?.findViewById<ProgressBar>(R.id.pb_download)!!
            val tvAction = view!!.findViewById<TextView>(R.id.tv_action)!!

            // A negative percent leaves the bar where it is.
            if (percent >= 0 && pbDownload != null) {
                pbDownload.progress = percent
            }
            if (DownloadStatus.isDownloading(status)) {
                // For example, a downloading status with percent 42 shows "42%".
                tvAction?.text = "$percent%"
            } else if (status == -2 || status == -5) {
                tvAction?.text = context?.getString(R.string.union_drawer_download_pause)
            }
            return true
        }

        return false
    }

    /**
     * The idle, failed, installed, finished and canceled callbacks all redraw the button through
     * updateActionButton, which queries the controller again.
     */
    override fun onIdle(appAdInfo: AdDownloadModel?) {
        giftItem?.let {
            updateActionButton(it)
        }
    }

    override fun onDownloadActive(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?, percent: Int) {
        giftItem?.let {
            // A null shortInfo is passed on as status 0.
            updateDownloadProgress(it, shortInfo?.status ?: 0, percent)
        }
    }

    override fun onDownloadPaused(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?, percent: Int) {
        giftItem?.let {
            updateDownloadProgress(it, shortInfo?.status
                    ?: 0, percent)
        }
    }

    override fun onDownloadFailed(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?) {
        giftItem?.let {
            updateActionButton(it)
        }
    }

    override fun onInstalled(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?) {
        giftItem?.let {
            updateActionButton(it)
        }
    }

    override fun onDownloadFinished(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?) {
        giftItem?.let {
            updateActionButton(it)
        }
    }

    override fun onCanceled(appAdInfo: AdDownloadModel?) {
        giftItem?.let {
            updateActionButton(it)
        }
    }

    /**
     * This hides the action button and shows a grey status line. Used is checked before expired,
     * and expired before collected.
     */
    private fun updateNumAndStatus(giftItem: GiftItem) {

        view!!.findViewById<TextView>(R.id.tv_action)!!.visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tv_num_and_status)!!.setTextColor(resources.getColor(R.color.union_drawer_color_999))
        if (giftItem.isUsed) {
            view!!.findViewById<TextView>(R.id.tv_num_and_status)!!.text = getString(R.string.union_drawer_gift_status_used)
        } else if (giftItem.isExpired) {
            view!!.findViewById<TextView>(R.id.tv_num_and_status)!!.text = getString(R.string.union_drawer_gift_status_expired)
        } else if (giftItem.isCollected) {
            view!!.findViewById<TextView>(R.id.tv_num_and_status)!!.text = getString(R.string.union_drawer_gift_status_unused)
            // Only a collected gift that is neither used nor expired gets red text. A gift
            // matching none of the three branches keeps the layout's text.
            view!!.findViewById<TextView>(R.id.tv_num_and_status)!!.setTextColor(resources.getColor(R.color.union_drawer_color_red))
        }
    }

    private fun collectGift(giftItem: GiftItem) {
        val tvAction = view!!.findViewById<TextView>(R.id.tv_action)!!
        // Further clicks are blocked until the response arrives, so a second request cannot start
        // while one is pending.
        tvAction.isClickable = false

        // The observer is tied to this fragment's lifecycle, so it stops receiving results once
        // the fragment is destroyed.
        mViewModel.collectGift(giftItem.id).observe(this, Observer {
            // A result that arrives after the view is gone is ignored, and the button stays
            // unclickable.
            view ?: return@Observer

            if (isAdded) {
                view!!.findViewById<TextView>(R.id.tv_action)!!.isClickable = true
            } else {
                return@Observer
            }

            val data = it.getData()
            if (it.isApiSuccess() && data != null) {
                // On success, the key is stored in the gift, the quantity goes down by one, and
                // the status is set so that isCollected-based branches see the gift as collected.
                giftItem.cdKey = data.cdKey
                giftItem.quantity--
                // mark as collected
                giftItem.status = 1

                // 自动复制礼包码到剪切板
                var clipboard: ClipboardManager? = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                clipboard?.let { clip ->
                    clip.setPrimaryClip(ClipData.newPlainText("cdkey", data.cdKey))
                }
                ToastUtils.showToast(context, R.string.union_drawer_gift_cdkey_copy_notice)

                // The event carries the gift id and the new key for any subscriber that shows the
                // same gift.
                EventBus.getDefault().post(GiftCollectedEvent(giftItem.id, giftItem.cdKey))
            } else if (it.isNetworkError()) {
                ToastUtils.showToast(context, R.string.union_drawer_error_network)
            } else {
                // Each listed response code changes the local gift or shows its own toast. Any
                // other code shows the generic unknown-error toast.
                if (it?.body?.code == 5001) {
                    giftItem.quantity = 0
                    ToastUtils.showToast(context, R.string.union_drawer_gift_collect_empty_notice)
                } else if (it?.body?.code == 5002) {
                    giftItem.status = 1
                    ToastUtils.showToast(context, R.string.union_drawer_gift_collect_collected_notice)
                } else if (it?.body?.code == 5003) {
                    // The code itself is passed as the format argument of the toast string.
                    ToastUtils.showToastWithArgs(context, R.string.union_drawer_gift_collect_unsafe, it.body!!.code)
                } else if (it?.body?.code == 5005) {
                    val cloudManager = SdkCoreData.getInstance()
                    // In stand-alone mode, a login event carrying the server message is posted.
                    // Otherwise, the account service's visitor upgrade panel is opened.
                    if (cloudManager.isStandAlone()) {
                        EventBus.getDefault().post(StandardAlonePhoneLoginEvent(it.body!!.message))
                    } else {
                        ServiceManager.get().getService(ITTAccountService::class.java).openVisitorUpgradePanel(context, 1, "other", false)
                    }
                } else {
                    ToastUtils.showToast(context, R.string.union_drawer_error_unknown)
                }

            }
            if (isAdded) {
                // Running onInitView again redraws every section from the changed giftItem. It
                // also runs bindGift again, which sets the click listener and subscribes to the
                // download URL once more.
                view?.let { it1 -> onInitView(it1) }
            }

            val resp = it?.body?.message
            // The result flag is 1 only on API success. The code and message may be null when the
            // body is missing.
            DrawerAppLogUtils.reportGiftGet("giftdetail", giftItem.id.toString(), giftItem.title, if (it.isApiSuccess()) 1 else 0, it?.body?.code, resp)
        })
    }

    /**
     * This same name is given to the download controller and matches the "giftdetail" source used
     * in the log reports.
     */
    override fun getPageName(): String? = "giftdetail"

    companion object {
        /**
         * These are the argument keys a caller must use when building the Bundle that parseArgs
         * reads.
         */
        const val ARG_GIFT_ITEM = "gift_item"
        const val ARG_FROM = "from"

        const val GAME_GIFT_LIST_SOURCE = "game_gift_list"
        /**
         * Only this source value switches the page to the status-only layout.
         * GAME_GIFT_LIST_SOURCE is not checked by the code shown here.
         */
        const val MY_GIFT_LIST_SOURCE = "my_gift_list"
    }
}
