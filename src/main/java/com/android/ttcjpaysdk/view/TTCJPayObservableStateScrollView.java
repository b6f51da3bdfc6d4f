package com.android.ttcjpaysdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports idle, touch-scroll and fling states. Idle is found by polling the scroll
 * position every 80 ms after the finger lifts or a scroll happens without touch.
 */
public class TTCJPayObservableStateScrollView extends ScrollView {

  /** A callback that notifies clients when the scroll position has changed. */
  public interface ScrollListener {

    /**
     * Called when the scroll position of this view changes.
     *
     * @param scrollView The view that scrolled.
     * @param isUserInAction True if the scroll position has been changed from user action.
     * @param l Current horizontal scroll origin.
     * @param t Current vertical scroll origin.
     * @param oldL Previous horizontal scroll origin.
     * @param oldT Previous vertical scroll origin.
     */
    void onScrolled(
            TTCJPayObservableStateScrollView scrollView, boolean isUserInAction, int l, int t, int oldL, int oldT);

    /**
     * Called when the scroll state of this scroll view changes. See SCROLL_STATE_ constants in this
     * class for a list of acceptable values.
     *
     * @param scrollState New scroll state of scrollView.
     */
    void onScrollStateChanged(TTCJPayObservableStateScrollView scrollView, int scrollState);
  }

  private static final boolean DEBUG = false;

  /** Scroll state when the user is idle and not touching the scroll view. */
  public static final int SCROLL_STATE_IDLE = 0;

  /** Scroll state when the user is in an active scrolling state via a touch event. */
  public static final int SCROLL_STATE_TOUCH_SCROLL = 1;

  /** Scroll state when the scroll view is in a fling state. */
  public static final int SCROLL_STATE_FLING = 2;

  private static final int SCROLL_IDLE_DELAY = 80;

  private static final int MSG_SCROLL_IDLE = 1;

  private final Handler mHandler =
      new Handler(
          Looper.getMainLooper(),
          new Handler.Callback() {
            // Starts at MIN_VALUE, so the first check after a scroll always reschedules. Idle
            // therefore needs two checks in a row with the same Y, i.e. at least about 160 ms of
            // no movement.
            private int lastScrollY = Integer.MIN_VALUE;

            @Override
            public boolean handleMessage(Message msg) {
              switch (msg.what) {
                case MSG_SCROLL_IDLE:
                  int currentScrollY = getScrollY();
                  if (isTouchHeld || lastScrollY != currentScrollY) {
                    lastScrollY = currentScrollY;
                    scheduleIdleCheck();
                  } else {
                    // Reset so that the next scroll again needs two equal checks.
                    lastScrollY = Integer.MIN_VALUE;
                    setScrollState(SCROLL_STATE_IDLE);
                  }
                  return true;
                default:
                  return false;
              }
            }
          });

  private ScrollListener scrollListener;
  private boolean scrollingEnabled = true;
  private boolean isTouchHeld = false;
  private int scrollState = SCROLL_STATE_IDLE;

  public TTCJPayObservableStateScrollView(Context context) {
    super(context);
  }

  public TTCJPayObservableStateScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TTCJPayObservableStateScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void scheduleIdleCheck() {
    // Keeps at most one pending check, so each new scroll pushes idle further out.
    mHandler.removeMessages(MSG_SCROLL_IDLE);
    mHandler.sendEmptyMessageDelayed(MSG_SCROLL_IDLE, SCROLL_IDLE_DELAY);
  }

  /**
   * Sets the callback to be invoked when the scroll state of the scroll view changes. The callback can
   * be nullified by providing <code>null</code> as the listener.
   *
   * @param scrollListener A callback to be invoked when the scroll position changes.
   */
  public void setOnScrollListener(ScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // The touch-down is recorded here because intercept sees events bound for child views first.
    // When scrolling is disabled, both touch methods return false and isTouchHeld is left
    // unchanged.
    if (isScrollingEnabled()) {
      handleTouchDown(event);
      handleTouchUp(event);
      return super.onInterceptTouchEvent(event);
    } else {
      return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (isScrollingEnabled()) {
      handleTouchUp(event);
      return super.onTouchEvent(event);
    } else {
      return false;
    }
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // A scroll that happens while no touch is held, including one made by code, is reported as a
    // fling.
    if (isTouchHeld) {
      setScrollState(SCROLL_STATE_TOUCH_SCROLL);
    } else {
      setScrollState(SCROLL_STATE_FLING);
      scheduleIdleCheck();
    }
    if (scrollListener != null) {
      scrollListener.onScrolled(this, isTouchHeld, l, t, oldl, oldt);
    }
  }

  private void handleTouchDown(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      isTouchHeld = true;
    }
  }

  private void handleTouchUp(MotionEvent event) {
    int eventAction = event.getAction();
    if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
      isTouchHeld = false;
      scheduleIdleCheck();
    }
  }

  private void setScrollState(int newScrollState) {
    // Listeners are only told about actual changes of state.
    if (scrollState == newScrollState) {
      return;
    }

    scrollState = newScrollState;
    if (scrollListener != null) {
      scrollListener.onScrollStateChanged(this, newScrollState);
    }
  }

  /** Checks whether scrolling has been enabled or disabled. */
  public boolean isScrollingEnabled() {
    return scrollingEnabled;
  }

  public void setEnableScrolling(boolean enable) {
    scrollingEnabled = enable;
  }
}
