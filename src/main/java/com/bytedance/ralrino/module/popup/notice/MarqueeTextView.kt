/*
 * A single-line text view that scrolls its text leftward with a linear Scroller, repeats the pass
 * a configured number of times, then calls a listener. startMarqueeScroll launches a pass from
 * scrollOffset to the text's right end. computeScroll runs while the view draws; it counts each
 * finished pass and either restarts from beyond the right edge or stops. pendingScroll is true
 * whenever no pass is running, and it gates both starting and counting. pauseScroll keeps the
 * reached offset so the next start resumes there, while reset clears the counters and starts again
 * after the first-scroll delay.
 */
package com.bytedance.ralrino.module.popup.notice

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.Scroller
import com.bytedance.ugame.module.popup.common.settings.IPopupSettings
import com.bytedance.news.common.settings.SettingsManager

class MarqueeTextView : AppCompatTextView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setSingleLine()
        ellipsize = null
        setScroller(scroller)
    }

    private val mHandler = Handler(Looper.getMainLooper())
    private val scroller = Scroller(context, LinearInterpolator())
    private var pendingScroll = true
    private var firstScroll = true
    private var listener: ScrollFinishListener? = null
    private var scrollOffset = 0
    private var loopCount = 0
    /**
     * Milliseconds for a pass covering the full text width; shorter or longer passes get a
     * proportional share.
     */
    private val scrollSpeed: Long = SettingsManager.obtain(IPopupSettings::class.java).getPopupConfig().noticeScrollDuration
    private val startDelay: Long = SettingsManager.obtain(IPopupSettings::class.java).getPopupConfig().noticeFirstScrollDelay
    private val repeatCount: Int = SettingsManager.obtain(IPopupSettings::class.java).getPopupConfig().noticeScrollTimes

    fun reset() {
        loopCount = 0
        scrollOffset = 0
        pendingScroll = true
        firstScroll = true
        startMarqueeScroll()
    }

    fun startMarqueeScroll() {
        if (!pendingScroll) return
        setHorizontallyScrolling(true)
        val textWidth = measureTextWidth()
        // With text 400 px wide and scrollOffset -300 after a loop, dx is 700 and the pass takes
        // 1.75 times scrollSpeed.
        val dx = textWidth - scrollOffset
        // duration scales with the remaining distance relative to the full text width
        val duration = (dx * scrollSpeed * 1.0 / textWidth).toInt()
        if (firstScroll) {
            // Drops any earlier delayed start so repeated calls do not queue several passes.
            mHandler.removeCallbacksAndMessages(null)
            mHandler.postDelayed({
                scroller.startScroll(scrollOffset, 0, dx, 0, duration)
                invalidate()
                // Cleared only once the pass really starts, so computeScroll ignores the idle
                // scroller during the delay.
                pendingScroll = false
            }, startDelay)
        } else {
            scroller.startScroll(scrollOffset, 0, dx, 0, duration)
            invalidate()
            pendingScroll = false
        }
    }

    fun pauseScroll() {
        mHandler.removeCallbacksAndMessages(null)
        if (pendingScroll) {
            return
        }
        pendingScroll = true
        // Saved so the resumed pass covers just the rest of the distance, with a duration to
        // match.
        scrollOffset = scroller.currX
        scroller.abortAnimation()
    }

    fun stopScroll() {
        mHandler.removeCallbacksAndMessages(null)
        pendingScroll = true
        scroller.startScroll(0, 0, 0, 0, 0)
    }

    fun setScrolledFinishListener(listener: MarqueeTextView.ScrollFinishListener) {
        this.listener = listener
    }

    private fun measureTextWidth(): Int {
        val bounds = Rect()
        val text = text.toString()
        paint.getTextBounds(text, 0, text.length, bounds)
        return bounds.width()
    }

    override fun computeScroll() {
        super.computeScroll()
        if (scroller.isFinished && !pendingScroll) {
            loopCount++
            if (loopCount >= repeatCount) {
                stopScroll()
                listener?.onScrollFinished()
            } else {
                // restart from just beyond the right edge of the view
                pendingScroll = true
                scrollOffset = -1 * width
                firstScroll = false
                startMarqueeScroll()
            }
        }
    }

    interface ScrollFinishListener {
        fun onScrollFinished()
    }
}
