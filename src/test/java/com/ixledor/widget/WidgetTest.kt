package com.ixledor.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /** Places one widget of [receiver] on the (shadow) home screen and returns its id. */
    private fun place(receiver: Class<*>, id: Int): Int {
        val manager = AppWidgetManager.getInstance(ctx)
        val component = ComponentName(ctx, receiver)
        shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply { provider = component })
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        manager.bindAppWidgetIdIfAllowed(id, component)
        return id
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
}
