/*
 * A Switch whose checked-change listener is given only the new checked state, not the button.
 * Passing null clears the listener.
 */
package com.bytedance.ugame.module.drawer.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.Switch

/**
 * An on/off switch whose listener hears only the new state.
 */
class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Switch(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(checked: Boolean)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        // Each call wraps the one-argument listener in a new platform listener that drops the
        // button argument.
        super.setOnCheckedChangeListener(listener?.let { l -> CompoundButton.OnCheckedChangeListener { _, checked -> l.onCheckedChanged(checked) } })
    }
}
