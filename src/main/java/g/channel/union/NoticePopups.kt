/*
 * Shows notices through the popup service that ServiceManager provides. Two helpers color the last
 * showLength characters of the text with the union_popup_action color and pass a click listener.
 * The other two show plain text or a string resource with no span. @JvmStatic lets Java callers
 * use them as static methods.
 */
package g.channel.union

import android.app.Activity
import android.support.annotation.StringRes
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.popup.api.IPopupService

class NoticePopups {

    companion object {

        @JvmStatic
        fun showNoticeFromResource(activity: Activity, resNotice: Int, showLength: Int, listener: View.OnClickListener) {
            // getText keeps any styling already in the resource, and SpannableString copies those
            // spans before the color span is added.
            val textFromResource: CharSequence = activity.resources.getText(resNotice)
            val mBuilder = SpannableString(textFromResource)
            // The span covers the final showLength characters, so showLength must lie in
            // 0..length. For example, "Pay now" (7 chars) with showLength 3 colors indices 4..7,
            // "now". A larger showLength gives a negative start, which setSpan rejects.
            mBuilder.setSpan(
                ForegroundColorSpan(activity.resources.getColor(R.color.union_popup_action)),
                textFromResource.length - showLength,
                textFromResource.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ServiceManager.get().getService(IPopupService::class.java).showNotice(activity, mBuilder, listener)
        }

        @JvmStatic
        fun showNoticeFromText(activity: Activity, text: String, showLength: Int, listener: View.OnClickListener) {
            val mBuilder = SpannableString(text)
            mBuilder.setSpan(
                ForegroundColorSpan(activity.resources.getColor(R.color.union_popup_action)),
                text.length - showLength,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ServiceManager.get().getService(IPopupService::class.java).showNotice(activity, mBuilder, listener)
        }

        @JvmStatic
        fun showTextPopup(activity: Activity, text: String) {
            // Plain text goes to the service with no span and no click listener.
            ServiceManager.get().getService(IPopupService::class.java).showNotice(activity, text)
        }

        @JvmStatic
        fun showResourcePopup(activity: Activity, @StringRes resId: Int) {
            val text = activity.resources.getText(resId)
            ServiceManager.get().getService(IPopupService::class.java).showNotice(activity, text)
        }

    }
}
