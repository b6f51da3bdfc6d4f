/*
 * Schedules a one-shot wake-up alarm that starts this IntentService, whose worker thread then
 * calls PersonalInfoStore.observePersonalInfo. scheduleAlarm does nothing until
 * SdkCoreData.appContext is set. Each call sets a single alarm, and nothing in this class repeats
 * it.
 */
package com.bytedance.ugame.sdk.module.account.personal.service

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

import g.channel.union.PersonalInfoStore

class GetPersonalInfoService : IntentService("get_personal_info") {

    /**
     * Runs on the IntentService worker thread once per delivered intent, and ignores the intent's
     * contents.
     */
    override fun onHandleIntent(intent: Intent?) {
        PersonalInfoStore.observePersonalInfo()
    }

    companion object {

        /**
         * interval is in milliseconds and is added to the current wall-clock time, so 60000 fires
         * about a minute from now. RTC_WAKEUP wakes the device if it is asleep.
         */
        fun scheduleAlarm(interval: Long) {
            val context = SdkCoreData.appContext
            if (context != null) {
                // The same request code and component intent make this PendingIntent match the
                // earlier one, so a new call replaces the pending alarm instead of adding a second
                // one.
                val pendingIntent = PendingIntent.getService(
                    context,
                    0,
                    Intent(context, GetPersonalInfoService::class.java),
                    0
                )
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                // API 23 and later use the variant that may fire during Doze idle. API 19 to 22
                // need setExact because plain set is inexact there. On older versions set is
                // already exact.
                if (Build.VERSION.SDK_INT >= 23) {
                    alarmManager?.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + interval,
                        pendingIntent
                    )
                } else if (Build.VERSION.SDK_INT >= 19) {
                    alarmManager?.setExact(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + interval,
                        pendingIntent
                    )
                } else {
                    alarmManager?.set(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + interval,
                        pendingIntent
                    )
                }
            }
        }
    }
}
