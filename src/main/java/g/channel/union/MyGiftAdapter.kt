/*
 * Shows a fixed list of GiftItem records in a RecyclerView, one row per item with an icon, title,
 * content, redeem code and status label. The RecyclerView overrides delegate to
 * createMyGiftViewHolder, which inflates a row and caches its views, and to bindMyGiftItem, which
 * fills that row for one position. Row taps are reported back to the caller as the position. The
 * copy button puts the code on the clipboard, shows a toast and logs an event.
 */
package g.channel.union

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.ralrino.DensityUtils
import com.ralrino.ToastUtils

class MyGiftAdapter(
  private val list: List<GiftItem>,
  private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<MyGiftAdapter.MyGiftViewHolder>() {

  override fun onBindViewHolder(holder: MyGiftViewHolder, position: Int) = bindMyGiftItem(holder, position)
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createMyGiftViewHolder(parent, viewType)
  override fun getItemCount(): Int = list.size

  fun createMyGiftViewHolder(parent: ViewGroup, viewType: Int): MyGiftViewHolder {
    // Passing attachToRoot as false lets RecyclerView attach the row itself while still applying
    // the parent's layout params.
    val view = LayoutInflater.from(parent.context).inflate(R.layout.union_drawer_item_my_gift, parent, false)
    return MyGiftViewHolder(view)
  }

  fun bindMyGiftItem(viewHolder: MyGiftViewHolder, position: Int) {
    val item = list[position]
    val context = viewHolder.itemView.context

    // The lambda captures the position at bind time, so it reports the index the row had when it
    // was last bound.
    viewHolder.itemView.setOnClickListener {
      onItemClick(position)
    }

    // Loads the icon asynchronously with corners rounded by 4dp converted to whole pixels, e.g. 12
    // px at density 3.
    Glide.with(context).load(item.iconUrl).apply(
      RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dipToPx(context, 4f).toInt()))
    ).into(viewHolder.iconView)

    viewHolder.titleView.text = item.title
    viewHolder.contentView.text = item.content
    viewHolder.cdKeyView.text = context.getString(R.string.union_drawer_gift_cdkey, item.cdKey)
    viewHolder.cdKeyCopyView.setOnClickListener {
      (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.apply {
        setPrimaryClip(ClipData.newPlainText("cdkey", item.cdKey))
      }
      ToastUtils.showToast(context, R.string.union_drawer_gift_cdkey_copy_notice)

      // Logged with the source "mygift" and the item id as text.
      DrawerAppLogUtils.reportGiftKeyCopy("mygift", item.id.toString(), item.title)
    }

    // The checks run in the order used, expired, collected, so an item flagged both used and
    // expired shows as used.
    if (item.isUsed) {
      viewHolder.cdKeyCopyView.visibility = View.GONE
      viewHolder.statusView.setTextColor(context.resources.getColor(R.color.union_drawer_color_999))
      viewHolder.statusView.text = context.getString(R.string.union_drawer_gift_status_used)
    } else if (item.isExpired) {
      viewHolder.cdKeyCopyView.visibility = View.GONE
      viewHolder.statusView.setTextColor(context.resources.getColor(R.color.union_drawer_color_999))
      viewHolder.statusView.text = context.getString(R.string.union_drawer_gift_status_expired)
    } else if (item.isCollected) {
      viewHolder.cdKeyCopyView.visibility = View.VISIBLE
      viewHolder.statusView.setTextColor(context.resources.getColor(R.color.union_drawer_color_red))
      viewHolder.statusView.text = context.getString(R.string.union_drawer_gift_status_unused)
    }

    // Hides the divider only on the last row; any index of size minus one or more counts as last,
    // e.g. position 4 of 5 items.
    if (position >= (list.size - 1)) {
      viewHolder.dividerView.visibility = View.GONE
    } else {
      viewHolder.dividerView.visibility = View.VISIBLE
    }
  }

  /**
   * Looks each child view up once per row; the !! fails with a NullPointerException if the layout
   * lacks one of these ids.
   */
  class MyGiftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = view.findViewById<ImageView>(R.id.iv_icon)!!
    val titleView: TextView = view.findViewById<TextView>(R.id.tv_title)!!
    val contentView: TextView = view.findViewById<TextView>(R.id.tv_content)!!
    val statusView: TextView = view.findViewById<TextView>(R.id.tv_status)!!
    val cdKeyView: TextView= view.findViewById<TextView>(R.id.tv_cdkey)!!
    val cdKeyCopyView: TextView = view.findViewById<TextView>(R.id.tv_cdkey_copy)!!
    val dividerView: View = view.findViewById<View>(R.id.view_divider)!!
  }
}
