/*
 * Confirms removal of a device: the remove button closes the dialog and then runs onRemove, while
 * the cancel button only closes it.
 */
package com.bytedance.ugame.sdk.module.account.personal.ui.dialog

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bytedance.ralrino.sdk.module.ui.AutoWidthDialog
import com.ralrino.DensityUtils

import g.channel.union.R

class RemoveDeviceDialog(context: Context, private val onRemove: () -> Unit) : AutoWidthDialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_remove)?.setOnClickListener(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_remove_device
    }

    /**
     * Uses 188dp in landscape and 42dp otherwise, converted to px and truncated, so 84 px in
     * portrait at density 2.
     */
    override fun getMargin(): Int {
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DensityUtils.dipToPx(context, 188f).toInt()
        } else {
            DensityUtils.dipToPx(context, 42f).toInt()
        }
    }

    override fun onClick(v: View?) {
        // The dialog is dismissed first, so onRemove runs after it has closed. A click on any
        // other id only closes it.
        dismiss()
        when (v?.id) {
            R.id.tv_remove -> {
                onRemove()
            }
        }
    }
}
