/*
 * Manages a two-tab filter panel inflated into the given container, which slides down into view
 * and back up when hidden. Callers supply tab titles and click listeners through
 * setTabTitleAndListener and toggle the panel with showOrHideScreenTab. Selecting a tab updates
 * selectedIndex, marks only that tab view as selected, collapses the panel and then runs that
 * tab's listener. Every show or hide first updates isShow and notifies onShowListener, then starts
 * a 200 ms vertical slide on frame_layout.
 */
package com.bytedance.ralrino.module.drawer.api


import g.channel.union.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView

class ScreenTabHelper(private val containView: ViewGroup, context: Context) {
    private val screenTabView: View
    /**
     * Always holds exactly the two tab views, screen_tab_one then screen_tab_two, so a list index
     * maps directly to a tab.
     */
    private val tabViewList = ArrayList<TextView>()
    var selectedIndex = 0  //选中标签索引
        private set
    /**
     * Flipped at the start of each show or hide rather than when the slide ends, so a toggle
     * during a slide immediately starts the opposite slide.
     */
    private var isShow = false  //弹框是否展示
    /**
     * Stays null until setTabTitleAndListener runs, and while it is null selectTabView does
     * nothing.
     */
    private var screenTabInfoLists: List<ScreenTabInfo>? = null

    var onShowListener: OnShowListener? = null

    init {
        // The layout is inflated with attachToRoot false so it gets the container's layout params,
        // and is then added to the container explicitly.
        screenTabView =
                LayoutInflater.from(context).inflate(R.layout.union_drawer_layout_screen_tab,
                        containView, false)
        initView(screenTabView)
        containView.addView(screenTabView)
    }

    private fun initView(screenTabView: View) {
        initTabView()
        screenTabView.findViewById<View>(R.id.white_space)!!.setOnClickListener {
            hideScreenTab()
        }
        // Runs before any tab info is set, so it has no effect; the real first selection comes
        // from setTabTitleAndListener.
        selectTabView(0)
    }

    private fun initTabView() {
        tabViewList.clear()
        tabViewList.add(screenTabView.findViewById<TextView>(R.id.screen_tab_one)!!)
        tabViewList.add(screenTabView.findViewById<TextView>(R.id.screen_tab_two)!!)
    }

    private fun selectTabView(selectedIndex: Int) {
        screenTabInfoLists?.run {
            // The bound is the info list size, not the two views: with one info, index 1 is
            // ignored and selectedIndex keeps its old value.
            if (selectedIndex >= 0 && selectedIndex < this.size) {
                for ((i, view) in tabViewList.withIndex()) {
                    view.isSelected = (i == selectedIndex)
                }
                this@ScreenTabHelper.selectedIndex = selectedIndex
                // A valid selection always collapses the panel and notifies onShowListener with
                // false, even when the panel is already hidden.
                hideScreenTab()
            }
        }

    }


    fun showOrHideScreenTab() {
        if (isShow) {
            hideScreenTab()
        } else {
            showScreenTab()
        }
    }

    private fun showScreenTab() {
        isShow = true
        onShowListener?.onShowListen(isShow)
        // screen_tab is made visible before frame_layout slides from one full own height above its
        // place (-1) down to rest (0).
        screenTabView.findViewById<FrameLayout>(R.id.screen_tab)!!.visibility = View.VISIBLE
        addVerticalTranslateAnimation(screenTabView.findViewById<FrameLayout>(R.id.frame_layout)!!,
                -1f,
                0f, startCallback = {
            screenTabView.findViewById<View>(R.id.screen_tab)!!.visibility = View.VISIBLE
        })
    }

    private fun hideScreenTab() {
        isShow = false
        onShowListener?.onShowListen(isShow)
        // The slide goes up to -1, and screen_tab becomes GONE only when it ends, so the content
        // stays visible while it moves.
        addVerticalTranslateAnimation(screenTabView.findViewById<FrameLayout>(R.id.frame_layout)!!,
                0f,
                -1f, endCallback = {
            screenTabView.findViewById<View>(R.id.screen_tab)!!.visibility = View.GONE
            screenTabView.findViewById<FrameLayout>(R.id.screen_tab)!!.visibility = View.GONE
        })

    }


    /**
     * Infos beyond the second are ignored, and a tab with no info is hidden; with a one-item list,
     * tab two becomes GONE.
     */
    fun setTabTitleAndListener(screenTabInfoLists: List<ScreenTabInfo>, index: Int = 0) {
        this.screenTabInfoLists = screenTabInfoLists
        for ((i, view) in tabViewList.withIndex()) {
            if (i >= 0 && i < screenTabInfoLists.size) {
                view.text = screenTabInfoLists[i].title
                view.setOnClickListener {
                    // Selecting first means selectedIndex already equals i, and the hide slide has
                    // begun, when the tab's own listener runs.
                    selectTabView(i)
                    screenTabInfoLists[i].listener?.onTabClick()
                }
            } else {
                view.visibility = View.GONE
            }
        }
        selectTabView(index)
    }

    class ScreenTabInfo(title: String, listener: OnTabListener?) {
        var title: String? = null
        var listener: OnTabListener? = null

        init {
            this.title = title
            this.listener = listener
        }
    }

    interface OnTabListener {
        fun onTabClick()

    }


    interface OnShowListener {
        fun onShowListen(isShow: Boolean)
    }


    /**
     * Deltas are fractions of the view's own height and the x position stays fixed; the start and
     * end callbacks run from the animation listener.
     */
    private fun addVerticalTranslateAnimation(view: View, fromYDelta: Float, toYDelta: Float,
            startCallback: () -> Unit = {}, endCallback: () -> Unit = {}) {
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                startCallback()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                endCallback()
            }
        })
        animation.duration = 200
        view.startAnimation(animation)
    }

}
