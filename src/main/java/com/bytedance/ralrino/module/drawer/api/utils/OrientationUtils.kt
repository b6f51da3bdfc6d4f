/*
 * Compares a Configuration orientation value against the landscape or portrait constant, so any
 * other value, such as ORIENTATION_UNDEFINED, makes both checks return false.
 */
package com.bytedance.ralrino.module.drawer.api.utils

import android.content.res.Configuration

/**
 * [Orientation 相关的工具类]
 *
 */
object OrientationUtils {
    fun isOrientationLandscape(orientation: Int): Boolean {
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }


    fun isOrientationPortrait(orientation: Int): Boolean {
        return orientation == Configuration.ORIENTATION_PORTRAIT
    }
}
