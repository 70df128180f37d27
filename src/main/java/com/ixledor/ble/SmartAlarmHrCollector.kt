/*
 * Drives the smart-alarm wake detector from live heart-rate values: each reading is checked
 * against the stored window start and deadline. Entering the window resets the detector and the
 * log flag, and leaving it logs a summary. Inside the window, a firing detector advances the alarm
 * to now and moves the strap alarm on WHOOP 4. State that spans readings lives on the service
 * (inAlarmWindow, loggedAlarmWindowHr, sleepWatcher), so each transition is found by comparing the
 * new in-window result with the previous one.
 */
package com.ixledor.ble

import com.ixledor.alarm.SmartAlarmScheduler
import com.ixledor.alarm.SmartAlarmStore
import kotlinx.coroutines.flow.FlowCollector

internal class SmartAlarmHrCollector(private val store: SmartAlarmStore, private val service: WhoopConnectionService) :
    FlowCollector<Int> {
    override suspend fun emit(hr: Int) {
        when {
            // A disabled alarm, or a deadline of 0 or below, takes the else branch, which closes
            // any open window.
            store.enabled && store.scheduledDeadlineMs > 0L -> {
                val now = System.currentTimeMillis()
                val windowStart = store.scheduledWindowStartMs
                // Inside the wake window only while windowStart <= now < deadline.
                val inSession = now < store.scheduledDeadlineMs && windowStart <= now
                // Resets only on the transition into the window, so the detector keeps its trough
                // across the readings of one session.
                if (inSession && !service.inAlarmWindow) {
                    service.sleepWatcher.reset()
                    service.loggedAlarmWindowHr = false
                }
                if (!inSession && service.inAlarmWindow) {
                    service.ble.externalLog("Smart alarm: wake window ended, detector ${if (service.sleepWatcher.hasFired)
                        "fired" else "never fired"} - ${service.sleepWatcher.trough?.let {
						"trough $it bpm"
					} ?: "trough never established"} from ${service.sleepWatcher.samples} readings")
                }
                service.inAlarmWindow = inSession
                // inAlarmWindow is assigned before returning, so the end-of-window summary is
                // logged once, on the first reading outside.
                if (!inSession) return

                // An hr of 0 means no reading yet, so this one-time log waits for a real value.
                if (hr > 0 && !service.loggedAlarmWindowHr) {
                    service.loggedAlarmWindowHr = true
                    service.ble.externalLog(
                        "Smart alarm: in wake window with live HR ${hr} bpm, deadline in ${(store.scheduledDeadlineMs - now) / 60_000L} min",
                    )
                }
                if (service.sleepWatcher.shouldWake(hr)) {
                    val canFire = SmartAlarmScheduler.canScheduleExact(service)
                    service.ble.externalLog(
                        "Smart alarm: detector fired, asking to advance the wake - HR ${hr} bpm vs trough ${service.sleepWatcher.trough} after ${service.sleepWatcher.samples} readings${if (canFire) "" else " - IGNORED, exact alarms are not permitted"}")
                    SmartAlarmScheduler.advanceTo(service, store, now)
                    // The strap alarm moves with it.
                    if (store.buzzWhoop4 && service.ble.establishedModel == WhoopModel.WHOOP4) service.ble.setAlarm(store.scheduledDeadlineMs / 1000)
                }
            }

            else -> {
                if (service.inAlarmWindow) service.ble.externalLog(
                    "Smart alarm: wake window ended (alarm no longer armed), detector ${if (service.sleepWatcher.hasFired)
                        "fired" else "never fired"} - ${service.sleepWatcher.trough?.let {
						"trough $it bpm"
					} ?: "trough never established"} from ${service.sleepWatcher.samples} readings")
                service.inAlarmWindow = false
            }
        }
    }
}
