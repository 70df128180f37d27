/*
 * Renders the hero card of an intervals list item: a full-width box with rounded corners that
 * clips a scenic background, with a bordered card on top holding the interval screen content. The
 * class reads or writes none of its values and state holders itself; it passes all fourteen to
 * IntervalsScreenContent in constructor order. Because invoke is an extension on LazyItemScope, it
 * can only be called inside a lazy list item.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixledor.ble.LiveState

internal class IntervalsHeroItem(
    private val phaseColor: Color,
    private val phase: MutableState<IntervalPhase>,
    private val currentRound: MutableIntState,
    private val rounds: MutableIntState,
    private val isFinished: Boolean,
    private val intervalProgress: Double,
    private val phaseStops: List<Pair<Float, Color>>,
    private val remaining: MutableIntState,
    private val atCleanStart: Boolean,
    private val workSeconds: MutableIntState,
    private val elapsed: MutableIntState,
    private val running: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val live: State<LiveState>
) {
  @Composable
  fun LazyItemScope.invoke() {
    Box(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(Metrics.cardRadius)),
            contentAlignment = Alignment.TopStart,
    ) {
      // matchParentSize fits the background to the box without affecting the box's size, so the
      // card below decides the box's height.
      ScenicHeroBackground(
              Modifier.matchParentSize(),
              DomainTheme.Effort,
      )
      // The card is drawn after the background, so it sits on top of it, and its border takes the
      // phase colour.
      NoopCard(padding = 24.dp, borderColor = phaseColor) {
        IntervalsScreenContent(
                phaseColor,
                phase,
                currentRound,
                rounds,
                isFinished,
                intervalProgress,
                phaseStops,
                remaining,
                atCleanStart,
                workSeconds,
                elapsed,
                running,
                vm,
                live,
        )
      }
    }
  }
}
