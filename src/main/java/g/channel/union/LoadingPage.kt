/*
 * Drawer page that shows a loading view, or a blank view when its arguments ask for an error, and
 * picks its action-bar icon from the page type.
 */
package g.channel.union

import android.os.Bundle
import android.view.View
import com.bytedance.ralrino.module.drawer.api.ActionBarPage

class LoadingPage: ActionBarPage() {

    companion object {
        const val SHOW_ERROR_KEY = "show_error"
    }

    override fun getInflateRes(): Int {
        return R.layout.union_drwer_layout_loading_empty
    }

    override fun onInitView(view: View) {
        super.onInitView(view)
        arguments?.let {
            // getBoolean yields false for an absent key, so only an explicit true shows the blank
            // view; missing arguments also load.
            val isError = it.getBoolean(SHOW_ERROR_KEY)
            if(isError) {
                showBlankView()
            } else {
                showLoadingView()
            }
        } ?: showLoadingView()
    }

    override fun getPageName(): String? {
        return null
    }

    override fun parseArgs(arguments: Bundle?) {

    }

    override fun getActionBarImgDrawableRes(): Int {
        // Type 2 gives the gift title icon and 1 the notice icon; null or any other type returns
        // 0.
        return when {
            mPageType == null -> {
                0
            }
            mPageType == 2 -> {
                R.drawable.union_drawer_icon_gift_title
            }
            mPageType == 1 -> {
                R.drawable.union_drawer_icon_notice_title
            }
            else -> 0
        }
    }
}
