package com.ixledor

import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import androidx.core.content.FileProvider
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.lifecycle.ViewModelProvider
import com.ixledor.ble.BleSensorSource
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ble.WhoopConnectionService
import com.ixledor.data.WhoopDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * The app as the tests run it: one process starts an application for each test, where a phone starts one in all.
 * After each test it stops that test's device links and runs what the test left queued on the main looper:
 * Robolectric's reset would throw that away, and a dispatch of Compose's UI dispatcher that is thrown away stalls it
 * for the rest of the run, so no later Compose test gets idle. Then it lets go of what the process keeps although
 * each test has its own data folder: the databases, the strap link, the view-model factory, WorkManager, Glance's widget store and
 * FileProvider's roots. What the app's objects hold (a test's stand-ins, what its screens, widgets and calls left) is
 * set back as each test begins.
 */
class TestApp : NoopApplication(), TestLifecycleApplication {
    /** The app's objects start each test as they start a process; inside the test, so that what writing Compose state posts runs in it. */
    override fun beforeTest(method: Method) {
        @Suppress("UNCHECKED_CAST")
        for ((kept, first) in objectState) when (val now = kept.get(null)) {
            is MutableStateFlow<*> -> (now as MutableStateFlow<Any?>).value = first
            is MutableState<*> -> (now as MutableState<Any?>).value = first
            else -> if (Modifier.isFinal(kept.modifiers)) (now as MutableMap<*, *>).clear() else kept.set(null, first)
        }
        // Applied as Compose's snapshot manager applies them; before any composition has started it in this process, none does.
        Snapshot.sendApplyNotifications()
    }
    override fun prepareTest(test: Any) {}
    override fun afterTest(method: Method) {
        // The strap, ring and sensor links stop, so none scans or reconnects into the next test.
        (field(WhoopConnectionService::class.java, "client").get(null) as WhoopBleClient?)?.takeIf { it.context === this }?.disconnect()
        for (source in listOf("ouraSource", "hrStrapSource", "ftmsSource", "huamiSource")) {
            val lazy = field(NoopApplication::class.java, "$source\$delegate").get(this) as Lazy<*>
            if (lazy.isInitialized()) lazy.value.let { if (it is OuraLiveSource) it.stop() else (it as BleSensorSource<*>).stop() }
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Not closed: what the test left running may still read it; the next test opens its own.
        (field(WhoopDatabase::class.java, "instances").get(null) as MutableMap<*, *>).let { synchronized(it) { it.clear() } }
        // The strap link and its repository are process-wide too: the next test's application gets its own.
        for (name in listOf("client", "repository")) field(WhoopConnectionService::class.java, name).set(null, null)
        // The view-model factory and WorkManager keep the first application they were given, and with it its database.
        field(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance").set(null, null)
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) field(androidx.work.impl.WorkManagerImpl::class.java, name).set(null, null)
        (field(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()
        // Glance's store of widget receivers runs each write on the caller's looper: a write that the reset cuts off stalls it for good.
        field(GlanceAppWidgetManager::class.java, "dataStoreSingleton").set(null, null)
        field(GlanceAppWidgetManager::class.java, "appManagerDataStore\$delegate").get(null).let { field(it.javaClass, "INSTANCE").set(it, null) }
    }

    private companion object {
        fun field(owner: Class<*>, name: String): Field = owner.getDeclaredField(name).apply { isAccessible = true }

        /** Where the app's objects keep state, each with the value a process starts with. */
        val objectState = mapOf(
            "ui.Palette" to listOf("active\$delegate"), "ui.CardAppearance" to listOf("state"), "ui.ProfileAvatarStore" to listOf("bitmap\$delegate"),
            "ui.PowerSaveMonitor" to listOf("saving", "receiver"), "ui.CoachHandoff" to listOf("pendingPrompt"),
            "ui.AccentPrefs" to listOf("color\$delegate", "customHex\$delegate"), "ui.ChartStylePrefs" to listOf("style\$delegate"),
            "ui.AppearancePrefs" to listOf("mode\$delegate", "gaugeNumerals\$delegate"),
            "ui.BottomBarStyleStore" to listOf("overlay", "barHeight", "previewPinned", "opacityStep", "scale", "autoHide", "coachEnabled").map { "$it\$delegate" },
            "ui.SettingsEvents" to listOf("importDone", "importError"), "ui.HealthyantraGoogleSignIn" to listOf("credentials"),
            "ui.HealthyantraAccountApi" to listOf("base"), "notif.CallAlertController" to listOf("ringing"),
            "testcentre.DisplayPerformanceMonitor" to listOf("dataVolumeProvider", "listener", "periodNs", "windowStartNs", "lastFrameNs", "frames", "janky", "worstNs"),
            "location.GpsSession" to listOf("_state", "workoutsLog"), "ingest.HealthConnectImporter" to listOf("sdkStatusOf", "clientFactory"),
            "data.HealthyantraCloudSnapshots" to listOf("base", "mutable"), "analytics.IntelligenceEngine" to listOf("dayKeys"),
            "widget.StressWidgetProducer" to listOf("memos"), "widget.PushGate" to listOf("lastKey", "lastPushAtMs"), "widget.RenderedGate" to listOf("last"),
            "widget.WidgetSnapshotStore" to listOf("redraws"), "widget.WidgetTelemetry" to listOf("gated", "admitted", "noWidget", "unchanged", "lastPushAtMs"),
        ).flatMap { (owner, names) -> names.map { field(Class.forName("com.ixledor.$owner"), it) } }.map { kept ->
            kept to when (val first = kept.get(null)) { is MutableStateFlow<*> -> first.value; is MutableState<*> -> first.value; else -> first }
        }
    }
}
