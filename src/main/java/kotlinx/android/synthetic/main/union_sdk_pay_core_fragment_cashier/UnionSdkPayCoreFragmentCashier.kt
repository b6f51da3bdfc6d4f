/*
 * Typed accessors for the cashier layout's views, each resolved through FragmentViews.find on
 * every read. They return null before the fragment has a view, after it is gone, or when the id is
 * absent. The Kotlin types are platform types, so a null result only fails where it is
 * dereferenced.
 */
package kotlinx.android.synthetic.main.union_sdk_pay_core_fragment_cashier

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import g.channel.union.R
import kotlinx.android.synthetic.main.FragmentViews

val Fragment.tv_final_discount get() = FragmentViews.find<TextView>(this, R.id.tv_final_discount)
val Fragment.tv_coupons_discount get() = FragmentViews.find<TextView>(this, R.id.tv_coupons_discount)
val Fragment.tv_coin_discount get() = FragmentViews.find<TextView>(this, R.id.tv_coin_discount)
val Fragment.tv_product_name get() = FragmentViews.find<TextView>(this, R.id.tv_product_name)
val Fragment.tv_origin_price get() = FragmentViews.find<TextView>(this, R.id.tv_origin_price)
val Fragment.tv_final_price get() = FragmentViews.find<TextView>(this, R.id.tv_final_price)
val Fragment.tv_coin_title get() = FragmentViews.find<TextView>(this, R.id.tv_coin_title)
/**
 * This property and the ll_coupon, ll_coin and cb_use_coin entries are plain View, so checkbox or
 * text methods need a cast.
 */
val Fragment.tv_best_price get() = FragmentViews.find<View>(this, R.id.tv_best_price)
val Fragment.ll_coupon get() = FragmentViews.find<View>(this, R.id.ll_coupon)
val Fragment.ll_coin get() = FragmentViews.find<View>(this, R.id.ll_coin)
val Fragment.cb_use_coin get() = FragmentViews.find<View>(this, R.id.cb_use_coin)
val Fragment.bt_go_pay get() = FragmentViews.find<TextView>(this, R.id.bt_go_pay)
/**
 * The only ListView here, which the cashier lists through an ordinary adapter.
 */
val Fragment.listview get() = FragmentViews.find<ListView>(this, R.id.listview)
