/*
 * Composable pieces of the Today screen, each drawing one block (day header, score tiles, weekly
 * reading, metric grid, workouts, heart-rate chart, vitals, dashboard and hosted cards, journal
 * prompt) from values passed in and sending taps back through callbacks. Most blocks show the
 * selected day's DailyMetric and fall back to an earlier scored day or an imported value when a
 * field is missing. Nullable numbers go through fmt, so any missing value shows as a dash. A few
 * blocks also read preferences through the local Context, and the heart-rate, journal and
 * hosted-sleep blocks load their data with produceState, which reruns the load when its keys
 * change.
 */
package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.draw.drawBehind
import com.ixledor.analytics.DayCycleMode
import com.ixledor.analytics.RestScorer
import com.ixledor.data.DailyMetric
import com.ixledor.data.WorkoutRow
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** The size of the round controls beside the Today title. */
internal val HeaderClusterControl: Dp = 40.dp

/**
 * A null value gives "—". Otherwise the value is formatted with the given decimals in the default
 * locale, and the unit is added after a space, except "%" and an empty unit, which attach
 * directly: fmt(72.4, unit = "%") gives "72%", and fmt(58.0, unit = "bpm") gives "58 bpm".
 */
private fun fmt(v: Double?, decimals: Int = 0, unit: String = ""): String =
    v?.let { "%.${decimals}f".format(it) + if (unit.isEmpty() || unit == "%") unit else " $unit" } ?: "—"

/** A labelled value that opens something when tapped. */
@Composable
private fun ValueRow(label: String, value: String, onClick: () -> Unit, color: Color = Palette.textPrimary) {
    // The label takes all the space the value leaves, so the value sits at the right edge, and a
    // tap anywhere on the row runs onClick.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = NoopType.subhead, color = Palette.textSecondary)
        Text(value, style = NoopType.bodyNumber, color = color)
    }
}

/** The date header: the day (stepping back and forward), sync state and the header actions. */
@Composable
internal fun LiquidTodayHeader(
    dayTitle: String,
    subtitle: String,
    selectedDay: LocalDate,
    battery: HeaderBatteryDisplay.State,
    backfilling: Boolean,
    syncChunks: Int,
    lastSyncAt: Long?,
    historySyncExperimental: Boolean,
    pagesBehindAtConnect: Int?,
    scanning: Boolean,
    onRescan: (() -> Unit)?,
    onOffsetSelect: (Int) -> Unit,
    onQuickActions: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenDevices: () -> Unit,
) {
    // The number of days from the selected day back to today, positive for past days: if yesterday
    // is selected, offset is 1, the back arrow asks for offset 2 and the forward arrow asks for 0.
    val offset = ChronoUnit.DAYS.between(selectedDay, LocalDate.now()).toInt()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onOffsetSelect(offset + 1) }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous day")
        }
        Column(Modifier.weight(1f)) {
            Text(dayTitle, style = NoopType.title1, color = Palette.textPrimary)
            Text(subtitle, style = NoopType.subhead, color = Palette.textSecondary)
        }
        // Forward is enabled only while offset is above zero, so today (offset 0) and any later
        // date cannot step further ahead.
        IconButton(onClick = { onOffsetSelect(offset - 1) }, enabled = offset > 0) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next day")
        }
        IconButton(onClick = onQuickActions) { Icon(Icons.Filled.Bolt, contentDescription = "Quick actions") }
        IconButton(onClick = onOpenSettings) { Icon(Icons.Filled.Settings, contentDescription = "Settings") }
    }
    // A charge percentage is truncated rather than rounded, so 87.9 shows as "Strap 87%" or "Ring
    // 87%".
    val batteryText = when (battery) {
        HeaderBatteryDisplay.State.NotActiveDevice -> "No device"
        HeaderBatteryDisplay.State.Offline -> "Offline"
        HeaderBatteryDisplay.State.Pending -> "Battery …"
        is HeaderBatteryDisplay.State.Charge -> "${if (battery.isRing) "Ring" else "Strap"} ${battery.pct.toInt()}%"
    }
    // Scanning wins over backfilling, which wins over the last sync time, and null hides the text.
    // With 3 chunks and 12 pages behind, a backfill shows "Syncing history · 3 chunks · 12 pages
    // behind". lastSyncAt is read as epoch seconds and shown as a 24-hour time in the device's
    // zone.
    val syncText = when {
        scanning -> "Scanning…"
        backfilling -> "Syncing history" + (if (syncChunks > 0) " · $syncChunks chunks" else "") +
            (pagesBehindAtConnect?.let { " · $it pages behind" } ?: "") + (if (historySyncExperimental) " (experimental)" else "")
        lastSyncAt != null -> "Synced " + java.time.Instant.ofEpochSecond(lastSyncAt).atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("HH:mm"))
        else -> null
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Tapping the battery label opens the device screen.
        Text(batteryText, Modifier.clickable(onClick = onOpenDevices), style = NoopType.footnote, color = Palette.textSecondary)
        syncText?.let { Text(it, style = NoopType.footnote, color = Palette.textTertiary) }
        // The Reconnect button appears only when a rescan callback is supplied.
        onRescan?.let { TextButton(onClick = it) { Text("Reconnect") } }
    }
}

@Composable
internal fun RescanDisc(scanning: Boolean, onRescan: () -> Unit) {
    // The disc is disabled while a scan runs, so taps do nothing until it ends, and the icon's
    // description changes to match.
    IconButton(onClick = onRescan, enabled = !scanning, modifier = Modifier.size(HeaderClusterControl)) {
        Icon(Icons.Filled.Refresh, contentDescription = if (scanning) "Scanning" else "Scan", tint = Palette.accent)
    }
}

@Composable
internal fun CustomizeDisc(onClick: () -> Unit) {
    // A tinted round button of the header-control size that opens the Today customisation.
    IconButton(onClick = onClick, modifier = Modifier.size(HeaderClusterControl)) {
        Icon(Icons.Filled.Tune, contentDescription = "Customize Today", tint = Palette.accent)
    }
}

@Composable
internal fun TodayEditAction(text: String, onClick: () -> Unit, alignment: Alignment) {
    // The Box places the small text button according to the alignment the caller gives.
    Box(contentAlignment = alignment) { TextButton(onClick = onClick) { Text(text, style = NoopType.footnote) } }
}

/** The three scores of the day: charge, effort and rest. */
@Composable
internal fun ScoreHeroRow(
    metric: DailyMetric?,
    restingHr: Double?,
    calibrationPercent: Int?,
    lastCharge: LastCharge,
    effort: EffortScale,
    liveStrain: Double?,
    sourceLabel: String?,
    onOpenGuide: (ScoreSection) -> Unit,
    onToggleChargeBreakdown: () -> Unit,
    restPendingSync: Boolean,
    onOpenMetric: (String) -> Unit,
) {
    // Calibration below 100% shows the calibrating title with its percent. Otherwise the day's
    // recovery is shown, then the last charge labelled with its own day, as "64%
    // (2024-03-02)"-style text, and a dash if neither exists. A calibrationPercent of exactly 100
    // skips the first branch.
    val charge = when {
        calibrationPercent != null && calibrationPercent < 100 -> "${uiString(com.ixledor.R.string.score_state_title_calibrating)} $calibrationPercent%"
        metric?.recovery != null -> fmt(metric.recovery, unit = "%")
        lastCharge.recovery != null -> fmt(lastCharge.recovery, unit = "%") + " (${lastCharge.day})"
        else -> "—"
    }
    // A live strain reading replaces the stored day strain whenever it is present.
    val strain = liveStrain ?: metric?.strain
    // While rest data is waiting on sync, the label says so. Otherwise rest is derived from the
    // day's metric and is a dash without one.
    val rest = if (restPendingSync) "Syncing…" else fmt(metric?.let { RestScorer.restFromDaily(it) }, unit = "%")
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The last argument is the gauge share of each score on a 0–100 scale: a recovery of
            // 72 gives 0.72. Effort uses the raw strain divided by 100, whatever scale is used for
            // the label.
            ScoreTile(ScoreSection.CHARGE, charge, onToggleChargeBreakdown, onOpenGuide, (metric?.recovery ?: lastCharge.recovery)?.div(100))
            ScoreTile(ScoreSection.EFFORT, strain?.let { UnitFormatter.effortDisplay(it, effort) } ?: "—", { onOpenMetric("strain") }, onOpenGuide, strain?.div(100))
            ScoreTile(ScoreSection.REST, rest, { onOpenMetric("sleep") }, onOpenGuide, metric?.let { RestScorer.restFromDaily(it) }?.div(100))
        }
        restingHr?.let { Text("Resting HR ${it.toInt()} bpm", style = NoopType.footnote, color = Palette.textSecondary) }
        // After Recalibrate, until a charge is scored again: the day calibration restarted.
        val restartSec = NoopPrefs.of(androidx.compose.ui.platform.LocalContext.current).getLong(com.ixledor.analytics.Baselines.KEY_BASELINE_EPOCH, 0L)
        val restartDay = if (restartSec > 0) java.time.Instant.ofEpochSecond(restartSec).atZone(ZoneId.systemDefault()).toLocalDate().toString() else null
        // Dates are compared as ISO yyyy-MM-dd strings, whose text order matches date order. A
        // missing last-charge day counts as earlier than any restart. Only a cause that resolves
        // to a string resource is shown.
        if (restartDay != null && (lastCharge.day ?: "") < restartDay) (ScoreState.calibrationRestartCause(ScoreState.recalibrationDay(restartSec)) as? DisplayText.Resource)?.let {
            Text(uiString(it.id, *it.args.toTypedArray()), style = NoopType.footnote, color = Palette.textTertiary)
        }
        sourceLabel?.let { Text(it, style = NoopType.footnote, color = Palette.textTertiary) }
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.ScoreTile(section: ScoreSection, value: String, onClick: () -> Unit, onOpenGuide: (ScoreSection) -> Unit, fraction: Double?) {
    // The appearance settings: ring gauges draw the score's share of its scale round the number; soft numerals are light.
    val ring = fraction?.takeIf { NoopPrefs.todayRingGauges(androidx.compose.ui.platform.LocalContext.current) }
    // Soft numerals use a light weight for the score figure. Every other numeral style uses
    // semi-bold.
    val weight = if (AppearancePrefs.gaugeNumerals == GaugeNumeralStyle.SOFT) androidx.compose.ui.text.font.FontWeight.Light else androidx.compose.ui.text.font.FontWeight.SemiBold
    Column(Modifier.weight(1f).clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(uiString(section.labelRes), style = NoopType.caption, color = section.accent)
            IconButton(onClick = { onOpenGuide(section) }, modifier = Modifier.size(24.dp)) {
                Icon(Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(Metrics.iconTiny), tint = Palette.textTertiary)
            }
        }
        // The ring is drawn only when a fraction exists and ring gauges are on. The 12 dp padding
        // leaves room for a circle drawn larger than the text.
        Text(value, style = NoopType.number(24f, weight), color = Palette.textPrimary, modifier = if (ring == null) Modifier else Modifier.padding(12.dp).drawBehind {
            val stroke = androidx.compose.ui.graphics.drawscope.Stroke(4.dp.toPx(), cap = androidx.compose.ui.graphics.StrokeCap.Round)
            // The circle's side is the text's longer side plus 16 dp, centred on the text. For
            // text 60 px wide and 30 px tall with 16 dp equal to 40 px, d is 100 and the box
            // starts at (-20, -35).
            val d = maxOf(size.width, size.height) + 16.dp.toPx()
            val topLeft = androidx.compose.ui.geometry.Offset((size.width - d) / 2, (size.height - d) / 2)
            val box = androidx.compose.ui.geometry.Size(d, d)
            // A faint full circle forms the track. The accent arc starts at the top (-90°) and
            // sweeps clockwise through the clamped share: 0.72 sweeps 259.2°, and values outside
            // 0–1 draw an empty or full ring.
            drawArc(section.accent.copy(alpha = 0.2f), 0f, 360f, false, topLeft, box, style = stroke)
            drawArc(section.accent, -90f, 360f * ring.toFloat().coerceIn(0f, 1f), false, topLeft, box, style = stroke)
        })
    }
}

/** A short reading of the day against the last week. */
@Composable
internal fun SynthesisHeroCard(
    day: DailyMetric?,
    recoveryCalibration: Int?,
    lastScoredDay: DailyMetric?,
    recentDays: List<DailyMetric>,
    expanded: Boolean,
    onToggle: () -> Unit,
    onToggleChargeBreakdown: () -> Unit,
) {
    // The comparison set is the last seven entries of recentDays in list order, leaving out the
    // selected day's own entry.
    val week = recentDays.filter { it.day != day?.day }.takeLast(7)
    // A line appears only when both the day's value and the weekly average exist. listOfNotNull
    // below drops the rest.
    fun line(name: String, v: Double?, avg: Double?, unit: String): String? =
        if (v == null || avg == null) null else "$name ${fmt(v, unit = unit)} vs ${fmt(avg, unit = unit)} this week"
    val lines = listOfNotNull(
        line("Charge", (day ?: lastScoredDay)?.recovery, week.mapNotNull { it.recovery }.average().takeIf { !it.isNaN() }, "%"),
        line("HRV", day?.avgHrv, week.mapNotNull { it.avgHrv }.average().takeIf { !it.isNaN() }, "ms"),
        line("Resting HR", day?.restingHr?.toDouble(), week.mapNotNull { it.restingHr?.toDouble() }.average().takeIf { !it.isNaN() }, "bpm"),
        line("Sleep", day?.totalSleepMin?.div(60), week.mapNotNull { it.totalSleepMin?.div(60) }.average().takeIf { !it.isNaN() }, "h"),
    )
    NoopCard(Modifier.clickable(onClick = onToggle)) {
        Text("Today's reading", style = NoopType.headline, color = Palette.textPrimary)
        if (recoveryCalibration != null && recoveryCalibration < 100) {
            Text("Learning your baseline: $recoveryCalibration%", style = NoopType.footnote, color = Palette.textTertiary)
        }
        // Collapsed, the card shows only the first line that has data. Expanded, it shows all
        // lines plus the breakdown button.
        val shown = if (expanded) lines else lines.take(1)
        if (shown.isEmpty()) Text("Not enough data yet.", style = NoopType.subhead, color = Palette.textSecondary)
        shown.forEach { Text(it, style = NoopType.subhead, color = Palette.textSecondary) }
        if (expanded) TextButton(onClick = onToggleChargeBreakdown) { Text("Charge breakdown") }
    }
}

/** The key-metric tiles for the selected day. */
@Composable
internal fun MetricGrid(
    day: DailyMetric?,
    window: Window?,
    recoveryCalibration: Int?,
    lastScoredResonanceCharge: LastCharge,
    lastScoredRecoveryDay: DailyMetric?,
    lastScoredSpo2Day: DailyMetric?,
    lastScoredRespDay: DailyMetric?,
    spo2Avg7: Map<String, Double>,
    lastScoredSkinTempDay: DailyMetric?,
    unitSystem: UnitSystem,
    effort: EffortScale,
    effortForDay: Double?,
    weightKg: Double?,
    profileWeightKg: Double,
    offlineImportedSteps: Int?,
    displayImportedSteps: Int?,
    offlineImportedCalories: Double?,
    caloriesSpark: List<Double?>,
    stepActivityClass: Int?,
    stepEstimateCaption: String,
    stepCalibrationCaption: String?,
    restingHrOverride: Double?,
    stressCompositeSpark: List<Double?>,
    metrics: List<KeyMetric>,
    isToday: Boolean,
    pendingSyncInstalled: Boolean,
    onOpenGuide: (ScoreSection) -> Unit,
    expanded: Boolean,
    onToggleExpanded: () -> Unit,
    detailed: Boolean,
    windowDays: Int,
    onOpenTrends: (String) -> Unit,
    onOpenStepsCalibration: () -> Unit,
) {
    // Each metric falls back from the selected day to a last scored day or to imported figures.
    // SpO2 also tries the seven-day average keyed by the day's date string. Metrics without a
    // branch of their own use their spec's pick and format.
    fun value(m: KeyMetric): String = when (m) {
        KeyMetric.RECOVERY -> fmt((day ?: lastScoredRecoveryDay)?.recovery ?: lastScoredResonanceCharge.recovery, unit = "%")
        KeyMetric.STRAIN -> (effortForDay ?: day?.strain)?.let { UnitFormatter.effortDisplay(it, effort) } ?: "—"
        KeyMetric.RESTING_HR -> if (pendingSyncInstalled) "Syncing…" else fmt(restingHrOverride ?: day?.restingHr?.toDouble(), unit = "bpm")
        KeyMetric.SPO2 -> fmt((day?.spo2Pct ?: lastScoredSpo2Day?.spo2Pct ?: spo2Avg7[day?.day]), 1, "%")
        KeyMetric.RESP -> fmt((day ?: lastScoredRespDay)?.respRateBpm ?: lastScoredRespDay?.respRateBpm, 1, "rpm")
        KeyMetric.SKIN_TEMP -> fmt(day?.skinTempDevC ?: lastScoredSkinTempDay?.skinTempDevC, 2, "°C")
        // Steps prefer the display import, then the offline import, then the day's own count.
        KeyMetric.STEPS -> (displayImportedSteps ?: offlineImportedSteps ?: day?.steps)?.toString() ?: "—"
        KeyMetric.CALORIES -> fmt(offlineImportedCalories ?: day?.activeKcalEst, unit = "kcal")
        else -> day?.let { m.spec.pick(it) }?.let { m.spec.format(it) } ?: "—"
    }
    // Collapsed, only the first four metrics show, which makes two rows of two.
    val shown = if (expanded) metrics else metrics.take(4)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Tiles are laid out two per row.
        shown.chunked(2).forEach { pair ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                pair.forEach { m ->
                    Column(Modifier.weight(1f).clickable { onOpenTrends(m.key) }) {
                        StatTile(m.spec.title, value(m), Modifier.fillMaxWidth())
                        if (detailed && m == KeyMetric.CALORIES) {
                            // The calories sparkline drops missing days before keeping the last
                            // windowDays values, so gaps shorten the line rather than breaking it.
                            MiniSpark(caloriesSpark.filterNotNull().takeLast(windowDays), Palette.effortColor, Modifier.fillMaxWidth().height(24.dp))
                        }
                        if (detailed && m == KeyMetric.STEPS) Text(stepEstimateCaption, style = NoopType.caption2, color = Palette.textTertiary)
                    }
                }
                // A lone tile in the last row gets an empty partner of equal weight, so it keeps
                // half the width instead of stretching.
                if (pair.size == 1) Box(Modifier.weight(1f))
            }
        }
        // The toggle appears only when there are more than four metrics to hide.
        if (metrics.size > 4) TextButton(onClick = onToggleExpanded) { Text(if (expanded) "Show less" else "Show all") }
        // The calibration link shows only when the steps tile is visible and a caption is given.
        if (KeyMetric.STEPS in shown && stepCalibrationCaption != null) {
            TextButton(onClick = onOpenStepsCalibration) { Text(stepCalibrationCaption) }
        }
    }
}

@Composable
internal fun TodayWorkoutsSection(recentWorkouts: List<WorkoutRow>, onSelectWorkout: (WorkoutRow) -> Unit) {
    SectionHeader(title = "Workouts")
    if (recentWorkouts.isEmpty()) Text("No workouts yet.", style = NoopType.subhead, color = Palette.textSecondary)
    recentWorkouts.forEach { w ->
        NoopCard(Modifier.clickable { onSelectWorkout(w) }) {
            // The duration is in seconds, taken from durationS, or else from the end minus the
            // start timestamp, then shown in minutes: 2700 gives "45 min".
            ValueRow(WorkoutEditing.sportLabel(w), fmt((w.durationS ?: (w.endTs - w.startTs).toDouble()) / 60.0, unit = "min"), { onSelectWorkout(w) })
        }
    }
}

/** The selected day's heart rate in one-minute buckets. */
@Composable
internal fun HeartRateTrendCard(
    viewModel: AppViewModel,
    days: List<DailyMetric>,
    selectedDay: LocalDate,
    todayDate: LocalDate?,
    displayMetric: DailyMetric?,
    effortScale: EffortScale,
    effortForDay: Double?,
    dayCycleMode: DayCycleMode,
) {
    val zone = ZoneId.systemDefault()
    // The chart window runs from local midnight to now for today, or to the next local midnight
    // for a past day. atStartOfDay handles days that are not 24 hours long.
    val midnight = selectedDay.atStartOfDay(zone).toEpochSecond()
    val to = if (selectedDay == todayDate) System.currentTimeMillis() / 1000 else selectedDay.plusDays(1).atStartOfDay(zone).toEpochSecond()
    // Today's window pills: the day, or a rolling window of the last hours; other days show their whole day.
    val hrWindowOrdinal = androidx.compose.runtime.remember { androidx.compose.runtime.mutableIntStateOf(HrWindow.TODAY.ordinal) }
    // Only today offers window choices. Any other day always shows its whole day.
    val hrWindow = if (selectedDay == todayDate) HrWindow.entries[hrWindowOrdinal.intValue] else HrWindow.TODAY
    // The load reruns whenever the day bounds, the history, the day-cycle mode or the window
    // change, and an empty list is shown until it returns.
    val buckets by produceState(emptyList<com.ixledor.data.HrBucket>(), midnight, to, days, dayCycleMode, hrWindow) {
        // A day that starts at sleep onset starts when the night ending on it began.
        val from = if (dayCycleMode == DayCycleMode.MIDNIGHT) midnight else runCatching {
            // Looks through sleep sessions in the 48 hours around midnight and keeps those that
            // end during the selected day. The earliest effective start wins, and a failure or no
            // session falls back to midnight.
            viewModel.repo.computedSleepSessionsUnion(viewModel.activeStrapId, midnight - 86_400, midnight + 86_400)
                .filter { it.endTs in midnight until midnight + 86_400 }.minOfOrNull { it.effectiveStartTs }
        }.getOrNull() ?: midnight
        // The whole-day window starts at `from`, and the rolling windows start at their cutoff
        // before `to`. A failed load gives an empty list.
        value = viewModel.hrSeries(if (hrWindow == HrWindow.TODAY) from else hrWindow.cutoff(to), to).getOrDefault(emptyList())
    }
    NoopCard {
        SectionHeader(title = "Heart rate", trailing = effortForDay?.let { UnitFormatter.effortDisplay(it, effortScale) })
        if (selectedDay == todayDate) SegmentedPillControl(HrWindow.entries, hrWindow, HrWindowLabel, heartRateWindowSelection(hrWindowOrdinal))
        // At least two buckets are needed to draw a line, so a single bucket counts as no data.
        if (buckets.size < 2) {
            Text("No heart rate for this day.", style = NoopType.subhead, color = Palette.textSecondary)
        } else {
            LineChart(buckets.map { it.avgBpm }, Modifier.fillMaxWidth().height(Metrics.chartHeight), color = Palette.metricRose)
            // Min and max come from the per-bucket extremes, not from the averages that are
            // plotted.
            Text(
                "Min ${buckets.minOf { it.minBpm }.toInt()} · Max ${buckets.maxOf { it.maxBpm }.toInt()} bpm" +
                    (displayMetric?.restingHr?.let { " · Resting $it bpm" } ?: ""),
                style = NoopType.footnote, color = Palette.textSecondary,
            )
        }
    }
}

/** The recovery vitals, falling back to the last day that had each. */
@Composable
internal fun HeroMetricRows(day: DailyMetric?, lastScoredRecoveryDay: DailyMetric?, lastVitalsDay: DailyMetric?, onOpenMetric: (String) -> Unit) {
    // Vitals come from the selected day or else the last vitals day, and each row also tries
    // lastVitalsDay's own field when v lacks it. Charge instead falls back to the last scored
    // recovery day.
    val v = day ?: lastVitalsDay
    NoopCard {
        ValueRow("Charge", fmt((day ?: lastScoredRecoveryDay)?.recovery, unit = "%"), { onOpenMetric("recovery") }, Palette.chargeColor)
        ValueRow("HRV", fmt(v?.avgHrv ?: lastVitalsDay?.avgHrv, unit = "ms"), { onOpenMetric("hrv") })
        ValueRow("Resting HR", fmt((v?.restingHr ?: lastVitalsDay?.restingHr)?.toDouble(), unit = "bpm"), { onOpenMetric("resting_hr") })
        ValueRow("Respiratory rate", fmt(v?.respRateBpm ?: lastVitalsDay?.respRateBpm, 1, "rpm"), { onOpenMetric("resp") })
        ValueRow("SpO2", fmt(v?.spo2Pct ?: lastVitalsDay?.spo2Pct, 1, "%"), { onOpenMetric("spo2") })
    }
}

/** The user's dashboard cards. */
@Composable
internal fun YourCardsSection(
    visibleDashboardCards: List<DashboardCard>,
    stepsAverage30: Pair<Double, Int>?,
    metric: DailyMetric?,
    lastScoredRecoveryDay: DailyMetric?,
    lastVitalsDay: DailyMetric?,
    lastScoredSpo2Day: DailyMetric?,
    lastScoredSkinTempDay: DailyMetric?,
    lastScoredHrvDay: DailyMetric?,
    lastScoredRestingHrDay: DailyMetric?,
    lastScoredRespDay: DailyMetric?,
    stressToday: Double?,
    fitnessAgeToday: Double?,
    vo2maxToday: Double?,
    vitalityToday: Double?,
    importedSteps: Int?,
    stepsEstimate: Int?,
    caloriesKcal: Double?,
    hydrationMl: Double,
    hydrationGoalMl: Int,
    onOpenHydration: () -> Unit,
    onOpenStress: () -> Unit,
    onOpenMetric: (String) -> Unit,
    onOpenSleep: () -> Unit,
    onOpenCoupled: () -> Unit,
    onOpenCoach: (String) -> Unit,
    onEditDashboard: () -> Unit,
    spo2AvgWeek: Map<String, Double>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { SectionHeader(title = uiString(com.ixledor.R.string.l10n_today_screen_my_dashboard_a7a19e72)) }
            TodayEditAction("Edit", onEditDashboard, Alignment.Center)
        }
        // The hydration card goes while hydration tracking is off in Settings.
        val hydrationOn = NoopPrefs.hydrationTracking(androidx.compose.ui.platform.LocalContext.current)
        // The cards keep the order of visibleDashboardCards.
        visibleDashboardCards.filter { hydrationOn || it != DashboardCard.HYDRATION }.forEach { card ->
            NoopCard {
                when (card) {
                    DashboardCard.STEPS -> {
                        // Imported steps come first, then the estimate, then the day's stored
                        // count.
                        ValueRow(card.title, (importedSteps ?: stepsEstimate ?: metric?.steps)?.toString() ?: "—", { onOpenMetric("steps") })
                        // The 30-day average is truncated to whole steps and shown with the number
                        // of days it covers.
                        stepsAverage30?.let { (avg, n) -> Text("30-day average ${avg.toInt()} over $n days", style = NoopType.footnote, color = Palette.textTertiary) }
                    }
                    DashboardCard.CALORIES -> ValueRow(card.title, fmt(caloriesKcal ?: metric?.activeKcalEst, unit = "kcal"), { onOpenMetric("kcal") })
                    // Hydration shows whole millilitres against the goal, as "1250 / 2000 ml".
                    DashboardCard.HYDRATION -> ValueRow(card.title, "${hydrationMl.toInt()} / $hydrationGoalMl ml", onOpenHydration)
                    DashboardCard.STRESS -> ValueRow(card.title, fmt(stressToday), onOpenStress)
                    DashboardCard.SLEEP -> ValueRow(card.title, fmt(metric?.totalSleepMin?.div(60), 1, "h"), onOpenSleep)
                    // Fitness age and VO2max always show, with a dash when missing. Vitality is
                    // added only when present.
                    DashboardCard.FITNESS -> ValueRow(card.title, "${fmt(fitnessAgeToday)} · ${fmt(vo2maxToday, 1)}" + (vitalityToday?.let { " · ${fmt(it)}" } ?: ""), { onOpenMetric("hrv") })
                    // The coupled card shows HRV from the day, or else from the last day with HRV
                    // scored.
                    DashboardCard.COUPLED -> ValueRow(card.title, fmt((metric ?: lastScoredHrvDay)?.avgHrv, unit = "ms"), onOpenCoupled)
                    // The coach card opens the coach with a fixed question.
                    DashboardCard.COACH -> ValueRow(card.title, "›", { onOpenCoach("How am I doing today?") })
                }
            }
        }
    }
}

/** Asks for today's journal until it has an entry. */
@Composable
internal fun JournalReminderCard(viewModel: AppViewModel, days: List<DailyMetric>, onOpenJournal: () -> Unit) {
    // This checks the device's current date, not the day selected on screen.
    val today = LocalDate.now().toString()
    // Starts as true so the card stays hidden until the query answers. A failed query also keeps
    // it hidden. The query reruns when the days list changes.
    val logged by produceState(true, days) {
        value = runCatching { viewModel.repo.dao.journal(JOURNAL_DEVICE_ID, today, today).isNotEmpty() }.getOrDefault(true)
    }
    // Nothing is drawn once today's journal has an entry.
    if (logged) return
    NoopCard {
        Text("Journal", style = NoopType.headline, color = Palette.textPrimary)
        Text("Log how today went.", style = NoopType.subhead, color = Palette.textSecondary)
        TextButton(onClick = onOpenJournal) { Text("Open journal") }
    }
}

/** The cards the user added from other screens, each opening where it comes from. */
@Composable
internal fun HostedCardsSection(
    enabledSpecs: List<HostedCard>,
    history: List<DailyMetric>,
    viewModel: AppViewModel,
    effortScale: EffortScale,
    onOpenStress: () -> Unit,
    onOpenSleep: () -> Unit,
    onOpenMetric: (String) -> Unit,
) {
    // The last history entry serves as "last night" for the sleep-origin cards.
    val last = history.lastOrNull()
    // The sleep model reloads whenever history changes, and a failure leaves it null, which hides
    // the marks text.
    val sleep by produceState<SleepModel?>(null, history) { value = runCatching { loadHostedSleepModel(viewModel, history) }.getOrNull() }
    // A dismissed card stays away until restored from Today's layout editor.
    val context = androidx.compose.ui.platform.LocalContext.current
    // The dismissed set is read from preferences once and then changed only locally, so a
    // dismissed card vanishes at once.
    val dismissed = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(dismissedHostedCards(context)) }
    enabledSpecs.filter { it !in dismissed.value }.forEach { card ->
        val open = when (val d = card.destination) {
            HostedDestination.Sleep -> onOpenSleep
            HostedDestination.Stress -> onOpenStress
            is HostedDestination.Metric -> ({ onOpenMetric(d.key) })
            else -> ({})
        }
        // Each sparkline uses the last 14 history entries and drops missing values, so it can have
        // fewer points. Effort values are converted to the chosen effort scale. Any card without a
        // branch of its own plots sleep hours.
        val spark: List<Double> = when (card) {
            HostedCard.TREND_HRV -> history.takeLast(14).mapNotNull { it.avgHrv }
            HostedCard.TREND_RESTING_HR -> history.takeLast(14).mapNotNull { it.restingHr?.toDouble() }
            HostedCard.TREND_EFFORT -> history.takeLast(14).mapNotNull { it.strain?.let { s -> UnitFormatter.effortValue(s, effortScale) } }
            else -> history.takeLast(14).mapNotNull { it.totalSleepMin?.div(60) }
        }
        NoopCard(Modifier.clickable(onClick = open)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(card.localizedTitle(), Modifier.weight(1f), style = NoopType.headline, color = Palette.textPrimary)
                // Dismissal is saved under the card's enum name and added to the local set in the
                // same tap.
                TextButton(onClick = { TodayCardDismissal.setDismissed(context, card.name, true); dismissed.value += card }) { Text("Dismiss") }
            }
            // The sleep-marks card shows the loaded marks text. Other sleep-origin cards show last
            // night's hours to one decimal.
            if (card == HostedCard.SLEEP_MARKS) sleep?.marks?.let { Text(it, style = NoopType.subhead, color = Palette.textSecondary) }
            else if (card.origin == "Sleep") Text("Last night ${fmt(last?.totalSleepMin?.div(60), 1, "h")}", style = NoopType.subhead, color = Palette.textSecondary)
            MiniSpark(spark, Palette.accent, Modifier.fillMaxWidth().height(32.dp))
        }
    }
}
