/*
 * Runs the test centre: mode rows, diagnostic switches, research switches and a way to share each
 * mode's report. Export follows one path: buildPending filters the strap log for a mode's tagged
 * lines and writes them to a cache file. It returns a PendingReport, and the screen holds that in
 * pendingReport so a share dialog can show it. Lines are tagged with a bracketed domain prefix,
 * which buildPending matches and rememberActiveLogSnapshot groups on. DataVolumeProvider,
 * DisplayStatusListener and DisplayVolumeLoop feed the display monitor. The loop keeps running
 * only while the monitor has a provider set.
 */
package com.ixledor.ui

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.analytics.DataVolume
import com.ixledor.ble.LiveState
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ble.redactStrapLogPii
import com.ixledor.ingest.shareFile
import com.ixledor.testcentre.DisplayPerformanceMonitor
import com.ixledor.testcentre.TestCentre
import com.ixledor.testcentre.TestDomain
import com.ixledor.testcentre.TestMode
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** The test centre: its modes, each logging what it watches and exporting a report, and the diagnostic tools. */
@Composable
internal fun TestCentreScreen(vm: AppViewModel, onBack: () -> Unit, onOpenGroundTruth: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val testCentre = remember { TestCentre.from(context) }
    val live = vm.live.collectAsState()
    // The dialog below reads this state, and pendingReport is handed to the mode rows' content.
    val pendingReport = remember { mutableStateOf<PendingReport?>(null) }
    // The rows are built again as the log grows, so they read the modes' switches afresh.
    val log = vm.ble.logLines.collectAsState()
    BackHandler(onBack = onBack)
    ScreenScaffold("Test centre", "Switch a mode on to log what it watches, then export its report.") {
        // The value is discarded. Reading it here is what subscribes this content to the log, and
        // without the read the rows would not refresh as lines arrive.
        log.value
        // TestCentreColumnContent returns a composable lambda, and the trailing call runs it in
        // place. GroundTruthButton below works the same way.
        TestCentreColumnContent(live.value.whoop5Detected, vm, testCentre, vm.activeStrapId, live, context, scope, pendingReport)()
        DiagnosticToolsCard(vm)
        StrapResearchCard(vm)
        GroundTruthButton(onOpenGroundTruth)()
    }
    // Share, Close and dismissal all clear the report, so the dialog shows at most once per
    // export.
    pendingReport.value?.let { report ->
        AlertDialog(
            onDismissRequest = { pendingReport.value = null },
            title = { Text("${testModeTitle(report.mode)} report") },
            text = { Text("${report.lines} log lines are ready to share.") },
            confirmButton = {
                TextButton(onClick = {
                    shareFile(context, report.file, "text/plain")
                    pendingReport.value = null
                }) { Text("Share") }
            },
            dismissButton = { TextButton(onClick = { pendingReport.value = null }) { Text("Close") } },
        )
    }
}

/** A mode's report, written and waiting to be shared. */
internal class PendingReport(val mode: TestMode, val file: File, val lines: Int)

/** Writes [mode]'s report: the mode, since when it is on, the strap's link, then the log lines tagged for it. */
internal suspend fun buildPending(context: Context, mode: TestMode, ble: String, vm: AppViewModel): PendingReport =
    withContext(Dispatchers.IO) {
        /**
         * For a mode with id X, only lines starting with "[X] " are kept. Untagged lines, other
         * modes' lines, and "[X]" without the following space are all left out.
         */
        val tagged = ble.lines().filter { it.startsWith("[" + mode.id + "] ") }
        /**
         * The link state is the snapshot taken when the report is written, not when the mode was
         * switched on.
         */
        val live = vm.live.value
        val text = buildString {
            appendLine("Test centre report: ${mode.id}, written ${Date()}")
            // startedAt gives epoch milliseconds or null. Null prints "off".
            appendLine("On since: ${TestCentre.from(context).startedAt(mode.domain)?.let { Date(it) } ?: "off"}")
            // Only this header line passes through redactStrapLogPii.
            appendLine(redactStrapLogPii("Strap ${vm.activeStrapId}: connected=${live.connected} bonded=${live.bonded} firmware=${live.strapFirmware ?: "-"}"))
            tagged.forEach { appendLine(it) }
        }
        /**
         * mkdirs is harmless when the folder already exists, so each export can call it.
         */
        val dir = File(context.cacheDir, "test_reports").apply { mkdirs() }
        /**
         * The millisecond timestamp keeps repeated exports from overwriting each other. The line
         * count covers only the tagged lines, not the header.
         */
        PendingReport(mode, File(dir, "test-${mode.id}-${System.currentTimeMillis()}.txt").apply { writeText(text) }, tagged.size)
    }

/** What a test-centre row follows while shown: an active mode follows the log as it grows. */
internal object TestCentreLiveRefreshPolicy {
    class Sources(val observeLogRevision: Boolean)

    /**
     * Only the active flag decides whether a row follows the log.
     */
    fun sources(mode: TestMode, active: Boolean) = Sources(observeLogRevision = active)
}

/** The strap log as it grows, with its lines keyed by the domain they are tagged with. */
@Composable
internal fun rememberActiveLogSnapshot(ble: WhoopBleClient): TestCentreLogSnapshot {
    val lines by ble.logLines.collectAsState()
    // Keying remember on the list means the grouping is rebuilt only when the log changes, not on
    // every recomposition.
    return remember(lines) {
        // The key is the text between the leading "[" and the first "] ", so "[a] b] c" files
        // under "a" and "[] x" under an empty key.
        TestCentreLogSnapshot(lines, lines.filter { it.startsWith("[") && it.contains("] ") }.groupBy { it.substring(1, it.indexOf("] ")) })
    }
}

/**
 * Because the when is exhaustive with no else branch, a new TestMode will not compile until it
 * gets a title here.
 */
internal fun testModeTitle(mode: TestMode): String = when (mode) {
    TestMode.CONNECTION -> "Connection"
    TestMode.HRV -> "HRV"
    TestMode.RECOVERY -> "Recovery"
    TestMode.STEPS -> "Steps"
    TestMode.WORKOUTS -> "Workouts"
    TestMode.DISPLAY -> "Display"
}

/** One mode: its switch and, while it is on, the lines logged for it and the report export. */
@Composable
internal fun TestModeRow(
    mode: TestMode,
    active: Boolean,
    captured: List<String>,
    capturedHeart: List<String>,
    startedAtMs: Long?,
    live: LiveState,
    activeStrapId: String,
    is5MG: Boolean,
    vm: AppViewModel,
    onToggle: (Boolean) -> Unit,
    onExport: () -> Unit,
) {
    // Keying on active resets the local switch whenever the caller's value changes. Between those
    // changes, a tap flips the switch at once without waiting for the caller.
    var on by remember(active) { mutableStateOf(active) }
    NoopCard {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The "On since" subtitle appears only while the switch is on and a start time is
            // known.
            ToggleRow(testModeTitle(mode), startedAtMs?.takeIf { on }?.let { "On since ${diagnosticTime(it)}" }, on) {
                on = it
                onToggle(it)
                // The toggle is logged under the mode's own domain.
                vm.ble.log("${testModeTitle(mode)} mode ${if (it) "on" else "off"}", mode.domain)
            }
            if (on) {
                // The count and the preview both come from capturedHeart.
                Text("${capturedHeart.size} lines logged", style = NoopType.footnote, color = Palette.textSecondary)
                capturedHeart.lastOrNull()?.let { Text(it, style = NoopType.caption, color = Palette.textTertiary) }
                NoopButton(title = "Export report", icon = Icons.Filled.Upload, onClick = onExport)
            }
        }
    }
}

/** Hands the display monitor the amount of data the app holds for the active strap. */
internal class DataVolumeProvider(private val vm: AppViewModel) : suspend () -> DataVolume {
    /**
     * Each call asks the repository afresh, so every emitted volume is current for the strap that
     * is active at that moment.
     */
    override suspend fun invoke(): DataVolume = vm.repo.dataVolumeSnapshot(vm.activeStrapId)
}

/** Writes the display monitor's lines to the strap log, tagged for the display mode. */
internal class DisplayStatusListener(private val vm: AppViewModel) : (String) -> Unit {
    override fun invoke(line: String) = vm.ble.log(line, TestDomain.DISPLAY)
}

/** Logs the data volume every few seconds while the display monitor runs. */
internal class DisplayVolumeLoop : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The provider is checked once per pass, so the loop can run up to one delay after the
        // provider is cleared.
        while (DisplayPerformanceMonitor.dataVolumeProvider != null) {
            DisplayPerformanceMonitor.emitDataVolume()
            delay(5_000L)
        }
    }
}

/** Diagnostics switches, the strap and capture logs to share, and the baseline recalibration. */
@Composable
internal fun DiagnosticToolsCard(vm: AppViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each switch starts from the view model's value, read once when the card first composes.
    val debugLogging = remember { mutableStateOf(vm.debugLogging) }
    val detailedCapture = remember { mutableStateOf(vm.detailedCapture) }
    val ouraOnsetKeying = remember { mutableStateOf(vm.ouraOnsetKeying) }
    val ouraNotifyMaskFull = remember { mutableStateOf(vm.ouraNotifyMaskFull) }
    val polarDebugLogging = remember { mutableStateOf(vm.polarDebugLogging) }
    // The busy flags disable their buttons while a share is running, so a second tap cannot start
    // a second share.
    val strapLogBusy = remember { mutableStateOf(false) }
    val captureShareBusy = remember { mutableStateOf(false) }
    val showRecalibrate = remember { mutableStateOf(false) }
    SettingsCard(Icons.Filled.BugReport, "Diagnostic tools", "Logs and switches for tracking down a problem.") {
        ToggleRow("Debug logging", "Copies the strap log to the system log.", debugLogging.value, DiagnosticToolsCardDebugLoggingToggle(vm, debugLogging))
        ToggleRow("Detailed capture", "Keeps every strap notification in the capture log.", detailedCapture.value, DiagnosticToolsCardDetailedCaptureToggle(vm, detailedCapture))
        ToggleRow("Oura sleep onset keying", "Keys a ring night by its sleep onset.", ouraOnsetKeying.value, DiagnosticToolsCardOuraOnsetKeyingToggle(vm, ouraOnsetKeying))
        ToggleRow("Oura full notify mask", "Subscribes the ring to every notification.", ouraNotifyMaskFull.value, DiagnosticToolsCardOuraNotifyMaskFullToggle(vm, ouraNotifyMaskFull))
        ToggleRow("Polar debug logging", "Logs each standard heart-rate frame.", polarDebugLogging.value, DiagnosticToolsCardPolarDebugLoggingToggle(vm, polarDebugLogging))
        NoopButton(
            title = uiString(R.string.l10n_settings_screen_share_strap_log_for_bug_reports_b9802500), icon = Icons.Filled.Upload,
            enabled = !strapLogBusy.value, fullWidth = true, onClick = DiagnosticToolsCardStrapLogAction(scope, strapLogBusy, context, vm),
        )
        NoopButton(
            title = "Share capture log", icon = Icons.Filled.Upload,
            enabled = !captureShareBusy.value, fullWidth = true, onClick = DiagnosticToolsCardCaptureShareAction(scope, captureShareBusy, context),
        )
        // This sets showRecalibrate, which opens the confirmation dialog below.
        RecalibrateBaselineContent(showRecalibrate)()
    }
    if (showRecalibrate.value) {
        // Dismissing the dialog and pressing Cancel use the same action, so both close it without
        // recalibrating.
        AlertDialog(
            onDismissRequest = DiagnosticToolsCardDismissRecalibrateAction(showRecalibrate),
            title = { Text(uiString(R.string.l10n_settings_screen_recalibrate_charge_baseline_52a05a26)) },
            text = { Text(uiString(R.string.l10n_settings_screen_restarts_the_roughly_4_night_build_84f9f8d0)) },
            confirmButton = { TextButton(onClick = DiagnosticToolsCardRecalibrateAction(context, vm, showRecalibrate)) { Text("Recalibrate") } },
            dismissButton = { TextButton(onClick = DiagnosticToolsCardDismissRecalibrateAction(showRecalibrate)) { Text("Cancel") } },
        )
    }
}
