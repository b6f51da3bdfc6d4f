/*
 * A notice banner that picks a portrait or landscape layout and background at construction and
 * shows its content in a MarqueeTextView. After setContentText, the first global layout measures
 * the text. Text that fits is removed after noticeStayTime. Otherwise the view waits for
 * MarqueeTextView to report onScrollFinished. Either way, the view removes itself from its parent
 * and then notifies its DismissListener, which is how NoticeManager learns it may show another
 * notice.
 */
package g.channel.union

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout

import com.bytedance.ugame.module.popup.common.settings.IPopupSettings
import com.bytedance.ralrino.module.popup.notice.MarqueeTextView
import com.ralrino.DensityUtils
import com.bytedance.news.common.settings.SettingsManager


class NoticeView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), MarqueeTextView.ScrollFinishListener {

    private val marqueeText: MarqueeTextView
    private val actionIcon: ImageView

    private var dismissListener: DismissListener? = null

    init {
        val inflater = LayoutInflater.from(context)
        // Orientation is read only here, so rotating later does not swap the layout or background.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            inflater.inflate(R.layout.union_popup_view_notice, this)
        } else {
            inflater.inflate(R.layout.union_popup_view_notice_land, this)
        }

        // The !! makes construction throw if the inflated layout lacks these ids.
        this.marqueeText = findViewById<MarqueeTextView>(R.id.tv_content)!!
        this.actionIcon = findViewById<ImageView>(R.id.iv_action)!!
        // Registering this view is what makes onScrollFinished fire for long text.
        this.marqueeText.setScrolledFinishListener(this)
        this.setBackground(
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    resources.getDrawable(R.drawable.union_popup_bg_notice_view)
                } else {
                    resources.getDrawable(R.drawable.union_popup_bg_notice_view_land)
                })
    }

    fun setContentText(text: CharSequence) {
        marqueeText.text = text
        marqueeText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the measurement run once per call. Otherwise
                // every later layout pass would schedule another removal.
                marqueeText.viewTreeObserver.removeOnGlobalLayoutListener(this)
                var maxLenRect = Rect()
                // The bounds cover the whole text in the view's paint. For example, 200px of text
                // in a 250px view takes the timed branch, while 300px takes the scroll branch.
                marqueeText.paint.getTextBounds(text.toString(), 0, text.length, maxLenRect)
                // Text that fits stays for a while; longer text scrolls and dismisses when finished
                if (maxLenRect.width() <= marqueeText.width) {
                    // noticeStayTime is passed to postDelayed, so it is read in milliseconds.
                    this@NoticeView.postDelayed({
                        (parent as ViewGroup).removeView(this@NoticeView)
                        dismissListener?.onDismiss()
                    }, SettingsManager.obtain(IPopupSettings::class.java).getPopupConfig().noticeStayTime)
                } else {
                    // Nothing here removes the view on this branch; removal waits for
                    // onScrollFinished.
                    marqueeText.reset()
                }
            }
        })

    }

    fun setOnDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }


    /**
     * With a listener, the icon shows and the text's right margin is 8dp; without one, the icon is
     * gone and the margin is 24dp. NoticeManager calls this before adding the view, so the margin
     * is in place for the first layout.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        if (listener != null) {
            actionIcon.visibility = View.VISIBLE
            var lp = marqueeText.layoutParams as ViewGroup.MarginLayoutParams
            lp.rightMargin = DensityUtils.dipToPx(context, 8f).toInt()
        } else {
            actionIcon.visibility = View.GONE
            var lp = marqueeText.layoutParams as ViewGroup.MarginLayoutParams
            lp.rightMargin = DensityUtils.dipToPx(context, 24f).toInt()
        }
    }


    override fun onScrollFinished() {
        // post defers the removal to a later main-thread message, after the marquee's callback has
        // returned.
        post {
            (parent as ViewGroup).removeView(this)
            dismissListener?.onDismiss()
        }
    }

    interface DismissListener {
        fun onDismiss()
    }
}
