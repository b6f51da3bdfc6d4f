/*
 * A RecyclerView adapter that lists recharge items, showing each item's coin amount, an optional
 * gift amount and a hot label, and highlighting one selected row. Each view holder looks up its
 * four views once, and onBindViewHolder fills them from the item at that position. Tapping a row
 * only reports its position to the registered listener. The caller must call setSelectedPosition
 * to move the highlight, which redraws every row.
 */
package g.channel.union

import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.bytedance.ralrino.module.paycore.bean.RechargeItem

/**
 * 有关充值的类，1.3.0删除
 */
@Deprecated(message = "有关充值的类，1.3.0删除")
class RechargeAdapter(
    private val rechargeItems: ArrayList<RechargeItem>
) : RecyclerView.Adapter<RechargeAdapter.RechargeViewHolder>() {

    private var itemClickListener: OnItemClickListener? = null
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private var selectedPosition = -1

    fun setItemClickListener(itemClickListener: OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    fun getItemClickListener(): OnItemClickListener? {
        return itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.union_sdk_pay_core_item_recharge, parent, false)
        return RechargeViewHolder(view)
    }

    override fun getItemCount(): Int = rechargeItems.size

    override fun onBindViewHolder(holder: RechargeViewHolder, position: Int) {
        val context = holder.itemView.context

        val item = rechargeItems[position]

        // 判断选择
        if (selectedPosition == position) {
            // Both branches set a background because holders are recycled; a reused holder would
            // otherwise keep an old highlight.
            holder.getRechargeRoot().setBackgroundResource(R.drawable.union_sdk_pay_core_bg_recharge_item_selected)
        } else {
            holder.getRechargeRoot()
                .setBackgroundResource(R.drawable.union_sdk_pay_core_bg_recharge_item_no_selected)
        }

        // 充值金额
        val sp =
            SpannableString(context.getString(R.string.union_sdk_pay_core_coin_count, item.actualAmount))
        // The span enlarges all but the last two characters of the formatted text to 16dp. For a
        // 6-character string it covers indices 0 to 3. If the text is shorter than two characters,
        // setSpan throws, the error is swallowed, and the text shows without the span.
        try {
            sp.setSpan(
                AbsoluteSizeSpan(DimensionUtils.dpToPx(context, 16.0f)),
                0,
                sp.length - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Throwable) {
        }
        holder.getCoinCount().text = sp

        // 赠送金额
        if (item.discountAmount == 0) {
            // A gift amount of zero hides the view. Visibility is set in both branches for the
            // same recycling reason as the background.
            holder.getGiftCoinCount().visibility = View.GONE
        } else {
            holder.getGiftCoinCount().visibility = View.VISIBLE
            holder.getGiftCoinCount().text =
                holder.getRechargeRoot().context.getString(R.string.union_sdk_pay_core_gift_coin_count, item.discountAmount)
        }

        // 热门标签
        if (item.hot) {
            holder.getHotLabel().visibility = View.VISIBLE
        } else {
            holder.getHotLabel().visibility = View.GONE
        }

        holder.getRechargeRoot().setOnClickListener {
            // The listener is read at click time, so a later setItemClickListener call applies to
            // rows that are already bound. The position is the one captured at bind.
            getItemClickListener()?.onItemClick(position)
        }
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinding all rows clears the previous row's highlight as well as drawing the new one.
        notifyDataSetChanged()
    }

    class RechargeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes holder creation fail at once if the inflated layout lacks any of these ids.
         */
        private val rechargeRoot: FrameLayout = itemView.findViewById(R.id.recharge_root)!!
        private val coinCount: TextView = itemView.findViewById(R.id.coin_count)!!
        private val giftCoinCount: TextView = itemView.findViewById(R.id.gift_coin_count)!!
        private val hotLabel: TextView = itemView.findViewById(R.id.hot_label)!!

        fun getRechargeRoot(): FrameLayout = rechargeRoot
        fun getCoinCount(): TextView = coinCount
        fun getGiftCoinCount(): TextView = giftCoinCount
        fun getHotLabel(): TextView = hotLabel
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
