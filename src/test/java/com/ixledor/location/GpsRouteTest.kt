/*
 * Drives a GPS workout end to end under Robolectric: the test grants fine location, enables the
 * shadow GPS provider and creates WhoopConnectionService, then starts GpsSession and feeds
 * simulated fixes through the shadow LocationManager. The service's gpsJob is the state checked on
 * both sides: it is set after start and cleared after stop. The main looper is idled after each
 * step because the service reacts there.
 */
package com.ixledor.location

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.ixledor.ble.WhoopConnectionService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GpsRouteTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Each fix takes its wall-clock and elapsed-realtime timestamps from the moment it is built
     * and has a 5 m accuracy, so successive fixes differ only in position and time.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 5f
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun aGpsWorkoutRecordsItsRouteThroughTheConnectionService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)!!
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val service = Robolectric.buildService(WhoopConnectionService::class.java).create().get()
        val looper = shadowOf(Looper.getMainLooper())

        GpsSession.start()
        looper.idleFor(Duration.ofSeconds(1))
        assertNotNull(service.gpsJob)
        for (i in 0 until 3) {
            looper.idleFor(Duration.ofSeconds(2))
            // Latitude steps of 0.001° are about 111 m each, so three fixes leave two gaps of
            // about 222 m in all, which the distance assertion accepts within 2 m.
            shadowOf(lm).simulateLocation(fix(52.0 + i * 0.001, 4.0))
            looper.idleFor(Duration.ofMillis(100))
        }
        val route = GpsSession.stop()
        looper.idleFor(Duration.ofSeconds(1))

        assertEquals(3, route.points.size)
        assertEquals(222.0, route.distanceM, 2.0)
        assertNotNull(route.polyline)
        assertTrue(service.gpsJob == null)
        service.onDestroy()
    }
}
