/*
 * Shows today's stress from a curve of scored bins and reduces that curve to bands and minutes.
 * stressBand splits a 0..3 level into three bands, and stressBandMinutes counts the scored bins in
 * each band and turns the counts into minutes. StressScreen keeps the curve and the masked-hours
 * count in state and lets refreshStressCurve fill both. The gauge, chart and band cards all read
 * that one curve state, so they change together when a refresh lands. The refresh runs on first
 * show and again whenever the personal-baseline flag changes value.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixledor.analytics.DaytimeStress
import com.ixledor.widget.StressPoint

/** The band a level (0..3) falls in: below 1 calm, below 2 moderate, else high. */
fun stressBand(level: Double): StressTotalsBand = when {
    // The bounds are exclusive: a level of exactly 1.0 counts as Moderate and exactly 2.0 as High,
    // and a negative level would still be Calm.
    level < 1.0 -> StressTotalsBand.Calm
    level < 2.0 -> StressTotalsBand.Moderate
    else -> StressTotalsBand.High
}

/** Minutes of the day's scored bins in each band. */
fun stressBandMinutes(points: List<StressPoint>): Map<StressTotalsBand, Long> {
    // Bins with a null level are dropped first, so unscored time counts toward no band.
    val counts = points.mapNotNull { it.level }.groupingBy(::stressBand).eachCount()
    // Every band gets an entry, zero if no bin fell in it. Multiplying before dividing by 60
    // truncates the band's total once, instead of dropping a fraction for each bin.
    return StressTotalsBand.entries.associateWith { (counts[it] ?: 0) * DaytimeStress.BIN_S / 60 }
}

/** Today's stress: the latest level, the day's curve, time in each band, the baseline switch and a way to breathe. */
@Composable
fun StressScreen(viewModel: AppViewModel, onOpenBreathe: () -> Unit) {
    val context = LocalContext.current
    // The last stored curve shows at once; the refresher replaces it with today's.
    val curve = remember { mutableStateOf(loadBankedStressSeries(context)) }
    // It starts at 0 so the "left out for activity" note stays hidden until a refresh reports
    // masked hours.
    val maskedHours = remember { mutableStateOf(0) }
    // The preference is read only when this state is first remembered. Later reads go through the
    // state, and it is the state that keys the refresh below.
    val personalBaseline = remember { mutableStateOf(NoopPrefs.stressPersonalBaseline(context)) }
    LaunchedEffect(personalBaseline.value) { refreshStressCurve(viewModel, context, curve, maskedHours) }
    // This is the newest bin with a level, not simply the last bin. It is null when nothing is
    // scored yet, which drives the gauge's "–" and "NO DATA YET" fallbacks.
    val current = curve.value.lastOrNull { it.level != null }?.level
    LazyScreenScaffold(title = "Stress", subtitle = "Today, from heart rate and HRV.") {
        item {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // Progress is the level as a fraction of MAX_LEVEL. With no data the ring draws at
                // 0 in the tertiary colour.
                BevelGauge(
                    progress = (current ?: 0.0) / DaytimeStress.MAX_LEVEL,
                    segmentColors = StressRamp.stops,
                    progressColor = current?.let(StressRamp::color) ?: Palette.textTertiary,
                    primaryLabel = current?.let { "%.1f".format(it) } ?: "–",
                    secondaryLabel = current?.let { stressBand(it).title.uppercase() } ?: "NO DATA YET",
                    ringSize = 200.dp,
                    ringStroke = 16.dp,
                )
            }
        }
        item {
            NoopCard {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Today", style = NoopType.headline, color = Palette.textPrimary)
                    // This uses the same test as current, so the placeholder shows exactly when
                    // the gauge reads "NO DATA YET".
                    if (curve.value.none { it.level != null }) {
                        Text("Wear the strap for a while to see the day's stress.", style = NoopType.footnote, color = Palette.textTertiary)
                    } else {
                        LineChart(curve.value.map { it.level }, Modifier.fillMaxWidth().height(140.dp), color = current?.let(StressRamp::color) ?: Palette.accent, area = true)
                    }
                    if (maskedHours.value > 0) {
                        Text("${maskedHours.value} h left out for activity", style = NoopType.footnote, color = Palette.textTertiary)
                    }
                }
            }
        }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // associateWith keeps the order of StressTotalsBand.entries, so the cards always
                // appear in the enum's order.
                stressBandMinutes(curve.value).forEach { (band, minutes) ->
                    NoopCard(Modifier.weight(1f)) {
                        Text(band.title, style = NoopType.footnote, color = band.color)
                        Text("$minutes min", style = NoopType.headline, color = Palette.textPrimary)
                    }
                }
            }
        }
        item {
            ToggleRow("Personal baseline", "Score against your own resting heart rate and HRV.",
                personalBaseline.value, StressPersonalBaselineToggle(context, personalBaseline))
        }
        item { NoopButton("Breathe", kind = NoopButtonKind.Primary, modifier = Modifier.fillMaxWidth(), action = onOpenBreathe) }
    }
}
