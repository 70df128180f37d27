/*
 * Draws the interval timer from state holders that the caller owns, and changes the session only
 * by writing into those holders from its two button handlers. Display values are read from the
 * holders and from the plain parameters, such as isFinished, intervalProgress and atCleanStart,
 * which the caller is expected to derive from the same state. Both handlers put phase, round,
 * remaining and elapsed back to the first work phase, so those four writes must stay in step with
 * each other.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ble.LiveState
import kotlin.math.min

/**
 * Timer body: phase and round chips, the countdown ring, a start/pause + reset row and a strap
 * footnote while the strap is not bonded.
 */
@Composable
internal fun IntervalsScreenContent(
    phaseColor: Color,
    phase: MutableState<IntervalPhase>,
    currentRound: MutableIntState,
    rounds: MutableIntState,
    isFinished: Boolean,
    intervalProgress: Double,
    phaseStops: List<Pair<Float, Color>>,
    remaining: MutableIntState,
    atCleanStart: Boolean,
    workSeconds: MutableIntState,
    elapsed: MutableIntState,
    running: MutableState<Boolean>,
    @Suppress("UNUSED_PARAMETER") vm: AppViewModel,
    live: State<LiveState>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // Header chips: current phase and round counter.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            PhaseChip(phase.value.label, phaseColor)
            Spacer(Modifier.weight(1f))
            // The shown round is capped at the total, so a currentRound of 9 with rounds at 8
            // reads as 8 of 8.
            RoundChip(current = min(currentRound.intValue, rounds.intValue), total = rounds.intValue)
        }

        // Big interval ring — shows the running countdown.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Once the session is finished, progress is forced to 1.0 so the ring is drawn full
            // under the check mark, whatever intervalProgress still holds.
            BevelGauge(
                progress = if (isFinished) 1.0 else intervalProgress,
                segmentColors = phaseStops,
                progressColor = phaseColor,
                primaryLabel = if (isFinished) "✓" else remaining.intValue.toString(),
                secondaryLabel = if (isFinished) "SESSION DONE" else "SECONDS",
                ringSize = 240.dp,
                ringStroke = 18.dp,
            )
        }

        // Transport row: primary start/pause plus reset.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // One button both starts and pauses by flipping running, so its label and icon must
            // follow running.value for the taps to match what is shown.
            Button(
                onClick = {
                    // A finished session starts over from the first work phase.
                    if (isFinished) {
                        // These writes come before the toggle, so a restarted session begins in
                        // round 1 with the full work time. For example, a workSeconds of 40 sets
                        // remaining to 40 and elapsed to 0.
                        phase.value = IntervalPhase.WORK
                        currentRound.intValue = 1
                        remaining.intValue = workSeconds.intValue
                        elapsed.intValue = 0
                    }
                    running.value = !running.value
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Palette.accent,
                    contentColor = Palette.surfaceBase,
                ),
            ) {
                // isFinished is tested first, so a finished session shows the check even if
                // running is still true.
                Icon(
                    imageVector = when { isFinished -> Icons.Filled.Check; running.value -> Icons.Filled.Pause; else -> Icons.Filled.PlayArrow },
                    contentDescription = null, modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    if (isFinished) uiString(R.string.l10n_intervals_screen_done_fc099803) else if (running.value) uiString(R.string.l10n_intervals_screen_pause_6e822f61) else uiString(R.string.l10n_intervals_screen_start_868bf0d2),
                    style = NoopType.headline,
                )
            }
            // The reset lambda is remembered without keys, so it keeps the state holders from the
            // first composition and relies on the caller passing the same holder objects on every
            // recomposition.
            OutlinedButton(
                onClick = remember {
                    {
                        // Unlike the Start button, reset always clears running rather than
                        // toggling it, so the timer ends up stopped at the first work phase.
                        running.value = false
                        phase.value = IntervalPhase.WORK
                        currentRound.intValue = 1
                        remaining.intValue = workSeconds.intValue
                        elapsed.intValue = 0
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = !atCleanStart,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.textSecondary),
            ) {
                // The icon's content description uses the same string as the visible label.
                Icon(Icons.Filled.Restore, uiString(R.string.l10n_intervals_screen_reset_872ad384), Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text(uiString(R.string.l10n_intervals_screen_reset_872ad384), style = NoopType.headline)
            }
        }

        // Reading live.value here makes the footnote appear or vanish whenever the bonded flag in
        // the live state changes.
        if (!live.value.bonded) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is passed null, which is likely its content description, so the
                // footnote text would carry the meaning on its own.
                HealthYantraIcon(Icons.Filled.Vibration, null, Modifier.size(14.dp), Palette.textTertiary)
                Spacer(Modifier.width(6.dp))
                Text(uiString(R.string.l10n_intervals_screen_bond_your_strap_on_the_live_d799cbc2), style = NoopType.footnote, color = Palette.textTertiary, textAlign = TextAlign.Center)
            }
        }

    }
}
