package com.ixledor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixledor.data.DailyMetric
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The ranges a sleep metric's sheet charts, counted back from today. */
enum class SleepMetricRange(val days: Long, val rangeLabel: String) {
    WEEK(7, "7D"), MONTH(30, "30D"), QUARTER(90, "90D"), YEAR(365, "1Y"),
}

/** How one sleep metric is named, coloured, formatted and read from a day or the imported series. */
internal class SleepMetricSpec(
    val title: String,
    val unit: String,
    private val colorOf: () -> Color,
    val format: (Double) -> String = { "%.0f".format(it) },
    val value: (DailyMetric) -> Double? = { null },
    val imported: ((ImportedSleepSeries) -> Map<String, Double>)? = null,
    val addsNaps: Boolean = false,
) {
    /** Read at use, so it follows the palette. */
    val color: Color get() = colorOf()
}

private val hoursMinutes: (Double) -> String = { "${it.toInt() / 60}h ${"%02d".format(it.toInt() % 60)}m" }

/** The spec of [key]; an unknown key charts total sleep. */
internal fun sleepMetricSpec(key: String): SleepMetricSpec = when (key) {
    "efficiency" -> SleepMetricSpec("Efficiency", "%", { Palette.restColor }, value = { it.efficiency?.times(100) })
    "deep" -> SleepMetricSpec("Deep sleep", "", { Palette.sleepDeep }, hoursMinutes, { it.deepMin })
    "rem" -> SleepMetricSpec("REM sleep", "", { Palette.sleepREM }, hoursMinutes, { it.remMin })
    "light" -> SleepMetricSpec("Light sleep", "", { Palette.sleepLight }, hoursMinutes, { it.lightMin })
    "disturbances" -> SleepMetricSpec("Disturbances", "", { Palette.sleepAwake }, value = { it.disturbances?.toDouble() })
    "restingHr" -> SleepMetricSpec("Resting heart rate", "bpm", { Palette.metricRose }, value = { it.restingHr?.toDouble() })
    "hrv" -> SleepMetricSpec("HRV", "ms", { Palette.metricPurple }, value = { it.avgHrv })
    "resp" -> SleepMetricSpec("Respiratory rate", "rpm", { Palette.metricCyan }, { "%.1f".format(it) }, { it.respRateBpm })
    "performance" -> SleepMetricSpec("Sleep performance", "%", { Palette.restColor }, imported = { it.performance })
    "consistency" -> SleepMetricSpec("Consistency", "%", { Palette.metricAmber }, imported = { it.consistency })
    "need" -> SleepMetricSpec("Sleep needed", "", { Palette.metricCyan }, hoursMinutes, imported = { it.needMin })
    "debt" -> SleepMetricSpec("Sleep debt", "", { Palette.sleepAwake }, hoursMinutes, imported = { it.debtMin })
    else -> SleepMetricSpec("Asleep duration", "", { Palette.restColor }, hoursMinutes, { it.totalSleepMin }, addsNaps = true)
}

/**
 * The (day, value) points of [key], oldest first: from the imported series for the imported
 * metrics, else from the days; naps add to a day's total sleep.
 */
internal fun buildSleepMetricPoints(
    days: List<DailyMetric>,
    key: String,
    imported: ImportedSleepSeries,
    napSleepMinByDay: Map<String, Double>,
): List<Pair<String, Double>> {
    val spec = sleepMetricSpec(key)
    val byDay = spec.imported?.invoke(imported) ?: days.mapNotNull { d ->
        val v = spec.value(d) ?: return@mapNotNull null
        d.day to if (spec.addsNaps) v + (napSleepMinByDay[d.day] ?: 0.0) else v
    }.toMap()
    return byDay.toSortedMap().toList()
}

/** The points within [range] of today; labels that aren't dates are kept. */
internal fun filterSleepMetricPoints(points: List<Pair<String, Double>>, range: SleepMetricRange): List<Pair<String, Double>> {
    val from = LocalDate.now().minusDays(range.days - 1)
    return points.filter { (day, _) -> runCatching { !LocalDate.parse(day).isBefore(from) }.getOrDefault(true) }
}

/** An ISO day as "d/M" for chart labels; other labels unchanged. */
internal fun shortDayLabel(day: String): String =
    runCatching { LocalDate.parse(day).format(DateTimeFormatter.ofPattern("d/M", Locale.getDefault())) }.getOrDefault(day)

/** A one-pixel divider between the sleep sheet's bands. */
@Composable
internal fun SleepHairline() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(Palette.hairline))
}
