/*
 * Wraps the session summary in a card for a lazy list item, passing the stored progress, the
 * planned total and the duration and round state holders to IntervalsSessionContent unchanged.
 */
package com.ixledor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class IntervalsSessionItem(
    private val sessionProgress: Double,
    private val totalPlanned: Int,
    private val elapsed: MutableIntState,
    private val workSeconds: MutableIntState,
    private val restSeconds: MutableIntState,
    private val rounds: MutableIntState
) {
  @Composable
  fun LazyItemScope.invoke() {
    NoopCard {
      IntervalsSessionContent(sessionProgress, totalPlanned, elapsed, workSeconds, restSeconds,
              rounds)
    }
  }
}
