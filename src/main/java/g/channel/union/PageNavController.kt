package g.channel.union

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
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

/** The controller of the innermost page whose view holds the given view; null when none does. */
fun getPageManager(view: View): PageNavController? {
    val activity = view.context as? FragmentActivity ?: return null
    var best: Fragment? = null
    var bestDistance = Int.MAX_VALUE
    val pages = ArrayList<Fragment>(activity.supportFragmentManager.fragments)
    while (pages.isNotEmpty()) {
        val page = pages.removeAt(0)
        pages.addAll(page.childFragmentManager.fragments)
        val d = page.view?.let { distance(it, view) } ?: continue
        if (d < bestDistance) {
            best = page
            bestDistance = d
        }
    }
    return best?.let { PageNavController(it) }
}

/** How many parents up from view the ancestor stands, or null when it is not an ancestor. */
private fun distance(ancestor: View, view: View): Int? {
    var v: Any? = view
    var d = 0
    while (v is View) {
        if (v === ancestor) return d
        v = v.parent
        d++
    }
    return null
}
