package com.ixledor.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.ixledor.NoopApplication
import com.ixledor.data.HrSample
import com.ixledor.data.WhoopDatabase
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @After fun closeDatabase() {
        WhoopDatabase.get(ctx).close()
        WhoopDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Places one widget of [receiver] on the (shadow) home screen and returns its id. */
    private fun place(receiver: Class<*>, id: Int): Int {
        val manager = AppWidgetManager.getInstance(ctx)
        val component = ComponentName(ctx, receiver)
        shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply { provider = component })
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        manager.bindAppWidgetIdIfAllowed(id, component)
        return id
    }

    private fun runUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun aPushedSnapshotIsWhatThePlacedWidgetLoads() = runBlocking {
        place(NoopWidgetReceiver::class.java, 7)
        val now = System.currentTimeMillis()
        WidgetSnapshotStore.push(ctx, WidgetSnapshot(recoveryPct = 67, restPct = 81, effortPct = 12, heartRate = 58, batteryPct = 40, connected = true, updatedAtMs = now))
        val shown = WidgetSnapshotStore.load(ctx)
        assertEquals(listOf(67, 81, 12, 58, 40), listOf(shown.recoveryPct, shown.restPct, shown.effortPct, shown.heartRate, shown.batteryPct))
        assertEquals(false, shown.heartRateStale)
        assertEquals(listOf(HrTrace.Point(now / 1000, 58)), shown.hrSeries)
    }

    @Test
    fun theStressRefreshWorkerStoresANewCurve() {
        // WorkManager is process-wide: an earlier test's instance holds that test's application.
        for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
            androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        val app = ctx as NoopApplication
        val now = System.currentTimeMillis() / 1000
        // The last 400 seconds of heart rate of the default device (no strap paired).
        runBlocking { app.repository.dao.insertHr((1..400).map { HrSample(app.activeDeviceId, now - 400 + it, 70 + it % 30) }) }
        StressWidgetProducer.resetForTest()
        val id = place(StressWidgetReceiver::class.java, 9)
        // The launcher updates the placed widget: Glance records it, and the receiver schedules the
        // refresh worker (again on each update, so a run that found no widget yet is followed by one that does).
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setComponent(ComponentName(ctx, StressWidgetReceiver::class.java))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        ctx.sendBroadcast(update)
        runUntil { runBlocking { WidgetSnapshotStore.stressWidgetPlacement(ctx) } == true }
        ctx.sendBroadcast(update)
        runUntil { WidgetSnapshotStore.load(ctx).stressSeries.isNotEmpty() }
        val stored = WidgetSnapshotStore.load(ctx).stressSeries
        assertTrue(stored.isNotEmpty() && stored.all { it.ts <= now })
        assertTrue(WidgetSnapshotStore.lastStressScoredAtMs(ctx) > 0)
    }
}
