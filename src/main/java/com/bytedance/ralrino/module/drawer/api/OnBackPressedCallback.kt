/*
 * Back-press hook returning a Boolean; AbsDrawerPage answers false.
 */
package com.bytedance.ralrino.module.drawer.api

interface OnBackPressedCallback {
    fun handleOnBackPressed(): Boolean
}
