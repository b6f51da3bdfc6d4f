/*
 * Implements the drawer service by handing calls to DrawerManager; getWebViewPage returns a new
 * WebViewPage on every call.
 */
package com.bytedance.ralrino.module.drawer

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import com.bytedance.ugame.module.drawer.api.IDrawerService
import com.bytedance.ugame.module.drawer.api.OnDrawerActionListener
import g.channel.union.DrawerManager
import g.channel.union.WebViewPage

class DrawerService : IDrawerService {

    override fun showDrawer(context: Context?, url: String?, orientation: IDrawerService.Orientation?, enterFrom: String?) {
        // A null context is ignored, so nothing is shown.
        if (context != null) {
            DrawerManager.showDrawer(context, url, orientation, enterFrom)
        }
    }

    override fun showDrawer(context: Context?) {
        // Shows the drawer with no url, orientation or entry source.
        showDrawer(context, null, null, null)
    }

    override fun showDrawer(context: Context?, url: String?) {
    }

    override fun hideDrawer(context: Context) {
        // The context is not used; finishing is left to DrawerManager.
        DrawerManager.finishActivity()
    }

    override fun setOnDrawerActionListener(listener: OnDrawerActionListener?) {
        DrawerManager.setDrawerListener(listener)
    }

    override fun setAccountNavGraph(fragment: Fragment, bundle: Bundle) {
        // The fragment and bundle are handed to DrawerManager as pending and are not shown here.
        DrawerManager.setPendingFragment(fragment, bundle)
    }

    override fun getWebViewPage(): Fragment {
        return WebViewPage()
    }
}
