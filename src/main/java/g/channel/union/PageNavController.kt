package g.channel.union

import android.support.v4.app.Fragment
import com.bytedance.ralrino.module.drawer.api.SubDrawerPage

/**
 * Opens drawer pages over the page it belongs to, in the same container and on the back stack;
 * back (or the page's own back button) pops the opened page again.
 */
class PageNavController(private val host: Fragment) {

    fun navigate(page: Fragment, tag: String?) {
        val fm = host.fragmentManager ?: return
        if (page is SubDrawerPage && page.onBackListener == null) {
            page.onBackListener = object : SubDrawerPage.OnBackListener {
                override fun onBackPressed() {
                    fm.popBackStack()
                }
            }
        }
        fm.beginTransaction().add(host.id, page).addToBackStack(tag).commitAllowingStateLoss()
    }
}

val Fragment.curNavController: PageNavController
    get() = PageNavController(this)
