/*
 * Turns the HRV card into a lazy list item that wraps HrvSnapshotScreenCardContent in a NoopCard
 * with 24 dp padding and the rest tone, passing the same state holders through.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.ixledor.analytics.HrvAnalyzer

internal class HrvSnapshotScreenItem(
    private val bonded: Boolean,
    private val captureBuffer: MutableState<List<Int>>,
    private val phase: MutableState<HrvPhase>,
    private val secondsRemaining: MutableIntState,
    private val runningRmssd: MutableState<Double?>,
    private val result: MutableState<HrvAnalyzer.HrvResult?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // The item scope goes unused. The content object is rebuilt on each composition but reads
        // the same state objects, so no state is lost between recompositions.
        NoopCard(
            padding = 24.dp,
            tone = Palette.restColor,
            content = { HrvSnapshotScreenCardContent(
                bonded,
                captureBuffer,
                phase,
                secondsRemaining,
                runningRmssd,
                result
            )() }
        )
    }
}
