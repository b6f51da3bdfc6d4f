/*
 * Keeps the screen_text and screen_img views inside the given view selected while the filter panel
 * is shown and unselected once it is hidden; MyGiftPage attaches it to its action bar icon.
 */
package g.channel.union

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.ralrino.module.drawer.api.ScreenTabHelper

class ScreenTabShowListener(private val view: View) : ScreenTabHelper.OnShowListener {
    override fun onShowListen(isShow: Boolean) {
        if (isShow) {
            view.findViewById<TextView>(R.id.screen_text)!!.isSelected = true
            view.findViewById<ImageView>(R.id.screen_img)!!.isSelected = true
        } else {
            view.findViewById<TextView>(R.id.screen_text)!!.isSelected = false
            view.findViewById<ImageView>(R.id.screen_img)!!.isSelected = false
        }
    }
}
