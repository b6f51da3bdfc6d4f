/*
 * Renders a small two-line coupon badge: a discount line on top and a usage-condition line below,
 * both inflated from one layout into this vertical LinearLayout. Callers construct the view, then
 * call bindCoupon with raw numbers; it chooses colours and backgrounds from availability, picks
 * the condition wording from the type, and builds the discount text with an enlarged size span
 * over the number. Money values are treated as hundredths and divided by 100 before display.
 */
package com.bytedance.ugame.module.drawer.view

import android.content.Context
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrino.DensityUtils
import g.channel.union.MathExtend
import g.channel.union.R

/**
 * 小券，展示优惠额度和使用条件
 */
class MiniCouponView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val discountText: TextView
    private val conditionText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.union_drawer_view_mini_coupon, this)
        orientation = LinearLayout.VERTICAL
        // The layout must contain both ids; a missing view throws during construction because of
        // the non-null assertion.
        discountText = findViewById<TextView>(R.id.tv_discount)!!
        conditionText = findViewById<TextView>(R.id.tv_condition)!!
    }

    fun bindCoupon(type: Int, value: Int, conditionAmount: Int, available: Boolean) {
        if (available) {
            discountText.setTextColor(context.resources.getColor(R.color.union_drawer_color_red2))
            discountText.setBackgroundResource(R.drawable.union_drawer_bg_mini_coupon_available_top)
            conditionText.setTextColor(context.resources.getColor(R.color.union_drawer_color_red2))
            conditionText.setBackgroundResource(R.drawable.union_drawer_bg_mini_coupon_available_bottom)
        } else {
            discountText.setTextColor(context.resources.getColor(R.color.union_drawer_color_999))
            discountText.setBackgroundResource(R.drawable.union_drawer_bg_mini_coupon_unavailable_top)
            conditionText.setTextColor(context.resources.getColor(R.color.union_drawer_color_999))
            conditionText.setBackgroundResource(R.drawable.union_drawer_bg_mini_coupon_unavailable_bottom)
        }

        // Only TYPE_UNLIMITED drops the threshold; every other type shows the formatted
        // conditionAmount.
        if (type == TYPE_UNLIMITED) {
            conditionText.text = context.getString(R.string.union_drawer_vip_coupons_without_condition)
        } else {
            conditionText.text = context.getString(R.string.union_drawer_vip_coupons_condition, formatPrice(conditionAmount))
        }

        // Any type other than TYPE_DISCOUNT_RATE, including TYPE_UNLIMITED, is shown as a reduce
        // amount, so TYPE_REDUCE_AMOUNT is never tested directly.
        val string = if (type == TYPE_DISCOUNT_RATE) {
            val discountString = formatDiscount(value)
            SpannableString(context.getString(R.string.union_drawer_vip_coupons_discount_rate, discountString)).apply {
                // Size is chosen from the raw value, not the formatted one: 85 gives "85" (20dp)
                // while the span covers "8.5"; the span starting at 0 relies on the format string
                // putting the rate first.
                setSpan(AbsoluteSizeSpan(calcTextSize(value.toString())),
                        0, discountString.length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            val amountString = formatPrice(value)
            SpannableString(context.getString(R.string.union_drawer_vip_coupons_reduce_amount, amountString)).apply {
                // The span starts at index 1, so the format string must place the amount after
                // exactly one leading character.
                setSpan(AbsoluteSizeSpan(calcTextSize(amountString)),
                        1, 1 + amountString.length,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        discountText.text = string
    }

    private fun calcTextSize(s: String): Int {
        // Strings longer than two characters get 14dp, anything shorter 20dp, converted to pixels.
        return DensityUtils.dipToPx(context, if (s.length > 2) 14f else 20f).toInt()
    }

    /**
     * Value is in tenths: 80 gives "8", 85 gives 8.5f, shown as "8.5".
     */
    private fun formatDiscount(value: Int) = if (value % 10 == 0) (value / 10).toString() else (value / 10f).toString()

    /**
     * Scale drops trailing zeros: 1250 becomes "12.5" with scale 1, 1200 scale 0, 1234 scale 2;
     * zero or negative input passes "0.0".
     */
    private fun formatPrice(value: Int): String = MathExtend.round(
            (if (value > 0) (value / 100.0) else 0.0).toString(),
            if (value % 100 == 0) 0 else if (value % 10 == 0) 1 else 2)

    companion object {
        const val TYPE_DISCOUNT_RATE = 1
        const val TYPE_REDUCE_AMOUNT = 2
        const val TYPE_UNLIMITED = 3
    }
}
