/*
 * Typed view accessors for the recharge layout, using the same per-read lookup through
 * FragmentViews.find. Each one yields null when the fragment has no view, and callers must check
 * for that themselves.
 */
package kotlinx.android.synthetic.main.union_sdk_pay_core_layout_recharge

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import g.channel.union.R
import kotlinx.android.synthetic.main.FragmentViews

val Fragment.input_amount get() = FragmentViews.find<EditText>(this, R.id.input_amount)
val Fragment.text_custom_amount get() = FragmentViews.find<TextView>(this, R.id.text_custom_amount)
val Fragment.submit_order get() = FragmentViews.find<TextView>(this, R.id.submit_order)
val Fragment.pay_channel_text get() = FragmentViews.find<TextView>(this, R.id.pay_channel_text)
val Fragment.pay_channel_icon get() = FragmentViews.find<ImageView>(this, R.id.pay_channel_icon)
/**
 * This property is a plain View, while the typed EditText for typing an amount is input_amount.
 */
val Fragment.input_recharge_amount get() = FragmentViews.find<View>(this, R.id.input_recharge_amount)
val Fragment.hide_keyboard get() = FragmentViews.find<View>(this, R.id.hide_keyboard)
val Fragment.select_pay_channel_root get() = FragmentViews.find<View>(this, R.id.select_pay_channel_root)
val Fragment.rv_recharge_amount get() = FragmentViews.find<RecyclerView>(this, R.id.rv_recharge_amount)
