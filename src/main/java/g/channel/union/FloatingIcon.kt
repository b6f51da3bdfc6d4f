/*
 * A draggable icon that lives in its own window added through the WindowManager. It snaps to a
 * screen edge after each drag and then slides partly out of view after a delay. Touches on the
 * inner icon layout move the window by editing its LayoutParams directly. On release,
 * animateToEdge asks computeSnapSide for a side, shifts the target around display cutout rects and
 * animates x or y, then queues hideRunnable. resetIconPosition cancels a pending hide and brings
 * the icon fully back; it runs on every touch down, every move and every configuration change.
 * snapSide is shared state that drives the snap target, the hide direction and where the red dot
 * sits.
 */
package g.channel.union

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.ralrino.AppLogHelper
import kotlin.math.abs

/**
 * The window is created by show and removed by hide; most methods read the window's LayoutParams,
 * so they only make sense while it is shown.
 */
@SuppressLint("ClickableViewAccessibility")
class FloatingIcon(context: Context) : FrameLayout(context) {

  /**
   * The side constants are private, so callers read them through these getters; snapSide always
   * holds one of these three values.
   */
  companion object {

    fun getSideBottom(): Int {
      return SIDE_BOTTOM;
    }

    fun getSideRight(): Int {
      return SIDE_RIGHT;
    }

    fun getSideLeft(): Int {
      return SIDE_LEFT;
    }

    private const val SIDE_BOTTOM = 0
    private const val SIDE_RIGHT = 1
    private const val SIDE_LEFT = 2

  }

  /**
   * Gives empty default bodies, so an implementer overrides only the callbacks it needs.
   */
  interface AnimatorCallbacks : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationStart(animation: Animator) {}
  }

  /**
   * Stored instead of being passed to FrameLayout; it is called only from ACTION_UP when the
   * finger stayed within the touch slop.
   */
  private var clickListener: View.OnClickListener? = null
  private var clicked = false
  /**
   * True while the icon is fully on screen; resetIconPosition sets it, and hideRunnable clears it.
   */
  private var showFull = false
  /**
   * True between a successful addView and hide; running animators check it so they stop writing
   * layout after the window is removed.
   */
  private var isShow = false
  private var snapSide = SIDE_RIGHT
  private val windowManager: WindowManager
  private val iconLayout: RelativeLayout
  /**
   * Makes only the first scheduled hide use the longer delay.
   */
  private var firstShow = true
  /**
   * Remembers that a red dot is wanted even while it is hidden during a drag.
   */
  private var redDotVisible = false

  /**
   * Cutout rects in window coordinates, read once by adjustToEdges after show; while the list is
   * empty, no edge adjustment happens.
   */
  private var edgeRects = emptyList<Rect>()

  // Slides the icon partly past the edge it is snapped to.
  private val hideRunnable = Runnable {
    // For the bottom side the icon moves up by a third of its height, for example height 90 gives
    // translationY -30.
    val hideAnimator: Animator =
      if (snapSide == SIDE_BOTTOM) {
        val hideOffset = if (snapSide == SIDE_BOTTOM) -iconLayout.height else iconLayout.height
        val finalTranslation = hideOffset / 3f
        ObjectAnimator.ofPropertyValuesHolder(
          iconLayout,
          PropertyValuesHolder.ofFloat(
            "translationY",
            iconLayout.translationX,
            finalTranslation,
          ),
        )
      } else {
        // SIDE_RIGHT moves left by a third of the width and SIDE_LEFT moves right; a width of 120
        // gives -40 or +40.
        val hideOffset = if (snapSide == SIDE_RIGHT) -iconLayout.width else iconLayout.width
        ObjectAnimator.ofPropertyValuesHolder(
          iconLayout,
          PropertyValuesHolder.ofFloat(
            "translationX",
            iconLayout.translationX,
            hideOffset / 3f,
          ),
        )
      }

    hideAnimator.apply {
      duration = 150
      start()
    }
    // Cleared as soon as the animation starts, not when it ends.
    showFull = false
  }

  init {
    // Uses the activity's own WindowManager when the context is an activity, and the system
    // service otherwise.
    windowManager =
      if (context is Activity) {
        context.windowManager
      } else {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
      }

    inflate(getContext(), R.layout.union_floating_common_floating, this)

    // Turns off clipping from the icon layout upward, so translated content and the red dot can
    // draw outside their parents.
    disableClipChildren(findViewById<View>(R.id.fl_floating_icon)!!)

    iconLayout =
      findViewById<RelativeLayout>(R.id.fl_floating_icon)!!.apply {
        setOnTouchListener(
          object : View.OnTouchListener {

            // downX and downY hold the previous raw point and are refreshed on every move, so dx
            // and dy are steps; rawDown keeps the first down point for click detection.
            private var downX = 0f
            private var downY = 0f
            private val rawDown = Point()
            private var downShowFull = false

            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
              if (event == null) {
                return false
              }
              when (event.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                  downX = event.getRawX()
                  downY = event.getRawY()
                  rawDown.x = downX.toInt()
                  rawDown.y = downY.toInt()
                  // Read before resetIconPosition sets showFull to true, so the click report shows
                  // whether the icon was fully out when it was touched.
                  downShowFull = isShowFull()
                  resetIconPosition()
                  // Only the view is hidden; redDotVisible stays set, so the dot comes back after
                  // the snap animation.
                  this@FloatingIcon.findViewById<View>(R.id.view_reddot)!!.apply { visibility = View.GONE }
                  movingListener?.onDragStart(event.rawX.toInt(), event.rawY.toInt())
                  iconLayout.isSelected = true
                }
                MotionEvent.ACTION_MOVE -> {
                  resetIconPosition()
                  // Both values are truncated first, for example 103.2 becomes 103 and 100.7
                  // becomes 100, giving dx 3, so fractions are dropped on every step.
                  val dx = event.getRawX().toInt() - downX.toInt()
                  val dy = event.getRawY().toInt() - downY.toInt()
                  moveWindowBy(dx, dy)
                  downX = event.getRawX()
                  downY = event.getRawY()
                  movingListener?.onDragMove(event.rawX.toInt(), event.rawY.toInt())
                }
                MotionEvent.ACTION_UP -> {
                  // The touch counts as a click only if the lift point is within scaledTouchSlop
                  // of the down point on both axes; a click and a drag both end in a snap.
                  clicked = isWithinTouchSlop(event, rawDown)
                  if (clicked) {
                    clickListener?.onClick(this@FloatingIcon)
                    FloatingEventReporter.reportClick(if (downShowFull) 1 else 0, "click", true)
                  } else {
                    FloatingEventReporter.reportClick(if (downShowFull) 1 else 0, "move", true)
                  }
                  animateToEdge()
                  movingListener?.onDragEnd(event.rawX.toInt(), event.rawY.toInt())
                  iconLayout.isSelected = false
                }
                MotionEvent.ACTION_CANCEL -> {
                  animateToEdge()
                  iconLayout.isSelected = false
                }
                else -> {}
              }
              // Returning false lets the view's own handling see the event too.
              return false
            }
          }
        )

        // Makes the icon clickable so it keeps receiving the whole touch stream.
        setOnClickListener {}
      }
  }

  fun setOnMovingListener(movingListener: MovingListener) {
    this.movingListener = movingListener
  }

  /**
   * Does not call super; clicks are delivered by the touch listener on the icon layout.
   */
  override fun setOnClickListener(l: View.OnClickListener?) {
    clickListener = l
  }

  /**
   * Changes only the flag; it starts no animation.
   */
  fun setShowFull(show: Boolean) {
    showFull = show
  }

  fun isShowFull(): Boolean = showFull

  interface MovingListener {
    fun onDragStart(x: Int, y: Int)

    fun onDragMove(x: Int, y: Int)

    fun onDragEnd(x: Int, y: Int)
  }

  private var movingListener: MovingListener? = null

  // Moves the icon out of the cutout areas it overlaps.
  private fun adjustToEdges(context: Context) {
    // If there are no cutouts, the method skips adjustment but still schedules the first hide.
    edgeRects = getCutoutRects(context, windowManager)
    if (edgeRects.isEmpty()) {
      scheduleHide()
      return
    }
    edgeRects.forEach { rect ->
      val wlp = getWindowLayoutParams()
      val curY = getWindowLayoutParams().y
      val curX = getWindowLayoutParams().x
      // Only rects that cover the icon's full height count: an icon at x 0 with the rect on the
      // left half moves to rect.right, and an icon at x > 0 with the rect on the right half moves
      // just left of the rect.
      if (curY >= rect.top && curY + iconLayout.height <= rect.bottom) {
        if (curX == 0 && rect.left <= getWindowSize().x / 2) {
          wlp.x = rect.right
        }
        if (curX > 0 && rect.left > getWindowSize().x / 2) {
          wlp.x = rect.left - iconLayout.width
        }
      }
      // Runs once per rect, even when nothing changed.
      windowManager.updateViewLayout(this, wlp)
    }
    scheduleHide()
  }

  /**
   * Does nothing while the window is not shown; otherwise it animates to the side chosen by
   * computeSnapSide over 500 ms.
   */
  fun animateToEdge() {
    if (!isShow) {
      return
    }
    val windowSize = getWindowSize()
    val wlp = getWindowLayoutParams()

    val side = computeSnapSide(windowSize, wlp)

    if (side == SIDE_BOTTOM) {
      // In this branch edgeY is always 0, so the icon animates to y = 0 unless a cutout rect at
      // the top pushes it lower.
      val edgeY = if (side == SIDE_BOTTOM) 0 else windowSize.y - iconLayout.height
      val targetY = adjustYForEdges(wlp, edgeY, windowSize)

      // Animates the window's own LayoutParams object in place, and each frame is pushed with
      // updateViewLayout.
      val bottomAnimator = ValueAnimator.ofInt(wlp.y, targetY)
      bottomAnimator.addUpdateListener(
        object : ValueAnimator.AnimatorUpdateListener {
          override fun onAnimationUpdate(value: ValueAnimator) {
            if (!isShow) {
              return
            }
            wlp.y = bottomAnimator.getAnimatedValue() as Int
            windowManager.updateViewLayout(this@FloatingIcon, wlp)
          }
        }
      )
      // Publishes the final position to the red dot manager before the animation has finished.
      FloatingRedDotManager.getInstance().screenSize.x = wlp.x
      FloatingRedDotManager.getInstance().screenSize.y = targetY

      bottomAnimator.interpolator = AccelerateDecelerateInterpolator()
      bottomAnimator.duration = 500

      // When the dot is wanted, it is laid out again only after the move ends; the listener then
      // removes itself.
      if (redDotVisible) {
        bottomAnimator.addListener(
          object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              if (redDotVisible) {
                layoutRedDot()
              }
              bottomAnimator.removeListener(this)
            }
          }
        )
      }
      bottomAnimator.start()
    } else {
      // For SIDE_LEFT the target x is windowSize.x minus the icon width, for example 1080 - 120 =
      // 960; for SIDE_RIGHT it is 0, and both are then adjusted for cutouts.
      val targetX =
        adjustXForEdges(wlp, if (side == SIDE_LEFT) windowSize.x - iconLayout.width else 0, windowSize)
      val animator = ValueAnimator.ofInt(wlp.x, targetX)
      animator.addUpdateListener(
        object : ValueAnimator.AnimatorUpdateListener {
          override fun onAnimationUpdate(value: ValueAnimator) {
            if (!isShow) {
              return
            }
            wlp.x = animator.getAnimatedValue() as Int
            windowManager.updateViewLayout(this@FloatingIcon, wlp)
          }
        }
      )
      FloatingRedDotManager.getInstance().screenSize.x = targetX
      FloatingRedDotManager.getInstance().screenSize.y = wlp.y

      animator.interpolator = AccelerateDecelerateInterpolator()
      animator.duration = 500

      if (redDotVisible) {
        animator.addListener(
          object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              if (redDotVisible) {
                layoutRedDot()
              }
              animator.removeListener(this)
            }
          }
        )
      }
      animator.start()
    }
    // The hide is queued when the animation starts, so the 1000 ms delay lands after the 500 ms
    // animation.
    scheduleHide()
  }

  // Picks the edge to snap to from the distances to the window borders.
  fun computeSnapSide(windowSize: Point, wlp: WindowManager.LayoutParams): Int {
    val top = wlp.y
    val bottom = windowSize.y - wlp.y - getHeight()
    val left = wlp.x
    val right = windowSize.x - wlp.x - getWidth()

    if (top < left && top < right) {
      if (top < left && top < right) {
        snapSide = SIDE_BOTTOM
      }
    } else if (left > right) {
      snapSide = SIDE_LEFT
    } else {
      snapSide = SIDE_RIGHT
    }
    return snapSide
  }

  /**
   * A rect that spans the icon's height and touches the left edge pushes a zero target to
   * rect.right, for example a cutout from 0 to 100 gives x 100; a rect at the right edge pushes a
   * positive target to rect.left minus the icon width.
   */
  private fun adjustXForEdges(wlp: WindowManager.LayoutParams, edgeX: Int, size: Point): Int {
    var targetX = edgeX
    edgeRects.forEach {
      if (wlp.y >= it.top && wlp.y + iconLayout.height <= it.bottom) {
        if (it.left == 0 && targetX == 0) {
          targetX = it.right
        } else if (it.right == size.x && targetX > 0) {
          targetX = it.left - iconLayout.width
        }
      }
    }
    return targetX
  }

  /**
   * Only rects at the top that cover the icon's width count, and the target becomes rect.bottom; a
   * cutout from 0 to 80 gives y 80.
   */
  private fun adjustYForEdges(wlp: WindowManager.LayoutParams, edgeY: Int, size: Point): Int {
    var targetY = edgeY
    edgeRects.forEach {
      if (wlp.x >= it.left && wlp.x + iconLayout.width <= it.right) {
        if (it.top == 0 && edgeY == 0) {
          targetY = it.bottom
        }
      }
    }
    return targetY
  }

  private fun getWindowSize(): Point {
    val size = Point()

    // Falls back to the display size while the decor view has no size yet.
    if (context is Activity) {
      val decorView = (context as Activity).window.decorView
      if (decorView.width != 0 && decorView.height != 0) {
        size.x = decorView.width
        size.y = decorView.height
      } else {
        windowManager.defaultDisplay?.getSize(size)
      }
    } else {
      windowManager.defaultDisplay?.getSize(size)
    }

    return size
  }

  /**
   * Gravity is START|TOP, so x and y are offsets from the top-left corner and the deltas add to
   * them directly.
   */
  private fun moveWindowBy(dx: Int, dy: Int) {
    val lp = getWindowLayoutParams()
    lp.x += dx
    lp.y += dy
    windowManager.updateViewLayout(this, lp)
  }

  /**
   * The midpoint itself counts as the left half, so x 540 in a window 1080 wide returns true.
   */
  private fun isOnLeftHalf(): Boolean {
    return getWindowLayoutParams().x <= getWindowSize().x / 2
  }

  private fun isWithinTouchSlop(event: MotionEvent, rawDown: Point): Boolean {
    val configuration = ViewConfiguration.get(getContext())
    // The slop is in pixels scaled for density, and the comparison is strictly less-than.
    val touchSlop = configuration.scaledTouchSlop
    return abs(event.getRawX() - rawDown.x) < touchSlop &&
      abs(event.getRawY() - rawDown.y) < touchSlop
  }

  // The first hide after showing waits longer than later ones.
  private fun scheduleHide() {
    postDelayed(hideRunnable, if (firstShow) 3000L else 1000L)
    firstShow = false
  }

  /**
   * Cancels any pending hide and puts the icon back with no animation.
   */
  fun resetIconPosition() {
    removeCallbacks(hideRunnable)
    iconLayout.translationX = 0f
    iconLayout.translationY = 0f
    iconLayout.alpha = 1f
    showFull = true
  }

  /**
   * Valid only once addView has attached the view with WindowManager params.
   */
  private fun getWindowLayoutParams() = layoutParams as WindowManager.LayoutParams

  override fun onConfigurationChanged(newConfig: Configuration?) {
    super.onConfigurationChanged(newConfig)
    // Posted, so it runs after the new configuration has been applied and measures the new window
    // size.
    post {
      resetIconPosition()
      animateToEdge()
    }
  }

  fun show() {
    isShow = true

    val wlp = getCommonLayoutParams()
    wlp.gravity = Gravity.START or Gravity.TOP
    val size = getWindowSize()
    // A dimension gives the start offset, used as x in landscape and as y otherwise; size.x/3 is
    // used only when resources is null.
    val defaultY = resources?.getDimensionPixelSize(R.dimen.union_floating_view_start_position) ?: size.x/3

    if (isOrientationLandscape()) {
      FloatingRedDotManager.getInstance().screenSize = Point(defaultY, 0)
      wlp.x = defaultY
    } else {
      FloatingRedDotManager.getInstance().screenSize = Point(0, defaultY)
      wlp.y = defaultY
    }
    // Sets snapSide before the window exists, so the red dot side is known right away.
    computeSnapSide(size, wlp)

    try {
      windowManager.addView(this, wlp)
      AppLogHelper.onEvent("floating_show")
    } catch (t: Throwable) {
      t.printStackTrace()
      isShow = false
      return
    }

    // Posted, so the icon layout has been measured before cutout rects are compared with its size.
    post { adjustToEdges(context) }
  }

  private fun isOrientationLandscape(): Boolean {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
  }

  fun hide() {
    if (!isShow) {
      return
    }
    isShow = false
    // Removes the window at once; running animators see isShow as false and stop.
    windowManager.removeViewImmediate(this)
  }

  private fun getCommonLayoutParams() =
    WindowManager.LayoutParams().apply {
      format = PixelFormat.TRANSPARENT
      flags =
        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
          WindowManager.LayoutParams.FLAG_FULLSCREEN or
          // NOT_TOUCH_MODAL lets touches outside the icon go to windows behind it, and
          // NOT_FOCUSABLE keeps key input with the host.
          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
      type = WindowManager.LayoutParams.TYPE_APPLICATION
      width = WindowManager.LayoutParams.WRAP_CONTENT
      height = WindowManager.LayoutParams.WRAP_CONTENT

      // Follow the host activity's display cutout mode
      if (context is Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        layoutInDisplayCutoutMode =
          (context as Activity).window.attributes.layoutInDisplayCutoutMode
      }
      systemUiVisibility =
        View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

  fun hideRedDot() {
    redDotVisible = false
    findViewById<View>(R.id.view_reddot)!!.apply { visibility = View.GONE }
  }

  fun showRedDot() {
    redDotVisible = true
    // While the icon is pressed, layout is left to the end of the snap animation.
    if (!iconLayout.isSelected) {
      layoutRedDot()
    }
  }

  private fun layoutRedDot() {
    val margin =
      getResources()
        .getDimensionPixelSize(R.dimen.union_floating_view_reddot_margin)
    val dot = findViewById<View>(R.id.view_reddot)!!
    var layoutParams = dot.getLayoutParams()
    if (layoutParams is RelativeLayout.LayoutParams) {
      // Clears the old alignment rules first, so the dot is aligned to only one edge of the icon.
      layoutParams.removeRule(RelativeLayout.ALIGN_TOP)
      layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM)
      layoutParams.removeRule(RelativeLayout.ALIGN_LEFT)
      layoutParams.removeRule(RelativeLayout.ALIGN_RIGHT)
      when (getReddotPosition()) {
        Edge.TOP -> {
          layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.iv_icon)
          layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
          layoutParams.topMargin = margin
        }
        Edge.BOTTOM -> {
          layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_icon)
          layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
          layoutParams.bottomMargin = margin
        }
        Edge.RIGHT -> {
          layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.iv_icon)
          layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
          layoutParams.rightMargin = margin
        }
        Edge.LEFT -> {
          layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.iv_icon)
          layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
          layoutParams.leftMargin = margin
        }
        else -> {}
      }
    }
    findViewById<View>(R.id.view_reddot)!!.apply {
      setLayoutParams(layoutParams)
      visibility = VISIBLE
    }
  }

  /**
   * Maps the current snapSide to an edge; Edge.TOP is never returned here.
   */
  private fun getReddotPosition(): Edge? {
    return when (snapSide) {
      SIDE_LEFT -> Edge.LEFT
      SIDE_RIGHT -> Edge.RIGHT
      SIDE_BOTTOM -> Edge.BOTTOM
      else -> null
    }
  }

  /**
   * Walks up through the parents and turns off clipping on each ViewGroup; a view with no parent
   * is left untouched, so the walk ends there.
   */
  fun disableClipChildren(v: View) {
    if (v.parent == null) {
      return
    }
    if (v is ViewGroup) {
      v.clipChildren = false
    }
    if (v.parent is View) {
      disableClipChildren(v.parent as View)
    }
  }
}
