/*
 * Runs one GPS workout end to end through AppViewModel. The test starts a running workout, feeds
 * two fixes into the shared GpsSession and ends the workout. It then checks the live distance, the
 * stored workout row with its route, the reloaded workout list and the posted notification.
 * runUntil polls for the stored row and the reloaded list, since they can appear after endWorkout
 * returns.
 */
package com.ixledor.ui

import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.analytics.RouteMath
import com.ixledor.analytics.WorkoutSport
import com.ixledor.location.GpsSession
import com.ixledor.runUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WorkoutRouteTest {
    private val vm by lazy { AppViewModel(ApplicationProvider.getApplicationContext<NoopApplication>()) }

    @Test
    fun aWorkoutWithGpsRecordsItsRoute() {
        vm.startWorkout(WorkoutSport.all.first { it.name == "Running" }, true)
        GpsSession.append(RouteMath.LatLng(52.0, 4.0))
        // 0.001 degree of latitude is about 111.2 m, the distance checked below to within half a
        // metre.
        GpsSession.append(RouteMath.LatLng(52.001, 4.0))
        // The distance grows while the workout runs.
        ShadowLooper.idleMainLooper()
        assertEquals(111.2, vm.activeWorkout.value!!.distanceM, 0.5)
        vm.endWorkout()
        // Ending the workout also stops the GPS session.
        assertFalse(GpsSession.state.value.active)
        // Counts only rows that carry a route polyline, from a query that spans all time and
        // returns at most 10 rows.
        fun rows() = runBlocking { vm.repository.dao.allWorkouts(0L, Long.MAX_VALUE, 10) }.filter { it.routePolyline != null }
        runUntil { rows().isNotEmpty() && vm.workouts.value.isNotEmpty() }
        assertEquals(111.2, rows().single().distanceM!!, 0.5)
        // Live's last-workout summary reads the reloaded list; the workout report is posted.
        assertEquals("Running", vm.workouts.value.firstOrNull()?.sport)
        val nm = ApplicationProvider.getApplicationContext<NoopApplication>().getSystemService(NotificationManager::class.java)
        // Expects exactly one notification, so any other notification posted during the workout
        // fails this check.
        assertEquals(listOf("Workout logged: Running"), shadowOf(nm).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) })
    }
}
