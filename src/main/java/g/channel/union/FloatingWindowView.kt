/*
 * A FrameLayout that attaches itself as an application-level window anchored at the top-left
 * corner and shows a single text label. The window manager is chosen once, at construction. show()
 * builds the layout parameters, adds the label and then attaches the view, so call it once per
 * instance, because the platform rejects adding a view that is already attached.
 */
package g.channel.union

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

internal class FloatingWindowView(context: Context) : FrameLayout(context) {
    private val windowManager: WindowManager

    init {
        // An Activity context supplies its own window manager, which ties the overlay to that
        // Activity's window. Any other context falls back to the system window service.
        windowManager = if (context is Activity) {
            context.windowManager
        } else {
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
    }

    fun show() {
        val params = getCommonLayoutParams()
        // With top-left gravity, the x and y offsets count from that corner. None are set here, so
        // the window sits exactly at the corner.
        params.gravity = Gravity.TOP or Gravity.START
        getWindowSize()
        val textView = TextView(context)
        textView.text = "helloworld"
        addView(textView)
        windowManager.addView(this, params)
    }

    private fun getCommonLayoutParams(): WindowManager.LayoutParams {

        val params = WindowManager.LayoutParams()
        // A transparent pixel format lets whatever lies outside the label show through.
        params.format = PixelFormat.TRANSPARENT
        // NOT_FOCUSABLE leaves key input with the window underneath, and NOT_TOUCH_MODAL passes
        // touches outside this view to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

        // TYPE_APPLICATION needs an application window token, which the Activity's window manager
        // provides.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION

        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Only an Activity context has a window whose cutout mode can be copied, and the field
        // exists only from API 28.
        if (context is Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val window = (context as Activity).window
            // 与window保持一致 处理刘海屏
            params.layoutInDisplayCutoutMode = window.attributes.layoutInDisplayCutoutMode
        }
        // Hiding the navigation bar matches a full-screen host. From KitKat on, the immersive flag
        // is added so the bar stays hidden until the user swipes.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.systemUiVisibility = params.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        return params
    }

    /**
     * Returns the host decor view's size once it has been laid out, meaning both dimensions are
     * non-zero. Otherwise it returns the default display size, and a non-Activity context always
     * gets the display size. If there is no default display, the point stays at 0,0.
     */
    private fun getWindowSize(): Point {
        val outSize = Point()
        if (context is Activity) {
            val window = (context as Activity).window
            val decorView = window.decorView
            if (decorView.width != 0 && decorView.height != 0) {
                outSize.x = decorView.width
                outSize.y = decorView.height
            } else {
                windowManager.defaultDisplay?.getSize(outSize)
            }
        } else {
            windowManager.defaultDisplay?.getSize(outSize)
        }
        return outSize
    }
}
