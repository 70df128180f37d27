package com.ixledor.ble

import com.ixledor.location.GpsSession
import com.ixledor.testcentre.TestCentre
import com.ixledor.testcentre.TestDomain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Bridges the GPS-active flag to the service: it owns service.gpsJob and switches the foreground
 * profile between location and non-location.
 */
internal class GpsActiveCollector(private val service: WhoopConnectionService, private val scope: CoroutineScope) :
    FlowCollector<Boolean> {
    override suspend fun emit(active: Boolean) {
        // Every emission, true or false, stops the previous loop first, so two fix loops never run
        // at once.
        service.gpsJob?.cancel()
        service.gpsJob = null
        if (active) {
            // GPS wanted: restart the foreground service with the location profile
            // and run the fix loop alongside BLE.
            service.startForegroundCompat(service.buildNotification(service.ble.state.value, null), true)
            // Raw fix logging only while the Workouts test domain is active.
            GpsSession.workoutsLog = if (TestCentre.from(service.applicationContext).active(TestDomain.WORKOUTS))
                WorkoutLineLogger(service) else null
            service.gpsJob = scope.launch { service.gpsTrackingLoop() }
        } else {
            GpsSession.workoutsLog = null
            // GPS off: the fix loop is already cancelled; drop back to the
            // non-location foreground profile (BLE never stops).
            service.startForegroundCompat(service.buildNotification(service.ble.state.value, null), false)
        }
    }
}
