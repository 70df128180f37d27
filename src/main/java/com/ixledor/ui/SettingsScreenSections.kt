package com.ixledor.ui

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import com.ixledor.R
import com.ixledor.analytics.DayValue
import com.ixledor.analytics.MetricRangeStat
import com.ixledor.analytics.RangeReport
import com.ixledor.analytics.ReportMetric
import com.ixledor.analytics.ReportTrend
import com.ixledor.ble.PuffinExperiment
import com.ixledor.data.DailyMetric
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The Self-hosted push card's body: opens its screen. */
@Composable
internal fun SelfHostedPushContent(onOpenSelfHostedPush: () -> Unit) {
    NoopButton(
        title = uiString(R.string.nav_self_hosted_push), icon = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        fullWidth = true, onClick = onOpenSelfHostedPush,
    )
}

/** The Diagnostics card's body: the raw sensor export, the log with the link state, and the experimental analysis switches. */
@Composable
internal fun DiagnosticsContent(
    experimentalSleepV2: MutableState<Boolean>,
    puffinExperiment: PuffinExperiment,
    motionAwareWake: MutableState<Boolean>,
    context: Context,
    vm: AppViewModel,
    scope: CoroutineScope,
) {
    NoopButton(title = "Export raw sensor data", icon = Icons.Filled.Upload, fullWidth = true, onClick = RawSensorExportLauncher(scope, context, vm))
    val rawAndLogBusy = remember { mutableStateOf(false) }
    NoopButton(
        title = "Share raw data and log", icon = Icons.Filled.Upload, fullWidth = true, enabled = !rawAndLogBusy.value,
        onClick = ShareRawAndLogAction(scope, rawAndLogBusy, context, vm, vm.live.collectAsState()),
    )
    DiagnosticSwitch(
        uiString(R.string.l10n_settings_screen_sleep_staging_v2_3a007e4a), experimentalSleepV2.value,
        ExperimentalSleepV2Toggle(puffinExperiment, experimentalSleepV2), SleepStagingV2Description,
    )
    DiagnosticSwitch(
        uiString(R.string.l10n_settings_screen_motion_aware_wake_refinement_67a91e47), motionAwareWake.value,
        MotionAwareWakeToggle(puffinExperiment, motionAwareWake), MotionAwareWakeRefinementDescription,
    )
    val hrvReadiness = remember { mutableStateOf(puffinExperiment.hrvReadiness) }
    val ppgHrSubLag = remember { mutableStateOf(puffinExperiment.ppgHrSubLagInterp) }
    DiagnosticSwitch("HRV readiness (experimental)", hrvReadiness.value, ExperimentalHrvReadinessToggle(puffinExperiment, hrvReadiness)) {}
    DiagnosticSwitch("PPG heart rate sub-lag interpolation", ppgHrSubLag.value, ExperimentalPpgHrSubLagToggle(puffinExperiment, ppgHrSubLag)) {}
}

@Composable
private fun DiagnosticSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit, description: (SemanticsPropertyReceiver) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = NoopType.body, color = Palette.textPrimary)
        Switch(checked, onChange, Modifier.semantics(properties = description))
    }
}

/** The range report of the last [days] days up to [end]: each metric's summary and the headlines. */
internal fun rangeReport(history: List<DailyMetric>, end: LocalDate, days: Int): RangeReport {
    val start = end.minusDays(days - 1L).toString()
    val inRange = history.filter { it.day in start..end.toString() }.sortedBy { it.day }
    val stats = ReportMetric.allCases.mapNotNull { metric ->
        val values = inRange.mapNotNull { d -> reportValue(metric, d)?.let { DayValue(d.day, it) } }
        if (values.isEmpty()) return@mapNotNull null
        val half = values.size / 2
        val first = values.take(maxOf(half, 1)).map { it.value }.average()
        val second = values.drop(half).map { it.value }.average()
        val slope = slopePerDay(values)
        val trend = when {
            slope > metric.trendSlopeThreshold -> ReportTrend.RISING
            slope < -metric.trendSlopeThreshold -> ReportTrend.FALLING
            else -> ReportTrend.FLAT
        }
        MetricRangeStat(metric, values.size, values.map { it.value }.average(), values.minBy { it.value }, values.maxBy { it.value }, first, second, trend, values.last())
    }
    val headlines = stats.filter { it.trend != ReportTrend.FLAT }.map { s ->
        val better = (s.trend == ReportTrend.RISING) == s.metric.higherIsBetter
        s.metric.label + if (!s.metric.framesGoodBad) " ${s.trend.name.lowercase()}" else if (better) " improving" else " worsening"
    }
    return RangeReport(start, end.toString(), days, stats, headlines)
}

private fun reportValue(metric: ReportMetric, d: DailyMetric): Double? = when (metric) {
    ReportMetric.WORKOUTS -> d.exerciseCount?.toDouble()
    ReportMetric.STRESS -> null
    ReportMetric.RECOVERY -> d.recovery
    ReportMetric.SLEEP_HOURS -> d.totalSleepMin?.div(60.0)
    ReportMetric.HRV -> d.avgHrv
    ReportMetric.RESTING_HR -> d.restingHr?.toDouble()
    ReportMetric.STRAIN -> d.strain
    ReportMetric.RESP_RATE -> d.respRateBpm
    ReportMetric.SKIN_TEMP_DEV -> d.skinTempDevC
}

/** Least-squares slope of the values against their day, per day. */
private fun slopePerDay(values: List<DayValue>): Double =
    com.ixledor.analytics.leastSquaresSlope(values.map { LocalDate.parse(it.day).toEpochDay().toDouble() }, values.map { it.value }) ?: 0.0

/** The report as the exported text file. */
internal fun rangeReportText(report: RangeReport): String = buildString {
    appendLine("Trends report ${report.start} to ${report.end} (${report.totalDays} days)")
    if (report.isEmpty) appendLine("No data in this range.")
    report.headlines.forEach { appendLine("- $it") }
    appendLine()
    appendLine("metric,days,mean,min,min_day,max,max_day,first_half,second_half,trend,latest,latest_day,unit")
    report.metrics.forEach { s ->
        fun f(v: Double) = if (s.metric.usesOneDecimal) "%.1f".format(java.util.Locale.US, v) else "%.0f".format(java.util.Locale.US, v)
        appendLine(
            listOf(
                s.metric.label, s.n, f(s.mean), f(s.min.value), s.min.day, f(s.max.value), s.max.day,
                f(s.firstHalfMean), f(s.secondHalfMean), s.trend.name.lowercase(), f(s.latest.value), s.latest.day, s.metric.unit,
            ).joinToString(","),
        )
    }
}

/** Exports the trends report of a chosen range to a file the user picks. */
@Composable
internal fun TrendsReportExportSection(vm: AppViewModel) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val scope = rememberCoroutineScope()
    val days = remember { mutableStateOf(30) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        if (uri != null) scope.launch {
            val error = withContext(Dispatchers.IO) {
                runCatching {
                    val text = rangeReportText(rangeReport(vm.trendsDays(), LocalDate.now(), days.value))
                    context.contentResolver.openOutputStream(uri)?.use { it.write(text.toByteArray()) } ?: error("Can't write to the chosen file.")
                }.exceptionOrNull()
            }
            // The toast needs the main thread, whatever thread the scope resumed on.
            withContext(Dispatchers.Main) { Toast.makeText(context, error?.message ?: "Report saved.", Toast.LENGTH_LONG).show() }
        }
    }
    SettingsCard(Icons.Filled.Assessment, "Trends report", "Each metric's average, range and trend over the chosen days.") {
        SegmentedPillControl(listOf(7, 30, 90, 365), days.value, { "$it days" }, { days.value = it })
        NoopButton(title = "Export report", icon = Icons.Filled.Upload, fullWidth = true, onClick = {
            launcher.launch("trends-report-${LocalDate.now()}.txt")
        })
    }
}
