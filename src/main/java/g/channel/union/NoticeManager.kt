/*
 * Singleton that adds a NoticeView to an activity's decor view. The view is centred horizontally
 * 28dp from the top, and its width depends on orientation. It keeps a weak reference to the shown
 * view and registers itself as the view's dismiss listener. onDismiss clears that reference, so
 * the next showNotice call can add a view.
 */
package g.channel.union

import android.app.Activity
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ralrino.DensityUtils
import java.lang.ref.WeakReference

object NoticeManager : NoticeView.DismissListener {

    /**
     * A null or cleared reference means no notice is showing. The weak reference keeps this object
     * from holding a removed view or its activity.
     */
    private var currentNoticeView: WeakReference<View>? = null

    fun showNotice(
        activity: Activity,
        content: CharSequence,
        contentClickListener: View.OnClickListener?
    ) {
        // Only one notice is shown at a time
        if (currentNoticeView != null && currentNoticeView!!.get() != null) {
            return
        }
        val noticeView = NoticeView(activity)
        noticeView.setContentText(content)
        // A null listener hides the action icon and widens the text's right margin.
        noticeView.setOnClickListener(contentClickListener)
        noticeView.setOnDismissListener(this)

        val layoutWidth =
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.resources.getDimension(R.dimen.union_popup_notice_width_portrait).toInt()
            } else {
                activity.resources.getDimension(R.dimen.union_popup_notice_width_landscape).toInt()
            }
        val layoutHeight =
            activity.resources.getDimension(R.dimen.union_popup_notice_height).toInt()

        val lp = FrameLayout.LayoutParams(layoutWidth, layoutHeight)
        lp.topMargin = DensityUtils.dipToPx(activity, 28f).toInt()
        lp.gravity = Gravity.CENTER_HORIZONTAL
        getDecorView(activity).addView(noticeView, lp)
        currentNoticeView = WeakReference(noticeView)
    }

    private fun getDecorView(activity: Activity): ViewGroup {
        return activity.window.decorView as ViewGroup
    }

    /**
     * NoticeView calls this after removing itself from its parent.
     */
    override fun onDismiss() {
        currentNoticeView = null
    }


}
