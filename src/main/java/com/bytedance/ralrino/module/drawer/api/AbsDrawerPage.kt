/*
 * Serves as the base fragment for drawer pages. In onCreate it reads page_uri and orientation from
 * the arguments and then passes the same bundle to the subclass's parseArgs. onCreateView inflates
 * the layout from getInflateRes without attaching it, and onViewCreated hands the result to
 * onInitView. The default back handler returns false.
 */
package com.bytedance.ralrino.module.drawer.api

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bytedance.ralrino.module.drawer.api.utils.OrientationUtils

import g.channel.union.BaseFragment

abstract class AbsDrawerPage: BaseFragment(), OnBackPressedCallback {
    private var lastClickTime: Long = 0

    private var mPageSchema: String? = null

    /**
     * Passed to OrientationUtils by the orientation checks; it holds 2 until onCreate reads the
     * arguments.
     */
    var mOrientation = 2

    abstract fun getInflateRes(): Int

    abstract fun onInitView(view: View)

    abstract fun parseArgs(arguments: Bundle?)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getInflateRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onParseArgs()
    }

    override fun handleOnBackPressed(): Boolean {
        return false
    }

    final private fun onParseArgs() {
        mPageSchema = arguments?.getString("page_uri", null)
        // Bundle.getInt returns 0 for a missing key, so the fallback 2 applies only when the
        // fragment has no arguments at all.
        mOrientation = arguments?.getInt("orientation") ?: 2
        parseArgs(arguments)
    }

    open fun isOrientationLandscape() = OrientationUtils.isOrientationLandscape(mOrientation)

    open fun isOrientationPortrait() = OrientationUtils.isOrientationPortrait(mOrientation)

    fun getPageSchema(): String? = mPageSchema

    open fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // The window is measured from the last accepted click. Clicks at 1000 and 1200 ms give 200
        // < 300, so the second is reported fast and lastClickTime stays 1000.
        if (lastClickTime >= 0L && currentTime - lastClickTime < 300) {
            return true
        }
        lastClickTime = currentTime
        return false
    }
}
