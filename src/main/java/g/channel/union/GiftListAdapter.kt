/*
 * Shows gift rows in a RecyclerView: binding fills each row's icon, title, text and quantity, then
 * sets the action button, the cd key row and the divider from the item's flags. Both callbacks get
 * the position the row was bound at. The adapter writes two flags back into the shared GiftItem
 * objects: actionClickable turns off once collect is pressed, and isFirstShow turns on once the
 * show event is logged. Both survive rebinding and row recycling.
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

/**
 * onActionClick hears the row's action button, and onItemClick hears a tap anywhere else on the
 * row.
 */
class GiftListAdapter(
  private val list: List<GiftItem>,
  private val onActionClick: (Int) -> Unit,
  private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<GiftListAdapter.GiftViewHolder>() {
  // Source tag sent with the gift item show event
  var reportSource = ""

  override fun onBindViewHolder(holder: GiftViewHolder, position: Int) = bindGiftItem(holder, position)
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createGiftViewHolder(parent, viewType)
  override fun getItemCount(): Int = list.size

  fun createGiftViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.union_drawer_item_game_gift, parent, false)
    return GiftViewHolder(view)
  }

  /**
   * Every bind resets each view it touches, so a recycled row keeps nothing from the item it
   * showed before.
   */
  fun bindGiftItem(viewHolder: GiftViewHolder, position: Int) {
    val item = list[position]
    val context = viewHolder.itemView.context

    viewHolder.itemView.setOnClickListener {
      onItemClick(position)
    }

    Glide.with(context).load(item.iconUrl).apply(
      RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dipToPx(context, 4f).toInt()))
    ).into(viewHolder.iconView)

    viewHolder.titleView.text = item.title
    viewHolder.contentView.text = item.content

    viewHolder.numView.text = context.getString(R.string.union_drawer_gift_num, CountFormatter.formatCount(item.quantity))

    // The button starts grey and disabled; only the else branch of the when below turns it white
    // and enabled.
    viewHolder.actionView.run {
      setTextColor(context.resources.getColor(R.color.union_drawer_color_999))
      isEnabled = false
      setOnClickListener {
        // Clearing the flag on the item as well as the view keeps the button unclickable after a
        // rebind.
        item.actionClickable = false
        isClickable = false
        onActionClick(position)
      }
      // After the listener, which makes the view clickable, so a gift whose collect is in flight stays off.
      isClickable = item.actionClickable
    }
    when {
      // The first true flag wins, so an item that is both collected and expired reads as
      // collected.
      item.isCollected -> {
        viewHolder.actionView.text = context.getString(R.string.union_drawer_gift_status_collected)
      }
      item.isUsed -> {
        viewHolder.actionView.text = context.getString(R.string.union_drawer_gift_status_used)
      }
      item.isOutOfStock -> {
        viewHolder.actionView.text = context.getString(R.string.union_drawer_gift_status_out_of_stock)
      }
      item.isExpired -> {
        viewHolder.actionView.text = context.getString(R.string.union_drawer_gift_status_expired)
      }
      else -> {
        // Only an item with none of the four flags is offered for collection.
        viewHolder.actionView.text = context.getString(R.string.union_drawer_gift_status_collect)
        viewHolder.actionView.setTextColor(context.resources.getColor(R.color.white))
        viewHolder.actionView.isEnabled = true
      }
    }

    // An empty or whitespace-only cd key hides the whole cd key row.
    if (item.cdKey.isBlank()) {
      viewHolder.cdKeyContainer.visibility = View.GONE
    } else {
      viewHolder.cdKeyContainer.visibility = View.VISIBLE
      viewHolder.cdKeyView.text = context.getString(R.string.union_drawer_gift_cdkey, item.cdKey)
      // The copy button appears only once the gift is collected.
      if (item.isCollected) {
        viewHolder.cdKeyCopyView.visibility = View.VISIBLE
        viewHolder.cdKeyCopyView.setOnClickListener {
          (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.apply {
            // If the clipboard service is missing, nothing is copied, yet the toast and the copy
            // event below still fire.
            setPrimaryClip(ClipData.newPlainText("cdkey", item.cdKey))
          }
          ToastUtils.showToast(context, R.string.union_drawer_gift_cdkey_copy_notice)
          DrawerAppLogUtils.reportGiftKeyCopy("main", item.id.toString(), item.title)
        }
      } else {
        viewHolder.cdKeyCopyView.visibility = View.GONE
      }
    }

    // With 5 items, position 4 hides its divider; INVISIBLE keeps the row the same height as the
    // others.
    if (position >= (list.size - 1)) {
      viewHolder.dividerView.visibility = View.INVISIBLE
    } else {
      viewHolder.dividerView.visibility = View.VISIBLE
    }

    // The show event is logged once per item object, not once per bind, so scrolling back does not
    // log it again.
    if (!item.isFirstShow) {
      DrawerAppLogUtils.reportGiftItemShow(reportSource, item.id.toString(), item.title)
      item.isFirstShow = true
    }
  }

  /**
   * Each view is looked up once, when the holder is created; if the layout lacks an id, the !!
   * throws.
   */
  class GiftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = view.findViewById<ImageView>(R.id.iv_icon)!!
    val titleView: TextView = view.findViewById<TextView>(R.id.tv_title)!!
    val contentView: TextView = view.findViewById<TextView>(R.id.tv_content)!!
    val numView: TextView = view.findViewById<TextView>(R.id.tv_num)!!
    val actionView: TextView = view.findViewById<TextView>(R.id.tv_action)!!
    val dividerView: View = view.findViewById<View>(R.id.view_divider)!!
    val cdKeyContainer: View = view.findViewById<View>(R.id.fl_cdkey)!!
    val cdKeyView: TextView = view.findViewById<TextView>(R.id.tv_cdkey)!!
    val cdKeyCopyView: TextView = view.findViewById<TextView>(R.id.tv_cdkey_copy)!!
  }
}
