package com.ixledor.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixledor.NoopApplication
import com.ixledor.data.HrSample
import com.ixledor.runUntil
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    // WorkManager (which runs Glance's sessions and the refresh worker) is process-wide: an earlier
    // test's instance holds that test's application. So is Glance's session manager: an earlier test's
    // session, which runs on that test's main looper, can be stopped holding its lock.
    @Before fun freshWorkManager() {
        for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
            androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        val sessions = Class.forName("androidx.glance.session.SessionManagerKt").getMethod("getGlanceSessionManager").invoke(null)
        sessions.javaClass.getDeclaredField("mutex").apply { isAccessible = true }.set(sessions, kotlinx.coroutines.sync.Mutex())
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

    /** The update broadcast the launcher sends to [receiver] for widget [id]. */
    private fun updateOf(receiver: Class<*>, id: Int) = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .setComponent(ComponentName(ctx, receiver)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))

    /** The texts a view tree shows, depth first. */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aWidgetUpdateRendersTheStoredSnapshot() {
        val id = place(NoopWidgetReceiver::class.java, 7)
        val now = System.currentTimeMillis()
        runBlocking { WidgetSnapshotStore.push(ctx, WidgetSnapshot(recoveryPct = 67, restPct = 81, effortPct = 12, heartRate = 58, batteryPct = 40, connected = true, updatedAtMs = now)) }
        assertEquals(listOf(HrTrace.Point(now / 1000, 58)), WidgetSnapshotStore.load(ctx).hrSeries)
        // The launcher updates the placed widget: Glance draws it into the RemoteViews the home screen shows.
        ctx.sendBroadcast(updateOf(NoopWidgetReceiver::class.java, id))
        val expected = listOf("67", "Charge", "81", "Rest", "12", "Effort", "58 bpm  40%")
        runUntil { texts(shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(id)) == expected }
        assertEquals(expected, texts(shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(id)))
        // The app's next push redraws the widget while its session runs.
        runBlocking { WidgetSnapshotStore.push(ctx, WidgetSnapshot(recoveryPct = 70, restPct = 81, effortPct = 12, heartRate = 58, batteryPct = 40, connected = true, updatedAtMs = now + 1_000)) }
        runUntil { texts(shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(id)).firstOrNull() == "70" }
        assertEquals("70", texts(shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(id)).first())
    }

    @Test
    fun theStressRefreshWorkerStoresANewCurve() {
        val app = ctx as NoopApplication
        val now = System.currentTimeMillis() / 1000
        // The last 400 seconds of heart rate of the default device (no strap paired).
        runBlocking { app.repository.dao.insertHr((1..400).map { HrSample(app.activeDeviceId, now - 400 + it, 70 + it % 30) }) }
        StressWidgetProducer.resetForTest()
        val id = place(StressWidgetReceiver::class.java, 9)
        // The launcher updates the placed widget: Glance records it, and the receiver schedules the
        // refresh worker (again on each update, so a run that found no widget yet is followed by one that does).
        val update = updateOf(StressWidgetReceiver::class.java, id)
        ctx.sendBroadcast(update)
        runUntil { runBlocking { WidgetSnapshotStore.stressWidgetPlacement(ctx) } == true }
        ctx.sendBroadcast(update)
        runUntil { WidgetSnapshotStore.load(ctx).stressSeries.isNotEmpty() }
        val stored = WidgetSnapshotStore.load(ctx).stressSeries
        assertTrue(stored.isNotEmpty() && stored.all { it.ts <= now })
        assertTrue(WidgetSnapshotStore.lastStressScoredAtMs(ctx) > 0)
    }
}
