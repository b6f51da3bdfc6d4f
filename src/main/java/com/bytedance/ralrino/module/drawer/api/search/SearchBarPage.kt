/*
 * Adds a search button to the action bar of the page built by ActionBarPage. After the parent
 * inflates the view, an ImageView is appended at the end edge of the action bar, and its clicks go
 * to onSearchIconClick. Subclasses can then show or hide it with setSearchIconVisibility.
 */
package com.bytedance.ralrino.module.drawer.api.search

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import g.channel.union.R
import com.ralrino.DensityUtils

abstract class SearchBarPage : ActionBarPage() {

    private var mSearchIcon: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Nothing is added if the root is null or the action bar is missing or not a FrameLayout;
        // mSearchIcon then stays null and setSearchIconVisibility does nothing.
        rootView?.findViewById<View>(R.id.fL_action_bar)?.let { actionBar ->
            if (actionBar is FrameLayout) {
                mSearchIcon = ImageView(context).apply {
                    // A 38dp square with 9dp padding on each side leaves 20dp for the image.
                    val params = FrameLayout.LayoutParams(dp2px(38), dp2px(38))
                    params.topMargin = dp2px(12)
                    params.rightMargin = dp2px(6)
                    params.gravity = Gravity.END
                    layoutParams = params
                    setPadding(dp2px(9), dp2px(9), dp2px(9), dp2px(9))
                    setImageResource(R.drawable.ic_search_black)
                    setOnClickListener {
                        onSearchIconClick()
                    }
                }
                actionBar.addView(mSearchIcon)
            }
        }
        return rootView
    }

    abstract fun onSearchIconClick()

    fun setSearchIconVisibility(visible: Boolean) {
        mSearchIcon?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun dp2px(dp: Int): Int {
        // toInt truncates any fraction rather than rounding.
        return DensityUtils.dipToPx(context, dp.toFloat()).toInt()
    }
}
