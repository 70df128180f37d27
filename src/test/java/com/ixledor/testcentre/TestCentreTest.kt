/*
 * Runs the Test Centre display mode. TestCentre records which test domain is active and since
 * when, and DisplayPerformanceMonitor logs frame-rate and data-volume lines to a callback while it
 * runs. A second TestCentre.from(ctx) reader sees the mode as active, which shows the state is
 * shared and not held per instance. The Choreographer is paused with a fixed frame delay, so
 * frames arrive only as the test advances the main looper.
 */
package com.ixledor.testcentre

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixledor.analytics.DataVolume
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class TestCentreTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun displayModeRunsAndLogsFramesAndDataVolume() {
        val mode = TestCentreLayout.visibleModes(false).single { it.domain == TestDomain.DISPLAY }
        TestCentre.from(ctx).activate(mode.domain)
        // Another reader, as the BLE service would be, sees the mode on.
        assertTrue(TestCentre.from(ctx).active(TestDomain.DISPLAY))
        val startedAt = TestCentre.from(ctx).startedAt(TestDomain.DISPLAY)!!

        // Frames come at 60 Hz as the main looper's clock moves.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val lines = mutableListOf<String>()
        // A fixed DataVolume stub lets the test assert the exact data volume line.
        DisplayPerformanceMonitor.dataVolumeProvider = { DataVolume(1200, 30, 4, null) }
        DisplayPerformanceMonitor.start(ctx) { lines += it }
        // 150 steps of 16 ms move the clock about 2.4 s, enough frames for at least one fps line.
        repeat(150) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        runBlocking { DisplayPerformanceMonitor.emitDataVolume() }
        DisplayPerformanceMonitor.stop()
        // This emit after stop must add nothing: the data volume line appears once and the stop
        // message stays last.
        runBlocking { DisplayPerformanceMonitor.emitDataVolume() }

        assertTrue(lines.toString(), lines.any { it.startsWith("frames: ") && it.contains(" fps, ") })
        assertEquals(1, lines.count { it.startsWith("data volume: 1200 rows, 30 imported days, 4 workouts") })
        assertEquals("display monitor stopped", lines.last())
        assertTrue(startedAt <= System.currentTimeMillis())

        TestCentre.from(ctx).deactivate(mode.domain)
        assertNull(TestCentre.from(ctx).startedAt(TestDomain.DISPLAY))
    }
}
