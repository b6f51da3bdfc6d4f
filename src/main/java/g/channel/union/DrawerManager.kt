/*
 * Holds singleton state for one drawer activity at a time and for the page it should show.
 * showDrawer launches the transparent activity through an intent. attachActivity records the
 * activity that reports itself, finishing any earlier one and telling the listener the drawer is
 * shown. clearDrawer tells the listener the drawer hid and drops the reference. A pending fragment
 * and bundle are stored separately for later readers.
 */
package g.channel.union

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.NavigationRes
import android.support.v4.app.Fragment

import com.bytedance.ralrino.module.drawer.TransparentActivity
import com.bytedance.ugame.module.drawer.api.IDrawerService
import com.bytedance.ugame.module.drawer.api.OnDrawerActionListener

import g.channel.union.HomeInfo.TabItem

import java.lang.ref.SoftReference

object DrawerManager {

    @NavigationRes
    private var navigationRes: Int = 0

    private var drawerListener: OnDrawerActionListener? = null

    private var savedBundle: Bundle? = null

    private var fragment: Fragment? = null

    /**
     * Soft reference: the activity may be collected under memory pressure, after which
     * finishActivity and the finish step in attachActivity do nothing.
     */
    var activityRef: SoftReference<Activity>? = null

    var privilegeList: List<TabItem>? = null

    var secondaryPrivilegeList: List<TabItem>? = null

    var type: Int? = null


    fun showDrawer(context: Context, url: String?, orientation: IDrawerService.Orientation?, enterFrom: String?) {
        val intent = Intent(context, TransparentActivity::class.java)
        intent.putExtra("page_uri", url)
        intent.putExtra("page_enter_from", enterFrom)
        intent.putExtra("orientation", orientation?.mIndex)
        context.startActivity(intent)
    }

    fun setDrawerListener(listener: OnDrawerActionListener?) {
        drawerListener = listener
    }

    fun attachActivity(transparentActivity: Activity) {
        // Finishing the previous activity before storing the new one keeps at most one drawer
        // activity open.
        activityRef?.get()?.finish()

        activityRef = SoftReference<Activity>(transparentActivity)

        drawerListener?.onDrawerShow()
    }

    fun clearDrawer() {
        drawerListener?.onDrawerHide()

        // Only forgets the activity and does not finish it, unlike finishActivity.
        activityRef = null
    }

    /**
     * Held and handed out through getFragment and getBundle on every read (the account entry reads
     * them on each tap); a later call replaces both.
     */
    fun setPendingFragment(fragment: Fragment, bundle: Bundle) {
        this.fragment = fragment
        this.savedBundle = bundle
    }

    @NavigationRes
    fun getNavigationRes(): Int {
        return navigationRes
    }

    fun getFragment(): Fragment? {
        return fragment
    }

    fun getBundle(): Bundle? {
        return savedBundle
    }

    fun finishActivity() {
        activityRef?.get()?.finish()
    }

}
