/*
 * Contract for the popup service: setup, refreshing the web popups, showing notices and access to
 * the window scheduler.
 */
package com.bytedance.ugame.module.popup.api

import android.app.Activity
import android.view.View

import com.bytedance.ugame.framework.module.spi.IService

import g.channel.union.WindowScheduler

interface IPopupService : IService {
    fun init()
    fun refreshWebPopupList()
    fun showNotice(activity: Activity, content: CharSequence, listener: View.OnClickListener? = null)

    fun getPopupManager(): WindowScheduler
}
