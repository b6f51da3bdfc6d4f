/*
 * Infers soft keyboard visibility on each global layout pass by comparing the window's visible
 * display frame with the root view height. It registers itself on construction, and release must
 * be called to unregister it. The callback fires only when the visible height changes, and it
 * receives the height difference.
 */
package g.channel.union

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class SoftKeyboardListener(activity: Activity, private val onVisibilityChange: (Boolean, Int) -> Unit): ViewTreeObserver.OnGlobalLayoutListener {

    private val contentChild: View = activity.findViewById<FrameLayout>(android.R.id.content)!!
        .getChildAt(0)

    /**
     * Starts at 0, so the first layout pass always reports a state.
     */
    private var lastVisibleHeight: Int = 0

    init {
        contentChild.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val currentVisibleHeight = getVisibleHeight()
        if (currentVisibleHeight != lastVisibleHeight) {
            val rootViewHeight = contentChild.rootView.height
            val diff = rootViewHeight - currentVisibleHeight
            // With a root height of 2000, a visible height of 1200 gives a diff of 800, which is
            // over 500, so the keyboard counts as shown. A visible height of 1900 gives 100, so it
            // counts as hidden.
            if (diff > rootViewHeight / 4) {
                // 键盘显示
                onVisibilityChange(true, diff)
            } else {
                // 键盘隐藏
                onVisibilityChange(false, diff)
            }
            lastVisibleHeight = currentVisibleHeight
        }
    }

    fun release() {
        contentChild.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    private fun getVisibleHeight(): Int = Rect().apply {
        contentChild.getWindowVisibleDisplayFrame(this)
    }.run {
        bottom - top
    }

}
