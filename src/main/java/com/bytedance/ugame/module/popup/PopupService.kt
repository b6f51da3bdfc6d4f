/*
 * Implements the popup service by passing each call on to the PopupManager, NoticeManager and
 * WindowSchedulerImpl singletons of the union channel. init must run first for login events to
 * matter. Outside standalone mode it registers this object on the default EventBus, and after that
 * each LoginSuccessEvent refreshes the web popup list.
 */
package com.bytedance.ugame.module.popup

import android.app.Activity
import android.view.View

import com.bytedance.ugame.module.popup.api.IPopupService
import com.bytedance.ugame.sdk.module.account.api.LoginSuccessEvent
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

import g.channel.union.NoticeManager
import g.channel.union.PopupManager
import g.channel.union.WindowScheduler
import g.channel.union.WindowSchedulerImpl

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PopupService : IPopupService{

    override fun init() {
        // In standalone mode nothing is registered, so a login never triggers a popup refresh.
        if (!SdkCoreData.getInstance().isStandAlone) {
            EventBus.getDefault().register(this)
        }
    }

    override fun refreshWebPopupList() {
        PopupManager.refresh()
    }

    override fun showNotice(activity: Activity, content: CharSequence, listener: View.OnClickListener?) {
        NoticeManager.showNotice(activity, content, listener)
    }

    /**
     * Every call returns the same WindowSchedulerImpl object.
     */
    override fun getPopupManager(): WindowScheduler {
        return WindowSchedulerImpl
    }

    @Subscribe
    fun onLoginSuccessEvent(e: LoginSuccessEvent) {
        refreshWebPopupList()
    }


}
