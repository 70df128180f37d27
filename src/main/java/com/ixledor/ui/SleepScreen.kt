/*
 * Builds the Sleep screen from every stored session of the active strap. The sessions are grouped
 * into nights by the local day they end on, newest first, and nightOffset picks the night shown.
 * heroNight splits a night into its longest session, the fragments grouped with it and naps under
 * three hours, clips their stages to each session's window and loads motion. The screen then takes
 * stages and efficiency from that window when a session was edited, and from the day row
 * otherwise. The hero, the undo card and the detected naps come first. Sections follow in the
 * saved drag order, and each metric row opens a bottom sheet for its key.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixledor.analytics.AnalyticsEngine
import com.ixledor.data.DismissedSleep
import com.ixledor.data.GravitySample
import com.ixledor.data.HrBucket
import com.ixledor.data.SleepSession
import com.ixledor.data.WhoopRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A stored hypnogram segment, as a session keeps it in its stagesJSON. */
internal typealias PersistedSegment = com.ixledor.analytics.StageSegment

/** Minutes of a night in each stage. */
internal data class Stages(val wakeMin: Double, val lightMin: Double, val deepMin: Double, val remMin: Double) {
    /**
     * Wake minutes are left out of the asleep total.
     */
    val asleepMin: Double get() = lightMin + deepMin + remMin

    companion object {
        /**
         * Seconds per stage over 60; only the four literal stage names are counted. E.g. light
         * 0–1800 plus light 3600–4500 is 2700 s, or 45.0 min.
         */
        fun of(segments: List<PersistedSegment>): Stages {
            fun m(stage: String) = segments.filter { it.stage == stage }.sumOf { it.end - it.start } / 60.0
            return Stages(m("wake"), m("light"), m("deep"), m("rem"))
        }
    }
}

/** One night as the hero shows it: its main session, the fragments it groups, naps and details. */
internal data class HeroNight(
    val session: SleepSession,
    val heroGroup: List<SleepSession>,
    val clockLabel: String?,
    val napBlocks: List<SleepSession>,
    val groupMotion: List<GravitySample>,
    val groupStages: Stages?,
    val groupInBedMin: Double?,
    val heroOnsetTs: Long?,
    val heroWakeTs: Long?,
)

/** A session shorter than this, beside a longer one of the same day, is a nap. */
private const val NAP_MAX_S = 3 * 3600L

/**
 * getOffset takes milliseconds, so ts is scaled up and the offset scaled back to seconds, e.g. 3
 * 600 000 ms becomes 3600. The offset is the one in force at that instant, so daylight-saving
 * shifts land on the right day.
 */
private fun localDay(ts: Long): String =
    AnalyticsEngine.dayString(ts, (TimeZone.getDefault().getOffset(1000 * ts) / 1000).toLong())

/**
 * Formats in the system zone, using the 24-hour or 12-hour pattern.
 */
private fun clock(ts: Long, is24h: Boolean): String = Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault())
    .format(DateTimeFormatter.ofPattern(if (is24h) "HH:mm" else "h:mm a"))

/**
 * From the earliest effective start to the latest end over all sessions, so fragments read as one
 * span; null when there are none.
 */
private fun range(sessions: List<SleepSession>, is24h: Boolean): String? =
    if (sessions.isEmpty()) null
    else "${clock(sessions.minOf { it.effectiveStartTs }, is24h)} – ${clock(sessions.maxOf { it.endTs }, is24h)}"

/** The minutes asleep the hero shows: the staged ones, else the whole of [session]. */
private fun heroAsleepMin(stages: Stages, session: SleepSession): Double =
    stages.asleepMin.takeIf { it > 0 } ?: ((session.endTs - session.effectiveStartTs) / 60.0)

/**
 * Truncates to whole minutes, e.g. 452.7 becomes 452, shown as "7h 32m".
 */
private fun hm(min: Double): String = "${min.toInt() / 60}h ${"%02d".format(min.toInt() % 60)}m"

/** The nights, newest first: each the sessions that end on one local day. */
internal fun sleepNights(sleeps: List<SleepSession>): List<List<SleepSession>> =
    sleeps.groupBy { localDay(it.endTs) }.toSortedMap(reverseOrder()).values.map { it.sortedBy { s -> s.startTs } }

/** The clock range of the night at [offset]; [label] when the night is known. */
internal fun navHeaderClockLabel(label: String?, navDays: List<List<SleepSession>>, offset: Int, is24h: Boolean): String =
    label ?: navDays.getOrNull(offset)?.let { range(it, is24h) } ?: "No sleep recorded"

/** Edits a night's bed and wake times. */
internal fun sleepBlockAction(
    night: HeroNight?, scope: CoroutineScope, context: Context, sleeps: MutableState<List<SleepSession>>,
    sleepUndo: MutableState<SleepUndoState?>, vm: AppViewModel,
): (SleepSession, Long, Long) -> Unit = SleepEditHandler(night, scope, context, sleeps, sleepUndo, vm)

/** Deletes a session, leaving it to undo. */
internal fun sleepUndoAction(
    scope: CoroutineScope, sleeps: MutableState<List<SleepSession>>, sleepUndo: MutableState<SleepUndoState?>,
    vm: AppViewModel, dismissedSleeps: MutableState<List<DismissedSleep>>,
): (SleepSession) -> Unit = SleepDismissHandler(scope, sleeps, sleepUndo, vm, dismissedSleeps)

/** The stored sessions of the active device and its sources, one side per night, oldest first. */
private suspend fun loadSleeps(vm: AppViewModel): List<SleepSession> {
    // The range runs from epoch 0 to now, so the whole history is loaded. The merge key is the
    // same local end day that sleepNights groups by, so merging and grouping agree on nights.
    val now = System.currentTimeMillis() / 1000L
    return WhoopRepository.mergeSleepRichness(
        vm.repo.sleepSessionsUnion(vm.activeStrapId, 0L, now),
        vm.repo.computedSleepSessionsUnion(vm.activeStrapId, 0L, now),
    ) { localDay(it.endTs) }.sortedBy { it.startTs }
}

/** [s]'s stages inside its own bed and wake times, so an edited night counts none outside its new window. */
private fun windowStages(s: SleepSession): List<PersistedSegment> = AnalyticsEngine.decodeStages(s.stagesJSON)
    .map { it.copy(start = maxOf(it.start, s.effectiveStartTs), end = minOf(it.end, s.endTs)) }.filter { it.end > it.start }

/**
 * Null for an empty day; a missing or out-of-range night therefore shows the empty hero.
 */
private suspend fun heroNight(vm: AppViewModel, day: List<SleepSession>, is24h: Boolean): HeroNight? {
    // The main session is the longest one from its effective start to its end.
    val main = day.maxByOrNull { it.endTs - it.effectiveStartTs } ?: return null
    // Naps are the other sessions under 3 h. The group keeps the main session and any other of 3 h
    // or more. E.g. with a 7.5 h main, a 40 min afternoon nap is a nap, but a 3.5 h fragment joins
    // the group.
    val (naps, group) = day.partition { it != main && it.endTs - it.effectiveStartTs < NAP_MAX_S }
    val segments = group.flatMap(::windowStages)
    // The group always holds main, so minOf and maxOf never see an empty list.
    val start = group.minOf { it.effectiveStartTs }
    val end = group.maxOf { it.endTs }
    // A failed motion load becomes an empty list, so the hero still draws.
    val motion = runCatching { vm.repo.gravitySamplesUnion(vm.activeStrapId, start, end, 10_000) }.getOrDefault(emptyList())
    // Onset is the first non-wake segment's start and wake is the last non-wake segment's end,
    // falling back to the group's span; stages are null when no segments survive the clipping.
    return HeroNight(
        session = main,
        heroGroup = group,
        clockLabel = range(group, is24h),
        napBlocks = naps,
        groupMotion = motion,
        groupStages = segments.takeIf { it.isNotEmpty() }?.let { Stages.of(it) },
        groupInBedMin = (end - start) / 60.0,
        heroOnsetTs = segments.firstOrNull { it.stage != "wake" }?.start ?: start,
        heroWakeTs = segments.lastOrNull { it.stage != "wake" }?.end ?: end,
    )
}

/** The usual mid-sleep, seconds after midnight, over the last two weeks of main sleeps; 0 before any. */
private fun habitualMidsleepOf(nights: List<List<SleepSession>>): Long {
    // Takes the 14 newest nights and each one's longest session, and finds its midpoint as local
    // seconds after midnight.
    val mids = nights.take(14).mapNotNull { n -> n.maxByOrNull { it.endTs - it.effectiveStartTs } }.map { s ->
        val mid = Instant.ofEpochSecond((s.effectiveStartTs + s.endTs) / 2).atZone(ZoneId.systemDefault()).toLocalTime().toSecondOfDay()
        (mid + 43_200) % 86_400 // shifted by 12 h, so nights around midnight average without wrapping
    }
    // The average is shifted back by 12 h. E.g. 23:00 (82800) and 01:00 (3600) shift to 39600 and
    // 46800, average 43200, and come back as 0, midnight; a plain average would give noon.
    return if (mids.isEmpty()) 0L else ((mids.average().toLong() + 43_200) % 86_400)
}

/** Sleep: the night hero (step through nights, edit, delete and undo, naps), then the night's sections. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SleepScreen(viewModel: AppViewModel, onOpenInsights: () -> Unit, onOpenSmartAlarm: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val is24h = remember { ClockPrefs.uses24Hour(context) }
    val sleeps = remember { mutableStateOf<List<SleepSession>>(emptyList()) }
    val dismissedSleeps = remember { mutableStateOf<List<DismissedSleep>>(emptyList()) }
    val sleepUndo = remember { mutableStateOf<SleepUndoState?>(null) }
    val nightOffset = remember { mutableIntStateOf(0) }
    val habitualMidsleep = remember { mutableLongStateOf(0L) }
    val days by viewModel.recentDays.collectAsState()
    // Re-runs whenever the daily rows change. A failed load keeps the sessions already shown,
    // while a failed dismissed load clears that list.
    LaunchedEffect(days) {
        sleeps.value = runCatching { loadSleeps(viewModel) }.getOrDefault(sleeps.value)
        dismissedSleeps.value = runCatching { viewModel.repo.dismissedSleepsUnion(viewModel.activeStrapId) }.getOrDefault(emptyList())
    }
    // Regrouped only when a new session list is set.
    val navDays = remember(sleeps.value) { sleepNights(sleeps.value) }
    // Worked out on every run and kept in state, which both the hero and the body-clock card read.
    habitualMidsleep.longValue = habitualMidsleepOf(navDays)
    // Offset 0 is the newest night; past the end gives an empty day.
    val dayGroup = navDays.getOrNull(nightOffset.intValue).orEmpty()
    // Restarts whenever the day's sessions change, and holds null until the suspend work returns.
    val night by produceState<HeroNight?>(null, dayGroup) { value = heroNight(viewModel, dayGroup, is24h) }
    val endDay = night?.session?.let { LocalDate.parse(localDay(it.endTs)) }
    // Matches the day row by the ISO string of the night's local end day.
    val dayRow = days.lastOrNull { it.day == endDay?.toString() }
    // Reloaded with the daily rows; a failure keeps the previous series.
    val series by produceState(ImportedSleepSeries(), days) { value = runCatching { importedSleepSeries(viewModel) }.getOrDefault(value) }
    val segments = night?.heroGroup.orEmpty().flatMap(::windowStages)
    // An edited night's stage minutes and efficiency no longer come from the day row, but from its window.
    val edited = night?.heroGroup.orEmpty().any { it.userEdited }
    // An edited night ignores the day row, so its stage minutes can't contradict the new window.
    val imported = dayRow?.takeIf { !edited }
    // With no stages from the window, the day row's minutes are used with wake as zero, else all
    // four are zero.
    val stages = night?.groupStages
        ?: Stages(0.0, imported?.lightMin ?: 0.0, imported?.deepMin ?: 0.0, imported?.remMin ?: 0.0)
    // Asleep over in-bed minutes, e.g. 420 / 480 = 0.875, shown as "Efficiency 88%". heroNight
    // always sets the in-bed minutes, so the non-null assertion holds.
    val editedEfficiency = night?.takeIf { edited }?.let { n -> heroAsleepMin(stages, n.session) / n.groupInBedMin!! }
    val display = HeroDisplay(
        stages = stages,
        realSegments = segments.takeIf { it.isNotEmpty() }?.let { s ->
            val total = s.sumOf { it.end - it.start }.toFloat()
            // The share of staged time in each stage, in a fixed order, e.g. 5400 s of deep out of
            // 27000 s is 0.2, shown as "deep 20%".
            listOf("deep", "rem", "light", "wake").map { st -> st to s.filter { it.stage == st }.sumOf { it.end - it.start } / total }
        },
        hypnogramSegments = segments.takeIf { it.isNotEmpty() },
        efficiencyText = (editedEfficiency ?: night?.session?.efficiency ?: dayRow?.efficiency)?.let { "Efficiency ${(it * 100).roundToInt()}%" } ?: "Efficiency —",
    )
    val nightLabel = when {
        endDay == null -> "Sleep"
        // Only a night ending today reads "Last night"; older ones show their weekday and date.
        endDay == LocalDate.now() -> "Last night"
        else -> endDay.format(DateTimeFormatter.ofPattern("EEE d MMM"))
    }
    // A non-null key opens the metric sheet below, and dismissing the sheet clears it.
    val sheetKey = remember { mutableStateOf<String?>(null) }
    // The sections in the order the user dragged them into, kept across restarts.
    val sectionOrder = remember { mutableStateOf(SleepSectionOrder.load(context)) }
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val drag = remember { SleepSectionDragState() }
    // Drag handling shares the list state and the drag state with each reorderable section below.
    SleepSectionDragEffects(listState, drag, sectionOrder)
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            SleepHeroContent(
                night, viewModel, navDays, is24h, display, activeIsOura = false, nightLabel,
                onPickNightDate = { d -> navDays.indexOfFirst { localDay(it.last().endTs) == d.toString() }.takeIf { it >= 0 }?.let { nightOffset.intValue = it } },
                nightOffset, habitualMidsleep, scope, context, sleeps, sleepUndo, dismissedSleeps,
            )()
        }
        // The card appears only while there is undo state. Undo clears it first, so a second tap
        // can't restore twice, then restores the sessions and reloads both lists.
        sleepUndo.value?.let { undo ->
            item {
                NoopCard {
                    Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                        Text(if (undo.edited) "Night edited" else "Sleep deleted", Modifier.weight(1f), style = NoopType.subhead, color = Palette.textSecondary)
                        TextButton(onClick = {
                            sleepUndo.value = null
                            scope.launch {
                                viewModel.restoreSleepSessions(undo.sessions)
                                sleeps.value = loadSleeps(viewModel)
                                dismissedSleeps.value = viewModel.repo.dismissedSleepsUnion(viewModel.activeStrapId)
                            }
                        }) { Text("Undo") }
                    }
                }
            }
        }
        item { NapsCard(viewModel, scope, is24h) }
        // Keys are the prefix plus the section's raw value, so items keep their identity while
        // dragged; the callback writes the current order to storage.
        items(sectionOrder.value, key = { SLEEP_SECTION_KEY_PREFIX + it.raw }) { section ->
            SleepReorderableSection(SLEEP_SECTION_KEY_PREFIX + section.raw, listState, drag, { SleepSectionOrder.save(context, sectionOrder.value) }) {
                // The edited efficiency replaces the day row's, so the section cards agree with
                // the hero.
                SleepSectionCard(section, night, editedEfficiency?.let { dayRow?.copy(efficiency = it) } ?: dayRow, series, habitualMidsleep.longValue, is24h) { sheetKey.value = it }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onOpenSmartAlarm) { Text("Smart alarm") }
                TextButton(onClick = onOpenInsights) { Text("Journal") }
            }
        }
    }
    sheetKey.value?.let { key ->
        ModalBottomSheet(onDismissRequest = { sheetKey.value = null }) { SleepMetricDetailSheetContent(viewModel, key, series) }
    }
}

/** Detected naps: the detection switch, and each nap found and not yet accepted or dismissed. */
@Composable
private fun NapsCard(vm: AppViewModel, scope: kotlinx.coroutines.CoroutineScope, is24h: Boolean) {
    val on by vm.detectedNaps.enabled.collectAsState()
    val found by vm.detectedNaps.found.collectAsState()
    // Pending naps are re-read when the switch or the found list changes; the actions get this
    // state so they can update it.
    val pending = remember(on, found) { mutableStateOf(vm.pendingNaps()) }
    val clock = DateTimeFormatter.ofPattern(if (is24h) "HH:mm" else "h:mm a")
    fun time(ts: Long) = java.time.Instant.ofEpochSecond(ts).atZone(java.time.ZoneId.systemDefault()).format(clock)
    NoopCard {
        ToggleRow("Detect naps", "Offers a still, settled stretch of the day as a nap.", on, NapDetectionToggle(vm, pending))
        pending.value.forEach { nap ->
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                Text("Nap ${time(nap.start)}–${time(nap.end)}", Modifier.weight(1f), style = NoopType.subhead, color = Palette.textSecondary)
                // Accept runs in the screen's scope; dismiss gets no scope.
                TextButton(NapAcceptAction(scope, vm, nap, pending)) { Text("Accept") }
                TextButton(NapDismissAction(vm, nap, pending)) { Text("Dismiss") }
            }
        }
    }
}

/** The metric keys each section opens. */
private fun SleepSection.metricKeys(): List<String> = when (this) {
    SleepSection.SLEEP_MARKS -> emptyList()
    SleepSection.STAGES -> listOf("deep", "rem", "light")
    SleepSection.BODY_CLOCK -> listOf("consistency")
    SleepSection.NIGHT_DETAIL -> listOf("efficiency", "disturbances", "restingHr", "hrv", "resp", "performance")
    SleepSection.SLEEP_DEBT -> listOf("debt")
    SleepSection.STAGES_VS_TYPICAL -> listOf("deep", "rem")
    SleepSection.ASLEEP_DURATION -> listOf("asleep")
    SleepSection.HOURS_VS_NEEDED -> listOf("asleep", "need")
    SleepSection.CONSISTENCY -> listOf("consistency")
}

@Composable
private fun SleepSectionCard(
    section: SleepSection, night: HeroNight?, day: com.ixledor.data.DailyMetric?, series: ImportedSleepSeries, habitualMidsleep: Long, is24h: Boolean,
    onOpenMetric: (String) -> Unit,
) {
    NoopCard {
        Text(section.title, style = NoopType.headline, color = Palette.textPrimary)
        // Onset and wake come from the hero night's first and last non-wake segments.
        if (section == SleepSection.SLEEP_MARKS) {
            night?.heroOnsetTs?.let { Text("Fell asleep ${clock(it, is24h)}", style = NoopType.subhead, color = Palette.textSecondary) }
            night?.heroWakeTs?.let { Text("Woke ${clock(it, is24h)}", style = NoopType.subhead, color = Palette.textSecondary) }
        }
        // Hidden while the habitual mid-sleep is 0.
        if (section == SleepSection.BODY_CLOCK && habitualMidsleep > 0) {
            Text("Usual mid-sleep ${java.time.LocalTime.ofSecondOfDay(habitualMidsleep).format(DateTimeFormatter.ofPattern(if (is24h) "HH:mm" else "h:mm a"))}",
                style = NoopType.subhead, color = Palette.textSecondary)
        }
        section.metricKeys().forEach { key ->
            val spec = sleepMetricSpec(key)
            // A key with an imported series reads the entry for the day row's date. Any other
            // reads the day row itself, so total sleep here leaves naps out. With no day row there
            // is no value.
            val v = day?.let { spec.imported?.invoke(series)?.get(it.day) ?: spec.value(it) }
            Row(Modifier.fillMaxWidth().clickable { onOpenMetric(key) }) {
                Text(spec.title, Modifier.weight(1f), style = NoopType.subhead, color = Palette.textSecondary)
                // The unit follows after a space when it has one; a missing value shows "›" as a
                // prompt to open the sheet.
                Text(v?.let { spec.format(it) + if (spec.unit.isEmpty()) "" else " ${spec.unit}" } ?: "›",
                    style = NoopType.bodyNumber, color = Palette.textPrimary)
            }
        }
    }
}

/**
 * The night hero: the night stepper, the night's times, stages, hypnogram, heart rate and
 * movement, with editing, deleting and logging a nap.
 */
@Composable
internal fun Hero(
    display: HeroDisplay,
    activeIsOura: Boolean,
    clockLabel: String,
    nightOffset: Int,
    maxOffset: Int,
    nightLabel: String,
    onSelectNightOffset: (Int) -> Unit,
    session: SleepSession?,
    nightHr: List<HrBucket>,
    heroGroup: List<SleepSession>,
    onUpdateTimes: (SleepSession, Long, Long) -> Unit,
    onDelete: (SleepSession) -> Unit,
    onManualNap: (Long, Long) -> Unit,
    onPickNightDate: (LocalDate) -> Unit,
    napBlocks: List<SleepSession>,
    habitualMidsleep: Long,
    groupMotion: List<GravitySample>,
    groupStages: Stages?,
    groupInBedMin: Double?,
    heroOnsetTs: Long?,
    heroWakeTs: Long?,
) {
    var logNap by remember { mutableStateOf(false) }
    val is24h = ClockPrefs.uses24Hour(LocalContext.current)
    NoopCard {
        // The navigator shows even without a session, so the user can still step between nights.
        NightNavHeader(nightLabel, clockLabel, nightOffset, maxOffset, onSelectNightOffset, onPickNightDate, session, heroGroup, onUpdateTimes, onDelete)
        if (session == null) {
            Text("No sleep recorded for this night.", style = NoopType.subhead, color = Palette.textSecondary)
        } else {
            // The group's own stages win over the display's fallback.
            val stages = groupStages ?: display.stages
            Text("Asleep ${hm(heroAsleepMin(stages, session))}",
                style = NoopType.headline, color = Palette.restColor)
            // listOfNotNull drops the in-bed part when it is unknown.
            Text(listOfNotNull(display.efficiencyText, groupInBedMin?.let { "In bed ${hm(it)}" }).joinToString(" · "),
                style = NoopType.footnote, color = Palette.textSecondary)
            display.hypnogramSegments?.let { Hypnogram(it) }
            display.realSegments?.let { parts ->
                Text(parts.joinToString("  ") { (st, f) -> "$st ${(f * 100).roundToInt()}%" }, style = NoopType.footnote, color = Palette.textSecondary)
            }
            // Both charts need at least two points to draw a line.
            if (nightHr.size >= 2) LineChart(nightHr.map { it.avgBpm }, Modifier.fillMaxWidth().height(80.dp), color = Palette.metricRose)
            if (groupMotion.size >= 2) {
                // Each gravity sample is drawn as the length of its x, y, z vector.
                MiniSpark(groupMotion.map { kotlin.math.sqrt(it.x * it.x + it.y * it.y + it.z * it.z) }, Palette.sleepAwake, Modifier.fillMaxWidth().height(24.dp))
            }
        }
        napBlocks.forEach { Text("Nap ${clock(it.effectiveStartTs, is24h)} – ${clock(it.endTs, is24h)}", style = NoopType.footnote, color = Palette.textSecondary) }
        TextButton(onClick = { logNap = true }) { Text("Log a nap") }
    }
    if (logNap) {
        AlertDialog(
            onDismissRequest = { logNap = false },
            title = { Text("Log a nap ending now") },
            text = {
                Column {
                    // A nap ends now and starts that many minutes earlier, e.g. 45 gives (now −
                    // 2700, now).
                    listOf(20, 30, 45, 60, 90).forEach { min ->
                        TextButton(onClick = {
                            logNap = false
                            val now = System.currentTimeMillis() / 1000
                            onManualNap(now - min * 60L, now)
                        }) { Text("$min min") }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { logNap = false }) { Text("Cancel") } },
        )
    }
}

/** A stretch of one stage in epoch seconds, as the hypnogram scrub reads it. */
internal data class StageInterval(val startSec: Double, val endSec: Double, val stage: String)

/** The stage under the scrub and the time it points at. */
internal data class ScrubHit(val interval: StageInterval, val atSec: Double)

/** The interval under [x] of a hypnogram spanning [originSec]..+[spanSec] across the pointer area. */
internal fun scrubHit(scope: PointerInputScope, intervals: List<StageInterval>, originSec: Double, spanSec: Double, x: Float): ScrubHit? {
    /**
     * The x position becomes a fraction of the width clamped to 0..1, e.g. x 150 of 300 over a
     * span of 28800 s lands 14400 s after the origin.
     */
    val at = originSec + spanSec * (x / scope.size.width).coerceIn(0f, 1f)
    /**
     * Intervals are half-open, so a shared boundary belongs to the later one; a gap returns null.
     */
    return intervals.firstOrNull { at >= it.startSec && at < it.endSec }?.let { ScrubHit(it, at) }
}

/** The night's stages over time, deep lowest and wake highest; pressing or dragging reads a stage out. */
@Composable
private fun Hypnogram(segments: List<PersistedSegment>) {
    val intervals = remember(segments) { segments.map { StageInterval(it.start.toDouble(), it.end.toDouble(), it.stage) } }
    // Needs a non-empty list; the hero passes segments only when there are some.
    val origin = intervals.minOf { it.startSec }
    // At least one second, so the divisions below never divide by zero.
    val span = (intervals.maxOf { it.endSec } - origin).coerceAtLeast(1.0)
    val scrubX = remember { mutableStateOf<Float?>(null) }
    val scrub = remember { mutableStateOf<ScrubHit?>(null) }
    // The sleep chart style from Appearance: row blocks (Fill), a thin band a row (Ribbon), or filled down to the base (Garmin).
    val style = UnitPrefs.sleepChartStyle(LocalContext.current)
    val is24h = ClockPrefs.uses24Hour(LocalContext.current)
    Canvas(
        Modifier.fillMaxWidth().height(60.dp)
            .pointerInput(intervals) {
                val press = ScrubPressHandler(scrubX, this, intervals, origin, span, scrub, ::scrubHit)
                detectTapGestures(onPress = { press(it) })
            }
            .pointerInput(intervals) {
                detectHorizontalDragGestures(
                    onDragEnd = ScrubClearFirst(scrub),
                    onDragCancel = ScrubClearSecond(scrub),
                    onHorizontalDrag = ScrubDragHandler(scrubX, this, intervals, origin, span, scrub, ::scrubHit),
                )
            },
    ) {
        // Four rows of a quarter height each: wake at the top, then REM, light and deep at the
        // bottom; any other stage draws in the deep row.
        val row = size.height / 4
        intervals.forEach { s ->
            val (level, color) = when (s.stage) {
                "wake" -> 0 to Palette.sleepAwake
                "rem" -> 1 to Palette.sleepREM
                "light" -> 2 to Palette.sleepLight
                else -> 3 to Palette.sleepDeep
            }
            // Position and width scale with time, e.g. a segment from 3600 to 7200 s in a 28800 s
            // span on 300 px starts at 37.5 px and is 37.5 px wide.
            val x = (size.width * (s.startSec - origin) / span).toFloat()
            val w = (size.width * (s.endSec - s.startSec) / span).toFloat()
            when (style) {
                // The ribbon takes the middle third of its row; the filled style reaches from its
                // row down to the bottom. Every style keeps a width of at least 1 px so short
                // segments stay visible.
                SleepChartStyle.RIBBON -> drawRect(color, Offset(x, level * row + row / 3), Size(w.coerceAtLeast(1f), row / 3))
                SleepChartStyle.GARMIN_FILLED -> drawRect(color, Offset(x, level * row), Size(w.coerceAtLeast(1f), size.height - level * row))
                else -> drawRect(color, Offset(x, level * row), Size(w.coerceAtLeast(1f), row))
            }
        }
        // The cursor is drawn only while there is both a position and a hit.
        scrubX.value?.let { x -> if (scrub.value != null) drawLine(Palette.textPrimary, Offset(x, 0f), Offset(x, size.height)) }
    }
    // Reads out the stage under the cursor and its clock time.
    scrub.value?.let { Text("${it.interval.stage} at ${clock(it.atSec.toLong(), is24h)}", style = NoopType.footnote, color = Palette.textSecondary) }
}
