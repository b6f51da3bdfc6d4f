/*
 * Shows coupons in a RecyclerView and picks a row layout from each item's couponsType.
 * getItemViewType returns that type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder switches on it again to build the left-side amount text. formatAmount turns
 * amounts in cents into display strings and formatDate does the same for times in seconds. Each
 * bound row opens the coupon's detail page when clicked.
 */
package g.channel.union

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.ralrino.module.drawer.bean.CouponsItem
import java.text.SimpleDateFormat

class MyCouponsAdapter(private val list: List<CouponsItem>) : RecyclerView.Adapter<MyCouponsAdapter.CouponViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * i is the view type from getItemViewType. The discount type gets its own layout, and both
     * minus types share one.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CouponViewHolder {
        if (i == CouponsItem.getCouponsTypeDiscount()) {
            return CouponViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.union_drawer_item_my_coupons_desc, viewGroup, false))
        } else if (i == CouponsItem.getCouponsTypeMinus() || i == CouponsItem.getCouponsTypeSpecialMinus()) {
            return CouponViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.union_drawer_item_my_coupons, viewGroup, false))
        }
        // Unknown coupon types get an empty placeholder view
        return CouponViewHolder(View(viewGroup.context))
    }

    private fun isWhole(d: Double): Boolean {
        return MathExtend.setScale2(d, 0) == d
    }

    override fun onBindViewHolder(viewHolder: CouponViewHolder, i: Int) {
        if (i < 0 || i >= list.size) {
            return
        }

        val type = viewHolder.itemViewType
        // Rows of an unknown type hold the bare placeholder View, so binding stops here before the
        // non-null findViewById lookups would fail on it.
        if (type != CouponsItem.getCouponsTypeDiscount() && type != CouponsItem.getCouponsTypeMinus() && type != CouponsItem.getCouponsTypeSpecialMinus()) {
            return
        }
        val context: Context? = viewHolder.itemView.context
        val item = list[i]
        val isAvailable = item.status == 0
        // Rows are recycled, so each bind replaces the listener to point at the current item.
        viewHolder.itemView.setOnClickListener(CouponClickListener(item, viewHolder))

        // These views are disabled whenever status is not 0, so the layouts can style unavailable
        // coupons differently.
        viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_left_first)!!.isEnabled = isAvailable
        viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_left_second)!!.isEnabled = isAvailable
        viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_right_first)!!.isEnabled = isAvailable

        viewHolder.itemView.findViewById<View>(R.id.bg_coupons_right)!!.isEnabled = isAvailable
        viewHolder.itemView.findViewById<View>(R.id.bg_coupons_left)!!.isEnabled = isAvailable

        viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_right_first)!!.text = item.couponsName
        // The start and end times are multiplied by 1000 because formatDate takes milliseconds.
        // For example, 1600000000 seconds becomes 1600000000000.
        viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_right_second)!!.text = context?.getString(R.string.union_drawer_coupons_time_range,
                formatDate(item.validStartTime * 1000),
                formatDate(item.validEndTime * 1000))

        when (viewHolder.itemViewType) {
            CouponsItem.getCouponsTypeDiscount() -> {

                val discountRate = item.discountRate
                val ss = SpannableString(context?.getString(R.string.union_drawer_coupons_discount_rate, discountRate))
                // Only the first discountRate.length characters are enlarged, so this relies on
                // the formatted string starting with the rate.
                ss.setSpan(AbsoluteSizeSpan(DimensionUtils.spToPx(context, textSizeFor(discountRate))),
                        0,
                        discountRate.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_left_first)!!.text = ss

                viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_left_second)!!.text = context?.getString(R.string.union_drawer_coupons_threshold_amount, formatAmount(item.thresholdAmount))
                viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_bottom)!!.text = context?.getString(R.string.union_drawer_coupons_discount_limit_amount, formatAmount(item.discountLimitAmount))
                viewHolder.itemView.findViewById<View>(R.id.bg_coupons_bottom)!!.isEnabled = isAvailable
            }
            CouponsItem.getCouponsTypeMinus() -> {

                val reductionAmount = formatAmount(item.reduceAmount)
                val ss = SpannableString(context?.getString(R.string.union_drawer_coupons_reduce_amount, reductionAmount))
                // The span covers indexes 1 to length+1, which assumes one character comes before
                // the amount. If the string is too short, setSpan throws and the empty catch
                // leaves the text at its normal size.
                try {
//I18N 金额占位符无法确定位置，可能首位会出现错误

                    ss.setSpan(AbsoluteSizeSpan(DimensionUtils.spToPx(context, textSizeFor(reductionAmount))),
                            1,
                            reductionAmount.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Throwable) {

                }
                viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_left_first)!!.text = ss
                viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_left_second)!!.text = context?.getString(R.string.union_drawer_coupons_threshold_amount, formatAmount(item.thresholdAmount))
            }
            CouponsItem.getCouponsTypeSpecialMinus() -> {

                val reductionAmount = formatAmount(item.reduceAmount)
                val ss = SpannableString(context?.getString(R.string.union_drawer_coupons_reduce_amount, reductionAmount))
                try {
//I18N 金额占位符无法确定位置，可能首位会出现错误
                    ss.setSpan(AbsoluteSizeSpan(DimensionUtils.spToPx(context, textSizeFor(reductionAmount))),
                            1,
                            reductionAmount.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Throwable) {

                }

                viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_left_first)!!.text = ss
                // This type has no threshold, so a fixed unlimited string takes the place of the
                // formatted threshold.
                viewHolder.itemView.findViewById<TextView>(R.id.tv_coupons_left_second)!!.text = context?.getString(R.string.union_drawer_coupons_threshold_amount_unlimited)

            }
        }

    }

    // Amounts are in cents; trailing zero digits are dropped from the scale
    private fun formatAmount(amount: Long): String {
        // Scale is the number of decimals needed: 1200 gives 0, 1250 gives 1 and 1234 gives 2.
        val scale = when {
            amount.rem(100) == 0L -> 0
            amount.rem(10) == 0L -> 1

            else -> 2
        }

        // Non-positive amounts become 0.0. Otherwise cents are divided by 100, so 1250 passes
        // "12.5" with scale 1 to MathExtend.round.
        return MathExtend.round((if (amount > 0) amount.toDouble() / 100 else 0.0).toString(), scale)
    }

    private fun textSizeFor(amount: String?): Float {
        // Strings longer than two characters get 24sp instead of 28sp, so "12.5" gets 24 and "8"
        // gets 28.
        return if (amount != null && amount.length > 2) 24f else 28f
    }

    fun formatDate(date: Long): String {
        // A new formatter is built on every call, and it uses the device's default time zone and
        // locale.
        return SimpleDateFormat("yyyy.MM.dd").format(date)
    }

    override fun getItemViewType(i: Int): Int {
        // Out-of-range positions yield -1 instead of throwing on list access.
        if (i < 0 || i >= list.size) {
            return -1
        }
        return list[i].couponsType
    }

    class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view)


}
