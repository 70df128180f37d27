/*
 * Loads one day's readings for the picked metric and shows them full screen in a zoomable chart.
 * timelineReadings chooses the query for each metric and converts values to display units.
 * FullDayChartScreen reloads through it whenever the metric or day bounds change, and swaps large
 * results for bucket means. ChartWindow joins a nullable zoom state to the day's full range, so a
 * null zoom shows the whole day. The day-step and metric actions are handed that zoom state.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ixledor.analytics.AnalyticsEngine
import com.ixledor.data.OuraRespScale
import com.ixledor.data.WhoopRepository
import com.ixledor.protocol.DeviceFamily
import com.ixledor.protocol.skinTempCelsius
import java.time.LocalDate
import java.time.ZoneId

/** Most readings loaded for a day; above [MAX_RAW_POINTS] they are drawn as minute means. */
private const val DAY_READINGS_LIMIT = 100_000
/**
 * Above this count, the loaded readings are grouped by bucketMeans into bucketSeconds-wide buckets
 * (60 s at first).
 */
private const val MAX_RAW_POINTS = 1500

/** [device]'s [metric] readings from [from] to [to] (epoch seconds), oldest first, in display units. */
internal suspend fun timelineReadings(
    repo: WhoopRepository,
    device: String,
    metric: TimelineMetric,
    from: Long,
    to: Long,
    tempUnit: TemperatureUnit,
    whoop5: Boolean,
): List<TimelinePoint> = when (metric) {
    // Each query asks for at most DAY_READINGS_LIMIT rows. Heart rate goes through the
    // repository's union query, and the other metrics go straight to the dao.
    TimelineMetric.HeartRate -> repo.hrSamplesUnion(device, from, to, DAY_READINGS_LIMIT).map { TimelinePoint(it.ts, it.bpm.toDouble()) }
    TimelineMetric.SkinTemp -> repo.dao.skinTempSamples(device, from, to, DAY_READINGS_LIMIT).map {
        // The device family chosen for decoding is WHOOP5 when whoop5 is set, else WHOOP4. In
        // Fahrenheit, 33.5 °C becomes 33.5 × 9 / 5 + 32 = 92.3 °F.
        val c = skinTempCelsius(it.raw, if (whoop5) DeviceFamily.WHOOP5 else DeviceFamily.WHOOP4)
        TimelinePoint(it.ts, if (tempUnit == TemperatureUnit.FAHRENHEIT) c * 9.0 / 5.0 + 32.0 else c)
    }
    // A single-channel reading is the percentage itself, capped at 100 (as the nightly SpO2 takes it).
    TimelineMetric.Spo2 -> repo.dao.spo2Samples(device, from, to, DAY_READINGS_LIMIT)
        .filter { it.red in AnalyticsEngine.SPO2_SINGLE_CHANNEL_PLAUSIBLE }
        .map { TimelinePoint(it.ts, minOf(it.red, 100).toDouble()) }
    // Scaling also depends on the device id passed in.
    TimelineMetric.Respiration -> repo.dao.respSamples(device, from, to, DAY_READINGS_LIMIT)
        .map { TimelinePoint(it.ts, OuraRespScale.displayValue(it.raw, device)) }
}

/** The chart's window: the zoomed one, or [whole] while [zoom] is null (not zoomed). */
private class ChartWindow(private val zoom: MutableState<LongRange?>, private val whole: LongRange) : MutableState<LongRange> {
    /**
     * Reading falls back to the whole range while zoom is null. Any write sets zoom, so writing
     * even the full range counts as zoomed and shows Reset zoom.
     */
    override var value: LongRange
        get() = zoom.value ?: whole
        set(v) { zoom.value = v }
    override fun component1(): LongRange = value
    /**
     * Destructuring yields the effective window and a setter that writes through value.
     */
    override fun component2(): (LongRange) -> Unit = { value = it }
}

/**
 * The deep timeline: every reading of a day (today first, stepped back and forward) for the picked
 * metric, to pinch-zoom and pan, over the full screen; [onClose] leaves it.
 */
@Composable
internal fun FullDayChartScreen(viewModel: AppViewModel, onClose: () -> Unit) {
    val context = LocalContext.current
    val tempUnit = remember {
        // A missing stored name, or one that matches no TemperatureUnit entry, falls back to
        // DEFAULT. The unit is read once per screen.
        NoopPrefs.temperatureUnitName(context)?.let { runCatching { TemperatureUnit.valueOf(it) }.getOrNull() } ?: TemperatureUnit.DEFAULT
    }
    // Computed once. If the screen stays open past midnight, "Today" and the Next day limit still
    // refer to the earlier date.
    val todayStart = remember { LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() }
    // The shown day, stepped back and forward in the header; today ends now, a past day at its midnight.
    val dayStartSec = remember { mutableStateOf(todayStart) }
    val bounds = remember(dayStartSec.value) {
        val dayStart = dayStartSec.value
        // The range ends at the earlier of start + 86,400 and now, but never less than 60 s after
        // start. At 00:00:30 today it is start..start+60, and a past day gets its full 86,400 s.
        dayStart..maxOf(dayStart + 60, minOf(dayStart + 86_400, System.currentTimeMillis() / 1000))
    }
    // Produces 25 ticks, one an hour from the day's start; h = 24 is labelled "00:00" through h %
    // 24.
    val timeTicks = remember(bounds) { (0..24).map { h -> bounds.first + h * 3600L to "%02d:00".format(h % 24) } }
    val metric = remember { mutableStateOf(TimelineMetric.HeartRate) }
    val zoom = remember { mutableStateOf<LongRange?>(null) }
    val window = remember(bounds) { ChartWindow(zoom, bounds) }
    val points = remember { mutableStateOf(emptyList<TimelinePoint>()) }
    val isRaw = remember { mutableStateOf(true) }
    val bucketSeconds = remember { mutableStateOf(60L) }
    val loading = remember { mutableStateOf(true) }
    // Both flags are captured from view-model values on first composition only.
    val ownedOnly = remember { mutableStateOf(viewModel.activeIsWhoop.value) }
    val isWhoop5 = remember {
        mutableStateOf(viewModel.live.value.whoop5Detected || viewModel.selectedModel.value == com.ixledor.ble.WhoopModel.WHOOP5_MG)
    }
    val everSpo2 = remember { mutableStateOf(false) }
    val everResp = remember { mutableStateOf(false) }
    // Keyed on metric and bounds, so stepping the day or picking a metric cancels a running load
    // and starts again. Points are cleared first so the old series is not drawn meanwhile.
    LaunchedEffect(metric.value, bounds) {
        loading.value = true
        points.value = emptyList()
        val readings = timelineReadings(viewModel.repo, viewModel.activeStrapId, metric.value, bounds.first, bounds.last, tempUnit, isWhoop5.value)
        // bucketSeconds is read here but is not a key, so changing it alone does not rerun this
        // load.
        isRaw.value = readings.size <= MAX_RAW_POINTS
        points.value = if (isRaw.value) readings else bucketMeans(readings, bucketSeconds.value)
        // These counts take no day or device argument; they only say whether any such rows exist.
        everSpo2.value = viewModel.repo.dao.countSpo2() > 0
        everResp.value = viewModel.repo.dao.countResp() > 0
        loading.value = false
    }
    val visible = window.value
    // Only readings inside the current window are passed on for drawing, and the filter reruns on
    // each composition.
    val displayPoints = points.value.filter { it.tsSeconds in visible }
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = Palette.surfaceBase) {
            // A past day is labelled with its ISO date in the system zone.
            val dayLabel = if (dayStartSec.value == todayStart) "Today" else java.time.Instant.ofEpochSecond(dayStartSec.value).atZone(ZoneId.systemDefault()).toLocalDate().toString()
            ScreenScaffold(title = "Deep timeline", subtitle = "$dayLabel, reading by reading") {
                androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                    TextButton(onClick = StepDayBackAction(dayStartSec, zoom)) { Text("Previous day") }
                    // Disabled once the shown day is today, so the step cannot go past it.
                    TextButton(onClick = StepDayForwardAction(dayStartSec, zoom), enabled = dayStartSec.value < todayStart) { Text("Next day") }
                    if (zoom.value != null) TextButton(onClick = ClearWindowAction(zoom)) { Text("Reset zoom") }
                }
                SegmentedPillControl(
                    options = TimelineMetric.entries,
                    selected = metric.value,
                    label = MetricTitleLabel,
                    onSelect = remember { MetricSelectAction(metric, zoom) },
                )
                NoopCard {
                    FullDayChartScreenContent(
                        displayPoints, metric, points, isRaw, bucketSeconds, tempUnit, timeTicks, visible, bounds,
                        loading, ownedOnly, isWhoop5, everSpo2, everResp, window,
                    )()
                }
                TextButton(onClick = onClose) { Text("Close") }
            }
        }
    }
}
