package com.ixledor.alarm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The smart alarm going off: posts the wake-up alarm, then arms the next window. */
class SmartAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "Smart alarm", NotificationManager.IMPORTANCE_HIGH))
        manager.notify(NOTIFICATION_ID, Notification.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("Time to wake up")
            .setCategory(Notification.CATEGORY_ALARM)
            .setAutoCancel(true)
            .build())
        val store = SmartAlarmStore(context)
        // An advanced alarm fires before its window ends; the next one starts after that window.
        val windowEnd = store.scheduledWindowStartMs + store.windowMinutes * 60_000L
        SmartAlarmScheduler.schedule(context, store, maxOf(System.currentTimeMillis(), windowEnd))
    }

    private companion object {
        const val CHANNEL = "smart_alarm"
        const val NOTIFICATION_ID = 4100
    }
}
