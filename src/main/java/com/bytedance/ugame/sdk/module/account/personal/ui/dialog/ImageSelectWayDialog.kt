/*
 * Offers taking a photo or picking from the album and hands the choice to AvatarPicker, together
 * with the owning fragment and the callback. Any close that does not come from one of those two
 * choices runs onCancel. That includes the cancel button and the cancel path of the Dialog, which
 * goes through dismiss.
 */
package com.bytedance.ugame.sdk.module.account.personal.ui.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView

import com.bytedance.ralrino.sdk.module.ui.AutoWidthDialog
import com.ralrino.DensityUtils

import g.channel.union.AvatarPicker
import g.channel.union.R

/**
 * The fragment must be attached when this is constructed, because its context is read with !!.
 */
class ImageSelectWayDialog(
    private val fragment: Fragment,
    private val callback: AvatarPicker.AvatarCallback,
    private val onCancel: () -> Unit
) : AutoWidthDialog(fragment.context!!), View.OnClickListener {

    /**
     * Stays true until the photo or album option is clicked. dismiss reads it to decide whether
     * onCancel runs.
     */
    private var mCancel = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_photos)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_album)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_image_select_way
    }

    override fun getMargin(): Int {
        // Converts 173.5dp in landscape or 27.5dp otherwise to px, and toInt truncates. At density
        // 2 that gives 347 or 55 px.
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DensityUtils.dipToPx(context, 173.5f).toInt()
        } else {
            DensityUtils.dipToPx(context, 27.5f).toInt()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_photos -> {
                mCancel = false
                // If the fragment is detached, the click still clears mCancel but starts no
                // picker, so neither the callback nor onCancel fires.
                if (fragment.activity != null) {
                    AvatarPicker.requestCapture(fragment, callback)
                }
            }
            R.id.tv_album -> {
                mCancel = false
                if (fragment.activity != null) {
                    AvatarPicker.requestPick(fragment, callback)
                }
            }
        }
        // Every click reaches this line, including tv_cancel, which leaves mCancel true so that
        // onCancel runs.
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        if (mCancel) {
            onCancel()
        }
    }
}
