/*
 * Renders the session summary for an interval workout: a header with elapsed versus planned time,
 * an animated progress bar, and a row of work, rest, rounds and remaining stats. The progress
 * fraction and planned total are fixed when the instance is built. The four MutableIntState
 * holders are read inside invoke, so Compose recomposes this content whenever any of them changes.
 */
package com.ixledor.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.ixledor.R
import kotlin.math.max

internal class IntervalsSessionContent(
    private val sessionProgress: Double,
    private val totalPlanned: Int,
    private val elapsedState: MutableIntState,
    private val workSecondsState: MutableIntState,
    private val restSecondsState: MutableIntState,
    private val roundsState: MutableIntState,
) {
    /**
     * The operator form lets callers invoke an instance like a composable function, as content().
     */
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.Bottom, modifier = Modifier.fillMaxWidth()) {
                Overline("Session")
                Spacer(Modifier.weight(1f))
                Text(
                    uiString(
                        R.string.l10n_intervals_screen_timestring_elapsed_timestring_totalplanned_7b68f8d7,
                        timeString(elapsedState.value), timeString(totalPlanned),
                    ),
                    style = NoopType.bodyNumber,
                    color = Palette.textPrimary,
                )
            }
            // The Double progress is narrowed to Float and eased over 900 ms, so a new
            // sessionProgress glides the bar from its current animated width instead of jumping.
            val session by animateFloatAsState(sessionProgress.toFloat(), tween(900, easing = NoopMotion.easeOut), label = "session")
            Box(
                Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(50)).background(Palette.surfaceInset),
            ) {
                // The fill box is composed only once the animated fraction is above zero, so a
                // fresh session shows just the inset track.
                if (session > 0f) {
                    // fillMaxWidth(session) sizes the fill as a fraction of the track, so 0.25
                    // fills a quarter, and the gradient stops are spread into the vararg.
                    Box(
                        Modifier.fillMaxWidth(session).height(8.dp).clip(RoundedCornerShape(50))
                            .background(Brush.horizontalGradient(*Palette.effortGradientStops.toTypedArray())),
                    )
                }
            }
            Row(Modifier.fillMaxWidth()) {
                OverviewStat(Modifier.weight(1f), "Work", "${workSecondsState.value}s", Palette.effortColor)
                OverviewStat(Modifier.weight(1f), "Rest", "${restSecondsState.value}s", Palette.restColor)
                OverviewStat(Modifier.weight(1f), "Rounds", "${roundsState.value}", Palette.textPrimary)
                // The remaining time is clamped at zero, so with 600 planned and 650 elapsed it
                // shows timeString(0) rather than a negative time.
                OverviewStat(
                    Modifier.weight(1f), "Remaining",
                    timeString(max(0, totalPlanned - elapsedState.value)),
                    Palette.textSecondary,
                )
            }
        }
    }
}
