/*
 * Full-screen, immersive activity that hosts one DrawerHomePage in the R.id.fragment container.
 * Orientation comes from the SDK config rather than the device, and it decides the layout, the
 * requested orientation and the page arguments. Each incoming intent's data Uri goes to showPage,
 * which adds the page once and later passes new Uris to it. Tapping the backdrop, or a back press
 * the page does not handle, plays a slide-out animation on the page's view, then removes the
 * fragment and finishes. onDestroy undoes the DrawerManager and ContainerRegistry registration
 * made in onCreate.
 */
package com.bytedance.ralrino.module.drawer


import g.channel.union.R
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import com.bytedance.ralrino.module.drawer.api.DrawerActivity
import com.bytedance.ugame.module.drawer.api.utils.AnimationUtils
import com.bytedance.ralrino.module.drawer.api.utils.OrientationUtils
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.AppLogHelper
import g.channel.union.DrawerManager
import g.channel.union.DrawerHomePage
import g.channel.union.ContainerRegistry

/**
 * 透明Activity
 *
 */
class TransparentActivity : DrawerActivity() {

    private var pageUri: Uri? = null
    /**
     * Null until showPage first runs; while it is null, neither a tap nor a back press can close
     * the activity.
     */
    private var currentPage: DrawerHomePage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is requested on every API level except O; the layout below follows
        // isPortrait on all levels.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = if (isPortrait)
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        setContentView(if (isPortrait) R.layout.union_drawer_layout_transparent else R.layout.union_drawer_layout_transparent_land)
        setupWindowFlags()
        // The layout must contain R.id.root or this throws.
        findViewById<View>(R.id.root)!!.setOnClickListener { slideOutAndFinish() }
        if (intent != null) {
            handleIntent(intent)
        }
        DrawerManager.attachActivity(this)
        hideSystemUi()
        AppLogHelper.onEvent("main_show")
        ContainerRegistry.register(R.id.fragment, supportFragmentManager)
    }

    private fun hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Adds to the existing flags, so the ones from setupWindowFlags stay set; onResume
            // calls this again.
            val flags = (window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            window.decorView.systemUiVisibility = flags
        } else {
            window.decorView.systemUiVisibility = 8
        }
    }

    private fun handleIntent(intent: Intent) {
        // The data may be null; the page is still shown, and a newly created page then gets no
        // page_uri argument.
        pageUri = intent.data
        showPage(pageUri)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleIntent(intent)
        }
    }

    override fun onPause() {
        // Passing 0, 0 before super.onPause turns off the window animation.
        this.overridePendingTransition(0, 0)
        super.onPause()
    }

    /**
     * 点击返回键退出
     */
    fun slideOutAndFinish() {
        val page = currentPage ?: return
        // Uses the config-derived orientation, not the device's current one.
        val slideOutAnimation = if (OrientationUtils.isOrientationLandscape(
                orientation)) {
            AnimationUtils.getLandscapeSlideOutAnim()
        } else {
            AnimationUtils.getPortraitSlideOutAnim()
        }
        slideOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // Runs only after the animation ends; commitAllowingStateLoss avoids an exception
                // if state was already saved.
                supportFragmentManager.beginTransaction().remove((page as Fragment)).commitAllowingStateLoss()
                finish()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        // If the page has no view yet, no animation starts and finish is never reached.
        page.view?.startAnimation(slideOutAnimation)
    }

    /**
     * 带有过渡动画
     */
    private fun showPage(uri: Uri?) {

        // The page is created once, so its arguments hold only the first Uri; later Uris arrive
        // through onUriReceived.
        val page = currentPage ?: createPage(uri)
        if (page.isAdded) {
            page.onUriReceived(uri)
        } else {
            currentPage = page
            supportFragmentManager
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.fragment, page as Fragment)
                    .setPrimaryNavigationFragment(page)
                    .commitAllowingStateLoss()
        }
    }

    private fun createPage(uri: Uri?): DrawerHomePage {
        val page = DrawerHomePage()
        page.arguments = buildPageArguments(uri)
        return page
    }

    private fun buildPageArguments(uri: Uri?): Bundle {
        return Bundle().apply {
            putInt("orientation", orientation)
            // page_uri and page_enter_from are added only when a Uri is present; without one, the
            // enter-from extra is ignored.
            if (uri != null) {
                putString("page_uri", uri.toString())
                //处理pageEnterFrom
                val intent = intent
                if (intent != null) {
                    val enterFrom = intent.getStringExtra("page_enter_from")
                    if (enterFrom != null) {
                        putString("page_enter_from", enterFrom)
                    }
                }
            }
        }
    }

    private fun setupWindowFlags() {
        val lp = window.attributes
        if (Build.VERSION.SDK_INT >= 28) {
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        if (Build.VERSION.SDK_INT < 19) {
            window.decorView.systemUiVisibility = 8
        } else {
            // Overwrites all visibility flags; hideSystemUi later adds more on top.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DrawerManager.clearDrawer()
        ContainerRegistry.unregister(R.id.fragment)
    }

    private val orientation: Int
        get() {
            return if (isPortrait) Configuration.ORIENTATION_PORTRAIT else
                Configuration.ORIENTATION_LANDSCAPE
        }

    private val isPortrait: Boolean
        get() {
            val config = SdkCoreData.getInstance().config
            // Portrait only when the config exists and its screenOrientation is exactly
            // sensorPortrait; a null config or any other value, such as landscape, means
            // landscape.
            return config != null && "sensorPortrait" == SdkCoreData.getInstance().config.screenOrientation
        }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
    }

    override fun backPressed() {
        val page = currentPage
        // The page gets the back press first; the activity slides out only if the page returns
        // false or there is no page.
        if (page == null || !page.handleOnBackPressed()) {
            slideOutAndFinish()
        }
    }
}
