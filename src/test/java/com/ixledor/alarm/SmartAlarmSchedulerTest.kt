/*
 * Tests SmartAlarmScheduler against Robolectric's shadow AlarmManager, using a store armed for
 * Monday and Wednesday with a 06:30 target, a 30-minute window and a Wednesday override of 05:45.
 * schedule arms an exact alarm at the window's end and records the window's start. advanceTo pulls
 * the alarm earlier. Firing it posts an alarm-category notification and arms the next chosen
 * weekday. Without exact-alarm access, schedule returns false and arms nothing.
 */
package com.ixledor.alarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class SmartAlarmSchedulerTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Shadow of the real AlarmManager, used to read and fire what the scheduler set.
     */
    private val alarms = shadowOf(ctx.getSystemService(AlarmManager::class.java))

    // 2030-03-04 is a Monday.
    private fun at(day: Int, hour: Int, minute: Int) =
        Calendar.getInstance().apply { clear(); set(2030, Calendar.MARCH, day, hour, minute) }.timeInMillis

    /**
     * With a 06:30 target and a 30-minute window, Monday's window runs 06:30 to 07:00; Wednesday's
     * 05:45 override gives 05:45 to 06:15.
     */
    private fun armedStore() = SmartAlarmStore(ctx).apply {
        enabled = true
        targetMinutes = 6 * 60 + 30
        windowMinutes = 30
        weekdays = setOf(Calendar.MONDAY, Calendar.WEDNESDAY)
        setDayOverride(Calendar.WEDNESDAY, 5 * 60 + 45)
    }

    @Test
    fun exactAlarmSitsAtTheWindowEndThenMovesUpAndRearmsForTheNextDay() {
        // Exact-alarm access is a static shadow setting, so each test sets it explicitly.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val store = armedStore()
        // At 06:00 on Monday, Monday's window is still ahead, so that window is armed.
        assertTrue(SmartAlarmScheduler.schedule(ctx, store, at(4, 6, 0)))
        assertEquals(at(4, 7, 0), alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        assertEquals(at(4, 6, 30), store.scheduledWindowStartMs)

        // A light-sleep rise at 06:40 brings the alarm forward to then.
        SmartAlarmScheduler.advanceTo(ctx, store, at(4, 6, 40))
        assertEquals(at(4, 6, 40), alarms.peekNextScheduledAlarm()!!.triggerAtTime)

        // Going off posts the alarm and arms Wednesday's window (its own 05:45 target), not
        // the rest of Monday's.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        // Runs the main-looper work the fired alarm queued before the notification is read.
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(Notification.CATEGORY_ALARM, posted.category)
        // Only Wednesday the 6th remains armed, at 05:45 + 30 min = 06:15.
        assertEquals(listOf(at(6, 6, 15)), alarms.scheduledAlarms.map { it.triggerAtTime })
    }

    @Test
    fun withoutExactAlarmAccessNothingIsArmedOrAdvanced() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val store = armedStore()
        assertFalse(SmartAlarmScheduler.schedule(ctx, store, at(4, 6, 0)))
        assertNull(alarms.peekNextScheduledAlarm())
        // A refused schedule leaves the stored deadline at 0.
        assertEquals(0L, store.scheduledDeadlineMs)
    }
}
