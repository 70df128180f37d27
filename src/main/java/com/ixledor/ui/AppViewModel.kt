package com.ixledor.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.ixledor.NoopApplication
import com.ixledor.data.WhoopRepository

/** The screens' shared state and actions, over the application's repository, stores and clients. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    val noopApp: NoopApplication = app as NoopApplication
    val appContext: Context = app.applicationContext
    val repository: WhoopRepository = noopApp.repository
    val repo: WhoopRepository get() = repository

    // ---- start ----

    // ---- end start ----

    // ---- today ----

    // ---- end today ----

    // ---- devices ----

    // ---- end devices ----

    // ---- training ----

    // ---- end training ----

    // ---- trends ----

    // ---- end trends ----

    // ---- settings ----
    private val smartAlarm = com.ixledor.alarm.SmartAlarmStore(app)
    val phoneAlarmEnabled = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.enabled)
    val phoneAlarmTargetMinutes = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.targetMinutes)
    val phoneAlarmWindowMinutes = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.windowMinutes)
    val phoneAlarmWeekdays = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.weekdays)
    val phoneAlarmDayOverrides = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.dayOverrides)
    val buzzWhoop4Enabled = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.buzzWhoop4)

    fun canScheduleExactAlarms(): Boolean = com.ixledor.alarm.SmartAlarmScheduler.canScheduleExact(appContext)

    /** Stores the switch and arms (or cancels) the exact alarm; false when exact alarms aren't permitted. */
    fun setPhoneAlarmEnabled(enabled: Boolean): Boolean {
        smartAlarm.enabled = enabled
        phoneAlarmEnabled.value = enabled
        return com.ixledor.alarm.SmartAlarmScheduler.schedule(appContext, smartAlarm)
    }

    fun setPhoneAlarmTargetMinutes(minutes: Int) {
        smartAlarm.targetMinutes = minutes; phoneAlarmTargetMinutes.value = minutes; rescheduleSmartAlarm()
    }

    fun setPhoneAlarmWindowMinutes(minutes: Int) {
        smartAlarm.windowMinutes = minutes; phoneAlarmWindowMinutes.value = minutes; rescheduleSmartAlarm()
    }

    fun setPhoneAlarmWeekdays(days: Set<Int>) {
        smartAlarm.weekdays = days; phoneAlarmWeekdays.value = days; rescheduleSmartAlarm()
    }

    fun setPhoneAlarmDayOverride(dow: Int, minutes: Int?) {
        smartAlarm.setDayOverride(dow, minutes); phoneAlarmDayOverrides.value = smartAlarm.dayOverrides; rescheduleSmartAlarm()
    }

    fun setBuzzWhoop4Enabled(enabled: Boolean) {
        smartAlarm.buzzWhoop4 = enabled; buzzWhoop4Enabled.value = enabled
    }

    private fun rescheduleSmartAlarm() {
        if (smartAlarm.enabled) com.ixledor.alarm.SmartAlarmScheduler.schedule(appContext, smartAlarm)
    }

    val zoneCoaching = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.zoneCoaching(app))
    val zoneCoachRecovery = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.zoneCoachRecovery(app))
    val batteryAlertsEnabled = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.batteryAlerts(app))
    val predictiveBatteryAlertsEnabled = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.predictiveBatteryAlerts(app))
    val _illnessWatchEnabled = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.illnessWatch(app))

    fun setZoneCoaching(on: Boolean) { NoopPrefs.setZoneCoaching(appContext, on); zoneCoaching.value = on }
    fun setZoneCoachRecovery(on: Boolean) { NoopPrefs.setZoneCoachRecovery(appContext, on); zoneCoachRecovery.value = on }
    fun setBatteryAlertsEnabled(on: Boolean) { NoopPrefs.setBatteryAlerts(appContext, on); batteryAlertsEnabled.value = on }
    fun setPredictiveBatteryAlertsEnabled(on: Boolean) {
        NoopPrefs.setPredictiveBatteryAlerts(appContext, on); predictiveBatteryAlertsEnabled.value = on
    }
    fun setIllnessWatchEnabled(on: Boolean) { NoopPrefs.setIllnessWatch(appContext, on); _illnessWatchEnabled.value = on }

    // ---- end settings ----

    // ---- coach ----

    // ---- end coach ----

    // ---- ingest ----

    // ---- end ingest ----
}
