/*
 * Routes hardware back presses for drawer activities. The most recently pushed listener gets first
 * refusal, and otherwise the subclass backPressed runs.
 */
package com.bytedance.ralrino.module.drawer.api

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

import java.util.ArrayDeque
import java.util.Deque

abstract class DrawerActivity : FragmentActivity() {
    var onBackListener: Deque<SubDrawerPage.OnBackListener> = ArrayDeque<SubDrawerPage.OnBackListener>()
    var fragmentDeque: Deque<Fragment> = ArrayDeque()

    override fun onBackPressed() {
        if (!onBackListener.isEmpty()) {
            // Only the listener at the head is called, and backPressed is skipped while any
            // listener remains.
            onBackListener.peek().onBackPressed()
            return
        }
        backPressed()
    }

    fun resetFragmentDeque() {
        while (!fragmentDeque.isEmpty()) {
            // Empties the deque and pops one back-stack entry on each fragment's manager.
            fragmentDeque.pop().fragmentManager?.popBackStack()
        }
    }

    abstract fun backPressed()
}
