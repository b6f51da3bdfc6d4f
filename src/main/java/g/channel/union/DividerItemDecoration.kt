/*
 * Draws divider bars between RecyclerView items and reserves room for them. getItemOffsets widens
 * each item on the right by the drawable's width. onDraw paints the drawable into that strip for
 * every item but the last, using a fixed bar height. setDrawable can swap the drawable, so both
 * callbacks recheck it for null.
 */
package g.channel.union

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

internal class DividerItemDecoration(val context: Context,val height:Int) : RecyclerView.ItemDecoration() {
	private val TAG = "DividerItem"
	/**
	 * This may be null; in that case onDraw draws nothing and every offset is zero.
	 */
	private var drawable = ContextCompat.getDrawable(context, R.drawable.union_drawer_tab_divider)
	private val bounds = Rect()
	fun setDrawable(drawable: Drawable) {
		this.drawable = drawable
	}

	val VERTICAL = 1
	var HORIZONTAL = 0
		private set
	private var mOrientation = 0

	override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
		if (parent.layoutManager == null || drawable == null) return
		drawDividers(c, parent)
	}

	// Draws the divider at the right edge of every child except the last one.
	private fun drawDividers(canvas: Canvas, view: RecyclerView) {
		canvas.save()
		val top: Int
		val bottom: Int
		// With clipping, the bar is centered in the padded height. For example, a view height of
		// 100, paddings of 10 and 10, and a bar of 20 give top 10 + 60/2 = 40 and bottom 60.
		if (view.clipToPadding) {
			top = view.paddingTop + (view.height - view.paddingBottom - view.paddingTop - height) / 2
			bottom = top + height
			canvas.clipRect(view.paddingLeft, top, view.width - view.paddingRight, bottom)
		} else {
			top = 0
			bottom = height
		}

		var right: Int
		var left: Int
		val childCount = view.childCount
		(0 until childCount - 1)
				.map { view.getChildAt(it) }
				.forEach {
					view.layoutManager!!.getDecoratedBoundsWithMargins(it, bounds)
					// Adding translationX keeps the bar with an item that is moving during an
					// animation.
					right = bounds.right + Math.round(it.translationX)
					left = right - drawable!!.intrinsicWidth
					drawable!!.setBounds(left, top, right, bottom)
					drawable!!.draw(canvas)
				}
		canvas.restore()
	}

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		if (drawable == null) {
			outRect.set(0, 0, 0, 0)
			return
		}
		// mOrientation is private and never reassigned, so it stays 0. Every item, including the
		// last, therefore gets a right offset.
		if (mOrientation == VERTICAL) {
			outRect.set(0, 0, 0, drawable!!.intrinsicHeight)
		} else {
			outRect.set(0, 0, drawable!!.intrinsicWidth, 0)
		}
	}
}
