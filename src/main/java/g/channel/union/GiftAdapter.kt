/*
 * Renders a paged list of gift rows and turns row taps into action codes passed to the host's
 * onAction callback, along with the row's adapter position and item. The action button's label and
 * enabled state come from the gift's own flags, unless a download controller reports an active
 * download, in which case the button shows progress instead. Download callbacks and EventBus
 * collection events find matching items in currentList and call notifyItemChanged, so
 * onBindViewHolder redraws each changed row. The host must forward onPause, onResume and
 * onDestroy, because the adapter registers with EventBus and holds a controller that both need
 * releasing.
 */
package g.channel.union

import android.arch.paging.PagedListAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.download.api.IDownloadController
import com.bytedance.ugame.module.download.api.IDownloadControllerListener
import com.bytedance.ugame.module.download.api.IDownloadService
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.ralrino.DensityUtils
import com.ralrino.ToastUtils
import com.ss.android.download.api.model.DownloadShortInfo
import com.ss.android.downloadad.api.download.AdDownloadModel
import com.ss.android.socialbase.downloader.constants.DownloadStatus

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the download controller's listener: the controller is created with this adapter, so
 * every download state change arrives through the callbacks near the end of the class.
 */
class GiftAdapter(
  pageName: String?,
  private val onAction: (Int, Int, GiftItem) -> Unit,
  private val viewFinder: (Any) -> View?
) : PagedListAdapter<GiftItem, GiftAdapter.GiftViewHolder>(itemCallback),
  IDownloadControllerListener {

  companion object {

    /**
     * These codes are the first argument given to onAction.
     */
    const val ACTION_CLICK = 0 // 点击
    const val ACTION_DOWNLOAD = 1 // 立即下载
    const val ACTION_COLLECT = 2 // 立即领取

    // Items match by id, contents match by title
    private val itemCallback = object : DiffUtil.ItemCallback<GiftItem>() {
      override fun areItemsTheSame(old: GiftItem, new: GiftItem): Boolean {
        return old.id == new.id
      }

      override fun areContentsTheSame(old: GiftItem, new: GiftItem): Boolean {
        return old.title == new.title
      }
    }
  }

  /**
   * One timestamp is shared by every row's click handlers, so a tap anywhere blocks taps on all
   * rows for the debounce window.
   */
  private var lastClickTime = 0L
  private var downloadController: IDownloadController? = null

  init {
    // If the download service is absent, the controller stays null, and every use below goes
    // through ?., so download features silently do nothing; a null pageName becomes an empty
    // string.
    downloadController = ServiceManager.get().getService(IDownloadService::class.java)
      ?.newDownloadPageController(this, pageName ?: "")
    // Registration here must be matched by onDestroy, or EventBus keeps a reference to this
    // adapter.
    EventBus.getDefault().register(this)
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GiftViewHolder {
    return GiftViewHolder(
      LayoutInflater.from(viewGroup.context)
        .inflate(R.layout.union_drawer_item_vip_gift, viewGroup, false)
    )
  }

  override fun onBindViewHolder(viewHolder: GiftViewHolder, position: Int) {
    // A paged list can hold null placeholders for unloaded items; such rows are left unbound.
    val item = getItem(position) ?: return
    viewHolder.itemView.tag = item
    val context = viewHolder.itemView.context
    viewHolder.itemView.setOnClickListener {
      if (isFastClick()) {
        return@setOnClickListener
      }
      // Position is read at click time so moves without a rebind still report the current index.
      val currentPosition = viewHolder.adapterPosition
      if (currentPosition == RecyclerView.NO_POSITION) {
        return@setOnClickListener
      }
      onAction.invoke(ACTION_CLICK, currentPosition, item)
    }

    // Views are looked up on every bind, so each of these ids must exist in the row layout or the
    // !! throws.
    val ivIcon = viewHolder.itemView.findViewById<ImageView>(R.id.iv_icon)!!
    Glide.with(context).load(item.iconUrl).apply(
      RequestOptions.bitmapTransform(
        RoundedCorners(
          DensityUtils.dipToPx(
            context,
            4f
          ).toInt()
        )
      )
    ).into(ivIcon)

    viewHolder.itemView.findViewById<TextView>(R.id.tv_title)!!.text = item.title

    viewHolder.itemView.findViewById<TextView>(R.id.tv_content)!!.text = item.content

    viewHolder.itemView.findViewById<TextView>(R.id.tv_num)!!.text =
      context.getString(R.string.union_drawer_gift_num, CountFormatter.formatCount(item.quantity))

    viewHolder.itemView.findViewById<TextView>(R.id.tv_action)!!.setOnClickListener {
      if (isFastClick()) {
        return@setOnClickListener
      }
      val currentPosition = viewHolder.adapterPosition
      if (currentPosition == RecyclerView.NO_POSITION) {
        return@setOnClickListener
      }
      // The choice between download and collect is made at click time, so it reflects the gift's
      // current shouldDownload result rather than the one at bind time.
      val action = if (item.shouldDownload(context)) ACTION_DOWNLOAD else ACTION_COLLECT
      // With an empty download URL, no download starts, but onAction still receives
      // ACTION_DOWNLOAD.
      if (action == ACTION_DOWNLOAD && !item.downloadUrl.isNullOrEmpty()) {
        downloadController?.action(
          context,
          item.downloadUrl,
          item.gameName,
          item.packageName
        )
      }
      onAction.invoke(action, currentPosition, item)
    }
    if (!item.downloadUrl.isNullOrEmpty()) {
      // Subscribing on each bind lets the controller route this URL's state changes back to the
      // listener callbacks below.
      downloadController
        ?.subscribe(
          context,
          item.downloadUrl,
          item.gameName,
          item.packageName
        )
    }
    updateDownloadState(viewHolder.itemView, item)

    if (item.cdKey.isNotBlank()) {
      viewHolder.itemView.findViewById<FrameLayout>(R.id.fl_cdkey)!!.visibility = View.VISIBLE
      viewHolder.itemView.findViewById<TextView>(R.id.tv_cdkey)!!.text =
        context.getString(R.string.union_drawer_gift_cdkey, item.cdKey)
      // The copy button appears only for collected gifts; otherwise a bound key is shown without a
      // way to copy it.
      if (item.isCollected) {
        viewHolder.itemView.findViewById<TextView>(R.id.tv_cdkey_copy)!!.visibility = View.VISIBLE
        viewHolder.itemView.findViewById<TextView>(R.id.tv_cdkey_copy)!!.setOnClickListener {
          (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(
            ClipData.newPlainText("cdkey", item.cdKey)
          )
          ToastUtils.showToast(context, R.string.union_drawer_gift_cdkey_copy_notice)
          DrawerAppLogUtils.reportGiftKeyCopy("gift", item.id.toString(), item.title)
        }
      } else {
        viewHolder.itemView.findViewById<TextView>(R.id.tv_cdkey_copy)!!.visibility = View.GONE
      }
    } else {
      viewHolder.itemView.findViewById<FrameLayout>(R.id.fl_cdkey)!!.visibility = View.GONE
    }
    if (item.isLast) {
      // INVISIBLE keeps the divider's space, so the last row keeps the same height as the others.
      viewHolder.itemView.findViewById<View>(R.id.view_divider)!!.visibility = View.INVISIBLE
    } else {
      viewHolder.itemView.findViewById<View>(R.id.view_divider)!!.visibility = View.VISIBLE
    }

    // The flag lives on the item object, so once the first bind has reported a show, later rebinds
    // of the same object do not report it again.
    if (!item.isFirstShow) {
      DrawerAppLogUtils.reportGiftItemShow("gift", item.id.toString(), item.title)
      item.isFirstShow = true
    }
  }

  fun onDestroy() {
    EventBus.getDefault().unregister(this)
    downloadController?.onDestroy()
  }

  fun onPause() {
    downloadController?.onPause()
  }

  fun onResume(context: Context?) {
    if (context != null) {
      downloadController?.onResume(context)
    }
  }

  @Subscribe
  fun onCollectedEvent(event: GiftCollectedEvent) {
    // The status check makes duplicate events harmless: a quantity of 10 becomes 9 on the first
    // event, and a second event for the same id is skipped because the status is already 1.
    currentList?.forEachIndexed { index, item ->
      if (item.id == event.id && item.status != 1) {
        item.status = 1
        item.cdKey = event.cdKey
        item.quantity--
        notifyItemChanged(index)
      }
    }
  }

  /**
   * The button starts out disabled and is enabled only in the download or collect branches or
   * while progress is shown; the first matching flag wins, in the order collected, used, out of
   * stock, expired, unavailable, download, then collect.
   */
  private fun updateDownloadState(view: View, item: GiftItem) {
    val context = view.context
    view.findViewById<FrameLayout>(R.id.fl_download)!!.visibility = View.VISIBLE
    view.findViewById<TextView>(R.id.tv_action)!!.isEnabled = false
    val info = downloadController?.queryDownload(item.downloadUrl)
    // The progress style applies only with a download record, a gift that still needs the
    // download, and a status that is downloading, -5 or paused; everything else shows the gift's
    // own state.
    if (info == null || item.shouldDownload(context).not() ||
      !(DownloadStatus.isDownloading(info.status) || -5 == info.status || DownloadStatus.PAUSED == info.status)
    ) {
      view.findViewById<TextView>(R.id.tv_action)!!.background =
        context.resources.getDrawable(R.drawable.union_drawer_bg_gift_action)
      if (item.isCollected) {
        view.findViewById<TextView>(R.id.tv_action)!!.text =
          context.getString(R.string.union_drawer_gift_status_collected)
      } else if (item.isUsed) {
        view.findViewById<TextView>(R.id.tv_action)!!.text =
          context.getString(R.string.union_drawer_gift_status_used)
      } else if (item.isOutOfStock) {
        view.findViewById<TextView>(R.id.tv_action)!!.text =
          context.getString(R.string.union_drawer_gift_status_out_of_stock)
      } else if (item.isExpired) {
        view.findViewById<TextView>(R.id.tv_action)!!.text =
          context.getString(R.string.union_drawer_gift_status_expired)
      } else if (item.isUnavailable) {
        view.findViewById<TextView>(R.id.tv_action)!!.text =
          context.getString(R.string.union_drawer_gift_status_unavailable)
      } else if (item.shouldDownload(context)) {
        view.findViewById<TextView>(R.id.tv_action)!!.text =
          context.getString(R.string.union_drawer_gift_status_download)
        view.findViewById<TextView>(R.id.tv_action)!!.isEnabled = true
      } else {
        view.findViewById<TextView>(R.id.tv_action)!!.text =
          context.getString(R.string.union_drawer_gift_status_collect)
        view.findViewById<TextView>(R.id.tv_action)!!.isEnabled = true
      }
    } else {
      view.findViewById<TextView>(R.id.tv_action)!!.isEnabled = true
      // Clearing the background lets the progress bar behind the label show through.
      view.findViewById<TextView>(R.id.tv_action)!!.background = null
      val pb = view.findViewById<ProgressBar>(R.id.pb_download)!!
      val tv = view.findViewById<TextView>(R.id.tv_action)!!
      // A negative progress leaves the bar as it was; for example, 42 sets the bar to 42, and
      // while downloading the label reads "42%".
      if (info.downloadProcess >= 0 && pb != null) {
        pb.progress = info.downloadProcess
      }
      if (DownloadStatus.isDownloading(info.status)) {
        tv?.text = "${info.downloadProcess}%"
      } else if (info.status == DownloadStatus.PAUSED || info.status == -5) {
        tv?.text = context.getString(R.string.union_drawer_download_pause)
      }
    }
  }

  /**
   * Window of 1000 ms: a tap at 5000 is accepted and stored, a tap at 5600 is ignored without
   * updating the time, and a tap at 6000 is accepted.
   */
  private fun isFastClick(): Boolean {
    return if (System.currentTimeMillis() - lastClickTime < 1000) {
      true
    } else {
      lastClickTime = System.currentTimeMillis()
      false
    }
  }

  /**
   * Holds no view references; the views are found again on each bind.
   */
  class GiftViewHolder(view: View) : RecyclerView.ViewHolder(view)

  /**
   * Each download callback below does the same work: it ignores a null model and rebinds the rows
   * that use the model's URL.
   */
  override fun onIdle(appAdInfo: AdDownloadModel?) {
    appAdInfo?.let {
      refreshItemsByUrl(it.downloadUrl)
    }
  }

  override fun onDownloadActive(
    appAdInfo: AdDownloadModel?,
    shortInfo: DownloadShortInfo?,
    percent: Int
  ) {
    appAdInfo?.let {
      refreshItemsByUrl(it.downloadUrl)
    }
  }

  override fun onDownloadPaused(
    appAdInfo: AdDownloadModel?,
    shortInfo: DownloadShortInfo?,
    percent: Int
  ) {
    appAdInfo?.let {
      refreshItemsByUrl(it.downloadUrl)
    }
  }

  override fun onDownloadFailed(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?) {
    appAdInfo?.let {
      refreshItemsByUrl(it.downloadUrl)
    }
  }

  override fun onInstalled(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?) {
    appAdInfo?.let {
      refreshItemsByUrl(it.downloadUrl)
    }
  }

  override fun onDownloadFinished(appAdInfo: AdDownloadModel?, shortInfo: DownloadShortInfo?) {
    appAdInfo?.let {
      refreshItemsByUrl(it.downloadUrl)
    }
  }

  override fun onCanceled(appAdInfo: AdDownloadModel?) {
    appAdInfo?.let {
      refreshItemsByUrl(it.downloadUrl)
    }
  }

  // Rebinds the uncollected items that download from the given url
  fun refreshItemsByUrl(url: String) {
    // The whole current list is scanned, so several uncollected gifts that share one URL are all
    // redrawn; collected items are skipped even when their URL matches.
    currentList?.forEachIndexed { index, item ->
      if (item.isUnCollected && TextUtils.equals(item.downloadUrl, url)) {
        notifyItemChanged(index)
      }
    }
  }
}
