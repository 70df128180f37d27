/*
 * Renders the body of the HRV capture card: a rounded 260 dp hero box that layers a capture dial
 * over a scenic background, with a centred instruction line below it. Every value shown comes from
 * the shared Compose state holders passed in, which HrvSnapshotScreenStartStop also writes.
 * Because those values are read during composition, the card recomposes when the phase, countdown,
 * running RMSSD, beat buffer or result changes.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ixledor.analytics.HrvAnalyzer

/**
 * The class keeps references to the state holders rather than their current values, so each invoke
 * reads live data.
 */
internal class HrvSnapshotScreenCardContent(
    private val bonded: Boolean,
    private val captureBuffer: MutableState<List<Int>>,
    private val phase: MutableState<HrvPhase>,
    private val secondsRemaining: MutableIntState,
    private val runningRmssd: MutableState<Double?>,
    private val result: MutableState<HrvAnalyzer.HrvResult?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.fillMaxWidth().height(260.dp).clip(
                    RoundedCornerShape(Metrics.cardRadius)
                ),
                contentAlignment = Alignment.Center
            ) {
                // Box stacks its children in order, so the background drawn first sits behind the
                // dial and fills the clipped box through matchParentSize.
                ScenicHeroBackground(
                    Modifier.matchParentSize(),
                    DomainTheme.Rest,
                    48
                )
                // The unit reads "RMSSD" only in Idle and "MS RMSSD" in any other phase. The
                // sub-label appears only while capturing; with 42 seconds left and 35 buffered
                // beats it reads "42s left · 35 beats".
                CaptureDial(
                    progress = captureFraction(phase.value, secondsRemaining.value),
                    value = dialValue(phase.value, runningRmssd.value, result.value),
                    unit = if ((phase.value == HrvPhase.Idle)) "RMSSD" else "MS RMSSD",
                    subLabel = if ((phase.value == HrvPhase.Capturing))
                        ("${secondsRemaining.value}s left · ${captureBuffer.value.size} beats")
                    else null
                )
            }
            // The wording depends on the phase, whether the strap is bonded and any result, and
            // the brighter rest colour is used only during a capture.
            Text(
                text = instruction(phase.value, bonded, result.value),
                color = if (phase.value == HrvPhase.Capturing) Palette.restBright else Palette.textSecondary,
                textAlign = TextAlign.Center,
                style = NoopType.subhead
            )
        }
    }
}
