/*
 * Gives any Fragment the gift list RecyclerView, looked up again on each read and null without a
 * view.
 */
package kotlinx.android.synthetic.main.union_drawer_layout_vip_gift

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import g.channel.union.R
import kotlinx.android.synthetic.main.FragmentViews

val Fragment.rv_gift_list get() = FragmentViews.find<RecyclerView>(this, R.id.rv_gift_list)
