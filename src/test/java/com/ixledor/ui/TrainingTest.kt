/*
 * Checks the view model's workout recording, the saving of an HRV snapshot as the day's HRV, and
 * the arithmetic of the active workout clock. A recorded workout reaches the database only after
 * endWorkout returns, so waitForWorkouts polls the DAO until a row appears. The clock test is pure
 * arithmetic on millisecond timestamps.
 */
package com.ixledor.ui

import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.analytics.WorkoutSport
import com.ixledor.runUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingTest {
    /**
     * Created on first use, inside the running test.
     */
    private val vm by lazy { AppViewModel(ApplicationProvider.getApplicationContext<NoopApplication>()) }

    @Test
    fun recordedWorkoutIsStoredWhenEnded() {
        val running = WorkoutSport.all.first { it.name == "Running" }
        vm.startWorkout(running, false)
        listOf(120, 150, 140).forEach(vm::ingestHr)
        vm.pauseWorkout()
        vm.ingestHr(190) // paused: not counted
        val w = vm.activeWorkout.value!!
        // The three readings before the pause sum to 410, and 410 / 3 comes out as 136.
        assertEquals(136, w.avgHr)
        assertEquals(150, w.peakHr)
        vm.resumeWorkout()
        vm.endWorkout()
        assertNull(vm.activeWorkout.value)
        val rows = waitForWorkouts()
        assertEquals("Running", rows.single().sport)
        assertEquals(WorkoutSource.WHOOP, WorkoutEditing.classify(rows.single().source))
        // Peak is 150, not 190, because the reading taken while paused was dropped.
        assertEquals(150, rows.single().maxHr)
    }

    private fun waitForWorkouts(): List<com.ixledor.data.WorkoutRow> {
        fun rows() = runBlocking { vm.repository.dao.allWorkouts(0L, Long.MAX_VALUE, 10) }
        // runUntil polls, since the row is written after endWorkout has returned.
        runUntil { rows().isNotEmpty() }
        return rows()
    }

    @Test
    fun anHrvSnapshotIsKeptAsTheDaysHrvWhereTodayReadsIt() {
        runBlocking { vm.saveHrvSnapshot(42.0) }
        // single picks today's merged row and fails if it is missing or repeated.
        val today = runBlocking { vm.repo.daysMerged(todayDeviceId(vm)) }.single { it.day == java.time.LocalDate.now().toString() }
        assertEquals(42.0, today.avgHrv!!, 0.0)
    }

    @Test
    fun pausedTimeDoesNotCountTowardTheWorkoutClock() {
        // 10 min since start, 2 min paused earlier, paused again 1 min ago.
        assertEquals(420L, ActiveWorkoutClock.activeElapsedSeconds(0L, 540_000L, 120_000L, 600_000L))
        // With no current pause, 600 s minus the 120 s paused gives 480 s.
        assertEquals(480L, ActiveWorkoutClock.activeElapsedSeconds(0L, null, 120_000L, 600_000L))
        // A start after now gives 0, not a negative time.
        assertEquals(0L, ActiveWorkoutClock.activeElapsedSeconds(5_000L, null, 0L, 1_000L))
    }
}
