/*
 * Shows a row of tab items, highlighting the one at selectedPosition, marking red dots by type and
 * reporting the selected item to the listener. updateItems stores the list, resolves the selection
 * and rebinds every row. onBindViewHolder fills each row and, when it binds the selected row,
 * calls the listener. A click only stores the new position and rebinds, so the callback comes from
 * binding, not from the click. notifiedPosition keeps later rebinds from reporting the same
 * selection twice.
 */
package g.channel.union

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import g.channel.union.HomeInfo.TabItem
import com.bumptech.glide.request.RequestOptions

class TabAdapter(
    private val landscape: Boolean,
    private val listener: GiftSelectedListener?
) : RecyclerView.Adapter<TabAdapter.TabViewHolder>() {

    var items: List<TabItem> = emptyList()                          // 菜单item列表
    var redDotTypes: MutableSet<Int> = mutableSetOf()               // 需要显示红点的type集合
    var selectedPosition: Int = -1                                  // 当前选中的item位置
    /**
     * When this equals selectedPosition, rebinding the selected row no longer calls the listener.
     * A value of -1 means the current selection has not been reported yet.
     */
    var notifiedPosition: Int = -1                                  // 已经通知过的item位置

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TabViewHolder {
        // The landscape layout marks the selection with view_bg, while the portrait layout marks
        // it through the title's color and weight.
        val layoutId = if (landscape) R.layout.union_drawer_layout_tab_item_land else R.layout.union_drawer_layout_tab_item
        val itemView = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)
        // 竖屏情况下将Item宽度动态设为 屏幕宽度/4
        if (!landscape) {
            val containerWidth = getScreenWidth(itemView.context)
            if (containerWidth > 0) {
                // For example, a 1080 px wide screen gives 270 px per item. A width of 0 keeps the
                // width set in the layout.
                itemView.layoutParams?.width = containerWidth / 4
            }
        }
        return TabViewHolder(itemView)
    }

    override fun onBindViewHolder(tabViewHolder: TabViewHolder, position: Int) {
        val context = tabViewHolder.itemView.context

        // 取出选项item数据
        val tabItem = items[position]
        // 禁止Item回收
        tabViewHolder.setIsRecyclable(false)
        // 数据不为空时进行赋值展示
        if (tabItem != null) {
            // Both layouts must contain these ids, or the !! throws.
            tabViewHolder.itemView.findViewById<TextView>(R.id.tv_title)!!.text = tabItem.title
            tabViewHolder.itemView.findViewById<TextView>(R.id.tv_desc)!!.text = tabItem.desc
            val options = RequestOptions.noTransformation().dontAnimate()
            // iconRes wins over icon when both are set, and it also serves as the placeholder and
            // error image.
            tabItem.iconRes?.let { res -> options.placeholder(res).error(res) }
            if (tabItem.iconRes != null || tabItem.icon != null) {
                Glide.with(context)
                    .asDrawable()
                    .load(tabItem.iconRes ?: tabItem.icon)
                    .apply(options)
                    .into(tabViewHolder.itemView.findViewById<ImageView>(R.id.iv_icon)!!)
            }
        }

        // 根据item的位置，处理一些列UI表现
        if (position == selectedPosition) {
            // 当item的位置和当前选中位置数据相等时，高亮显示，横竖屏样式・逻辑不同
            if (landscape) {
                tabViewHolder.itemView.findViewById<View>(R.id.view_bg)!!.visibility = View.VISIBLE
            } else {
                tabViewHolder.itemView.findViewById<TextView>(R.id.tv_title)!!.setTextColor(ContextCompat.getColor(context, R.color.union_drawer_text_color_checked)
                )
                tabViewHolder.itemView.findViewById<TextView>(R.id.tv_title)!!.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            // 此处对外抛出点击事件，通知调用者数据
            // 1 数据不为空。2 当前选中位置尚未通知过。
            if (tabItem != null && selectedPosition != notifiedPosition) {
                listener?.onGiftSelected(tabItem)
                notifiedPosition = selectedPosition
            }
        } else {
            // 当item的位置和当前选中位置不相等时，低亮显示，横竖屏样式・逻辑不同
            if (landscape) {
                tabViewHolder.itemView.findViewById<View>(R.id.view_bg)!!.visibility = View.INVISIBLE
            } else {
                tabViewHolder.itemView.findViewById<TextView>(R.id.tv_title)!!.setTextColor(ContextCompat.getColor(context, R.color.union_drawer_text_color_unchecked)
                )
                tabViewHolder.itemView.findViewById<TextView>(R.id.tv_title)!!.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }

        // 根据type决定是否显示红点
        val redDotType = if (redDotTypes.contains(tabItem?.type)) View.VISIBLE else View.GONE
        tabViewHolder.itemView.findViewById<View>(R.id.view_red_dot)!!.visibility = redDotType

        // 为每一个item绑定点击事件
        tabViewHolder.itemView.setOnClickListener { selectAt(position) }
    }

    /**
     * 清理item选中位置，用于取消所有item高亮显示。
     */
    fun clearSelection() {
        selectedPosition = -1
        // Clearing notifiedPosition as well means that the next selection, even at the same index,
        // is reported again.
        notifiedPosition = -1
        notifyDataSetChanged()
    }

    private fun selectAt(position: Int) {
        selectedPosition = position
        // Selecting the already reported position again rebinds but does not notify. Use
        // dispatchSelectedItem to report it again.
        notifyDataSetChanged()
    }

    /**
     * 根据传入的type或默认选中flag确定选中项，并重置选中通知标记。
     */
    fun updateItems(items: List<TabItem>?, selectedType: Int?) {
        // A null list changes nothing and triggers no refresh.
        items?.run {
            this@TabAdapter.items = this
            // 优先选中外部指定type的项
            selectedType?.let { type ->
                val index = this.indexOfFirst { it.type == type }
                // If the type is not found, the previous selectedPosition is kept. For example,
                // with old position 3 and a new list of size 2, the clamp below turns 3 into 0.
                if (index >= 0) selectedPosition = index
            }
            // 若外部没有选中指定的项，则寻找自带默认选中flag的项
            if (selectedPosition < 0) selectedPosition = this.indexOfFirst { it.defaultFlag == 1 }
            // 经过上述逻辑后若依然没有合法选中位置，则默认选中第一项
            if (selectedPosition < 0 || selectedPosition >= this.size) selectedPosition = 0
            // 重置选中通知标记
            notifiedPosition = -1
            // Because notifiedPosition was reset, this rebind reports the resolved item to the
            // listener.
            notifyDataSetChanged()
        }
    }

    /**
     * 根据指定type刷新当前选中位置。
     */
    fun refreshItems(selectedType: Int?) {
        val items = this.items
        // Re-resolves the selection against the current list and makes the next bind report it.
        updateItems(items, selectedType)
    }

    /**
     * 表明item需要显示红点小圆点
     */
    fun addRedDot(type: Int, notify: Boolean) {
        redDotTypes.add(type)
        // Passing false lets callers batch several dot changes before a single refresh.
        if (notify) notifyDataSetChanged()
    }

    /**
     * 隐藏样式的红点小圆点
     */
    fun removeRedDot(type: Int, notify: Boolean) {
        redDotTypes.remove(type)
        if (notify) notifyDataSetChanged()
    }

    fun getScreenWidth(context: Context?): Int {
        if (context == null) return 0
        val dm: DisplayMetrics? = context.resources.displayMetrics
        // A result of 0 tells onCreateViewHolder that the width is unknown.
        return dm?.widthPixels ?: 0
    }

    /**
     * 将当前选中的item再次通知给调用者
     */
    fun dispatchSelectedItem() {
        // Ignores notifiedPosition, so the item is reported even if it was already notified.
        if (selectedPosition >= 0 && selectedPosition < items.size) {
            val tabItem = items[selectedPosition]
            if (tabItem != null) {
                listener?.onGiftSelected(tabItem)
            }
        }
    }


    /**
     * Caches no views, so every bind looks up each child with findViewById.
     */
    class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
