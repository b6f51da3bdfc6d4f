/*
 * Base dialog that shows a subclass layout centered on screen. Its width is the screen width minus
 * getMargin() on each side, and its height wraps the content. It has a transparent background and
 * a dimmed backdrop, and a touch outside dismisses it.
 */
package com.bytedance.ralrino.sdk.module.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.Gravity
import android.view.WindowManager
import com.bytedance.ugame.framework.module.widget.LifecycleDialog
import g.channel.union.R

abstract class AutoWidthDialog(context: Context) : LifecycleDialog(context, R.style.CustomDialog) {

    /**
     * Margin per side in the same pixels as the display size; the default 0 gives a
     * full-screen-width dialog.
     */
    open fun getMargin(): Int = 0

    @LayoutRes
    abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        val screenSize = Point()
        window?.windowManager?.defaultDisplay?.getSize(screenSize)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.gravity = Gravity.CENTER
        // Example: a 1080-pixel-wide screen with getMargin() of 40 gives a width of 1080 − 80 =
        // 1000.
        layoutParams.width = screenSize.x - getMargin() * 2
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.dimAmount = 0.6f
        // The fresh params replace the window's attributes, so every value the dialog needs is set
        // above.
        window?.attributes = layoutParams
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)
    }

}
