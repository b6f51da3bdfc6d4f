/*
 * A drag-to-close target for a floating icon: a full-width panel pinned to the bottom of the
 * activity's decor view, kept GONE until the icon is dragged. bindFloatingView() registers it as
 * the icon's MovingListener, and attach() must run before any drag reaches it, because each move
 * changes its FrameLayout.LayoutParams. Each move into the lower half of the window raises and
 * brightens the panel, and dims the icon while the touch is inside the close area. Releasing
 * inside that area marks the zone finished and asks the manager to dismiss the icon; after that,
 * later moves do nothing.
 */
package g.channel.union

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

@SuppressLint("ViewConstructor")
class DismissZone(val activity: Activity) : FrameLayout(activity),
    FloatingIcon.MovingListener {

    /**
     * Full distance the panel rises at progress 1, in pixels.
     */
    private var fullTranslationY = 0
    /**
     * Set once a drop lands in the close area and never cleared in this class, so later moves and
     * dim or restore calls do nothing.
     */
    private var finished = false
    /**
     * Height above the window's bottom edge within which a touch counts as inside the close area.
     */
    private var maxHeight = 0
    /**
     * Offset already applied to the bottom margin, zero or negative, so each progress update only
     * adds the difference.
     */
    private var translationOffset = 0
    private var floatingView: FloatingIcon? = null
    private var manager: FloatingRedDotManager? = null
    /**
     * Tracks the icon's dimmed state so each fade animation starts only when that state changes.
     */
    private var dimmed = false
    private var visible = false
    private var dismissProgress = 0.0f

    init {
        inflate(activity, R.layout.union_floating_dismiss_zone, this)
        visibility = View.GONE

        val resources = activity.resources
        fullTranslationY =
            resources.getDimensionPixelSize(R.dimen.union_floating_dismiss_zone_full_translation_y)
        maxHeight =
            resources.getDimensionPixelSize(R.dimen.union_floating_dismiss_zone_max_height)
    }

    fun bindFloatingView(floatingView: FloatingIcon, floatingManager: FloatingRedDotManager) {
        floatingView.setOnMovingListener(this)
        this.floatingView = floatingView
        this.manager = floatingManager
    }

    /**
     * 根据拖动交互完成度更新布局
     *
     * @param dismissProgress 完成度百分比，取值范围从0到1
     */
    private fun setDismissProgress(dismissProgress: Float) {
        // A repeated value skips the relayout; a value outside 0..1 is still stored but changes
        // neither margin nor alpha.
        if (this.dismissProgress == dismissProgress) {
            return
        }
        if (dismissProgress >= 0.0 && dismissProgress <= 1.0) {
            // Example: fullTranslationY 100 and progress moving from 0 to 0.5 gives newOffset -50,
            // so the bottom margin grows by 50 and the alpha becomes 0.65.
            val newOffset = (-fullTranslationY * dismissProgress).toInt()

            // 弹窗上移，底部边距相应调整
            offsetBottomMargin(translationOffset - newOffset)
            translationOffset = newOffset

            // 设置背景透明度
            val layout = findViewById<RelativeLayout>(R.id.layout_float_dismiss)!!
            layout.alpha = 0.3f + dismissProgress * 0.7f
        }
        this.dismissProgress = dismissProgress
    }

    /**
     * 获得当前的LayoutParams
     * @return 当前的FrameLayout.LayoutParams
     */
    private val windowLayoutParams: FrameLayout.LayoutParams
        get() {
            // The cast fails if the view has no FrameLayout params yet, so the zone must be
            // attached before progress changes.
            return layoutParams as FrameLayout.LayoutParams
        }

    private fun offsetBottomMargin(offset1000: Int) {
        val params = windowLayoutParams
        // Reassigning layoutParams after changing the margin makes the view lay itself out again.
        params.bottomMargin += offset1000
        layoutParams = params
    }

    /**
     * 调用后才真正显示弹窗，默认初始时是隐藏的
     */
    fun show() {
        visibility = View.VISIBLE
        visible = true
    }

    private fun dismiss() {
        visibility = View.GONE
        visible = false
    }

    /**
     * 将弹窗添加到activity界面中
     */
    fun attach() {
        // Starts from the configured bottom margin; progress offsets are added on top of it.
        val params = commonLayoutParams.apply {
            bottomMargin =
                resources.getDimensionPixelSize(R.dimen.union_floating_dismiss_zone_margin_bottom_start)
        }
        // Nothing is added when the window is missing or its decor view is not a ViewGroup.
        getDecorView()?.addView(this, params)
    }

    /**
     * 离开activity界面
     */
    fun detach() {
        getDecorView()?.removeView(this)
    }

    /**
     * 获取Activity的根布局DecorView
     * @return DecorView不是ViewGroup时返回null
     */
    fun getDecorView(): ViewGroup? {
        val window = activity.window
        return if (window?.decorView is ViewGroup) {
            window.decorView as ViewGroup
        } else null
    }

    private fun getWindowSize(): Point {
        val point = Point()
        // The view is built with the activity as its context, so this check passes; any other
        // context leaves the size at 0 by 0.
        if (context is Activity) {
            val window = (context as Activity).window
            val w = window.decorView.width
            val h = window.decorView.height
            point.x = w
            point.y = h
        }
        return point
    }

    /**
     * 获取底部居中、宽度铺满、高度wrap_content的布局参数
     */
    private val commonLayoutParams: FrameLayout.LayoutParams
        get() {
            return FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                this.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        }

    override fun onDragStart(x: Int, y: Int) {}

    override fun onDragMove(x: Int, y: Int) {
        if (finished) {
            return
        }
        // Positions are measured against the decor view's height: the top half maps to progress 0,
        // the band from 50% to 80% of the height maps linearly onto 0..1, and anything lower is 1.
        val windowHeight = windowHeight
        val midY = windowHeight * 0.5f
        val thresholdY = windowHeight * 0.8f

        if (y > midY) {
            // 在屏幕的下半部
            if (y < thresholdY) {
                // 计算进度百分比，这里得到的值范围应该是0~1
                val progress = (midY - y) / (midY - thresholdY)
                // Example: height 1000 gives midY 500 and thresholdY 800, so y 650 yields (500 -
                // 650) / (500 - 800) = 0.5.
                setDismissProgress(progress)
            } else {
                setDismissProgress(1.0f)
            }
        } else {
            // 在屏幕的上半部分
            setDismissProgress(0.0f)
        }

        // 如果触碰点在关闭区域内，则淡化悬浮按钮，否则恢复
        if (isInDismissArea(x, y)) {
            dimFloatingView()
        } else {
            restoreFloatingView()
        }
        // The panel appears on the first move event, since onDragStart does nothing.
        if (!visible) {
            show()
        }
    }

    /**
     * 恢复了悬浮按钮
     */
    private fun restoreFloatingView() {
        if (finished) {
            return
        }

        // Animates back only when currently dimmed, so repeated moves outside the area don't
        // restart the animation.
        if (dimmed) {
            floatingView?.animate()?.alpha(1.0f)
                ?.scaleX(1.0f)
                ?.scaleY(1.0f)
                ?.setDuration(150)
                ?.start()
            dimmed = false
        }
    }

    /**
     * 淡化并缩小悬浮按钮
     */
    private fun dimFloatingView() {
        if (finished) {
            return
        }

        // Only the first move into the area starts the 150 ms fade to 30% opacity and 80% scale.
        if (!dimmed) {
            floatingView?.animate()?.alpha(0.3f)
                ?.scaleX(0.8f)
                ?.scaleY(0.8f)
                ?.setDuration(150)
                ?.start()
            dimmed = true
        }
    }

    override fun onDragEnd(x: Int, y: Int) {
        // 触碰点在关闭区域内，则关闭悬浮按钮
        if (isInDismissArea(x, y)) {
            // Set before calling the manager, so no later move or restore can animate the icon
            // while it is being removed.
            finished = true
            manager?.dismissFloatingView(context, true)
        }
        // The panel hides on every release, whether inside the area or not, and reappears on the
        // next drag's first move.
        if (visible) {
            dismiss()
        }
    }

    private fun isInDismissArea(touchX: Int, touchY: Int): Boolean {
        // A touch is inside when it lies strictly between the background view's left and right
        // edges and below windowHeight - maxHeight; for example, a height of 1000 and a maxHeight
        // of 200 require y > 800.
        return touchX > findViewById<View>(R.id.view_bg)!!.left
                && touchX < findViewById<View>(R.id.view_bg)!!.right
                && touchY > windowHeight - maxHeight
    }

    private val windowHeight: Int
        get() {
            val size = getWindowSize()
            return size.y
        }
}
