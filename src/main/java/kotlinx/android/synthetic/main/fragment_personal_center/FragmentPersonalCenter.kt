/*
 * Extension properties that give any Fragment typed access to the personal center layout's views
 * by id. Each getter calls FragmentViews.find again on every read, so nothing is cached. The
 * result is null when the fragment has no view or its view lacks that id. Because the Java call
 * returns a platform type, Kotlin does not force a null check, and dereferencing a null result
 * throws.
 */
package kotlinx.android.synthetic.main.fragment_personal_center

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import g.channel.union.R
import kotlinx.android.synthetic.main.FragmentViews

/**
 * This property, member_tab and the other View-typed entries only reach View members unless cast.
 */
val Fragment.fl_avatar get() = FragmentViews.find<View>(this, R.id.fl_avatar)
val Fragment.tv_mobile get() = FragmentViews.find<TextView>(this, R.id.tv_mobile)
val Fragment.member_tab get() = FragmentViews.find<View>(this, R.id.member_tab)
val Fragment.member_progress_text get() = FragmentViews.find<TextView>(this, R.id.member_progress_text)
val Fragment.member_progress get() = FragmentViews.find<ProgressBar>(this, R.id.member_progress)
val Fragment.view_nickname_dot get() = FragmentViews.find<View>(this, R.id.view_nickname_dot)
val Fragment.tv_nickname get() = FragmentViews.find<TextView>(this, R.id.tv_nickname)
val Fragment.see_welfare get() = FragmentViews.find<View>(this, R.id.see_welfare)
val Fragment.member_upgrade_detail_hint get() = FragmentViews.find<View>(this, R.id.member_upgrade_detail_hint)
val Fragment.member_level get() = FragmentViews.find<TextView>(this, R.id.member_level)
val Fragment.iv_nickname_update get() = FragmentViews.find<View>(this, R.id.iv_nickname_update)
val Fragment.iv_avatar get() = FragmentViews.find<ImageView>(this, R.id.iv_avatar)
/**
 * Each access repeats the findViewById walk, so hot code should keep the result in a local.
 */
val Fragment.recycler get() = FragmentViews.find<RecyclerView>(this, R.id.recycler)
