/*
 * Base for drawer sub-pages that reports page show and exit times and joins the hosting
 * DrawerActivity's back-handling stack. onResume records the entry time, reports the show and, the
 * first time only, pushes a back listener and this page onto the activity's stacks. It also closes
 * the exit report of the page that was on top before. onPause reports the exit with its duration.
 * onDestroy pops both stacks and reports a new show for the page now on top.
 */
package com.bytedance.ralrino.module.drawer.api

import android.os.Bundle

import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils

abstract class SubDrawerPage : AbsDrawerPage() {

    protected var mPageType: Int? = null
    protected var mTitle: String? = null
    protected var mTitleImg: String? = null
    /**
     * Zero means no open visit, which keeps each show matched by at most one exit report.
     */
    protected var mEnterTime: Long = 0
    /**
     * Keeps the pushes in registerBackListener to once per page, even though onResume runs many
     * times.
     */
    protected var hasRegistered = false

    var onBackListener: OnBackListener? = null


    private val enterFrom: String
        get() = arguments?.getString("page_enter_from", "unknown") ?: "unknown"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        reportPageShow()
        registerBackListener()
    }

    private fun reportPageShow() {
        val pageName = getPageName()
        // Pages whose getPageName returns null or empty are never reported and keep mEnterTime at
        // 0.
        if (!pageName.isNullOrEmpty()) {
            mEnterTime = System.currentTimeMillis()
            DrawerAppLogUtils.reportPageShow(pageName, enterFrom)
        }
    }

    /**
     * 注册返回事件，
     * 2个fragment不能同时处理返回事件
     */
    private fun registerBackListener() {
        // Registration happens only if onBackListener was set before onResume and the host is a
        // DrawerActivity.
        onBackListener?.run {
            val activity = activity
            if (!hasRegistered && activity != null && activity is DrawerActivity) {
                hasRegistered = true
                // The wrapper calls the listener as it is at registration time; assigning a new
                // onBackListener later does not change the pushed entry.
                activity.onBackListener.push(object : OnBackListener {
                    override fun onBackPressed() {
                        this@run.onBackPressed()
                    }
                })
                // The page being covered closes its visit here, since its own onPause may come
                // later or not at all.
                if (!activity.fragmentDeque.isEmpty() && activity.fragmentDeque.peek() is SubDrawerPage) {
                    (activity.fragmentDeque.peek() as SubDrawerPage).reportPageExit()
                }
                activity.fragmentDeque.push(this@SubDrawerPage)
            }
        }
    }

    private fun unregisterBackListener() {
        if (hasRegistered) {
            val activity = activity
            if (activity != null && activity is DrawerActivity) {
                if (!activity.onBackListener.isEmpty()) {
                    activity.onBackListener.pop()
                }
                // pop removes whichever page is at the head of the deque; this page is only
                // checked for membership.
                if (!activity.fragmentDeque.isEmpty() && activity.fragmentDeque.contains(this@SubDrawerPage)) {
                    activity.fragmentDeque.pop()
                    if (!activity.fragmentDeque.isEmpty() && activity.fragmentDeque.peek() is SubDrawerPage) {
                        (activity.fragmentDeque.peek() as SubDrawerPage).reportPageShow()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        reportPageExit()
    }

    private fun reportPageExit() {
        val pageName = getPageName()
        if (!pageName.isNullOrEmpty()) {
            val durationTime = System.currentTimeMillis() - mEnterTime
            // For example, an entry at 1000 and a pause at 4000 reports 3000 and resets the time,
            // so a second onPause is skipped.
            if (mEnterTime > 0 && durationTime > 0) {
                DrawerAppLogUtils.reportPageExit(pageName, enterFrom, durationTime)
                mEnterTime = 0L
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterBackListener()
    }

    override fun parseArgs(arguments: Bundle?) {
        mTitle = arguments?.getString("page_title")
        mTitleImg = arguments?.getString("page_title_img")
        // getInt returns 0 for a missing key, so mPageType is null only when there are no
        // arguments at all.
        mPageType = arguments?.getInt("page_type")
    }

    abstract fun getPageName(): String?

    interface OnBackListener {
        fun onBackPressed()
    }

}
