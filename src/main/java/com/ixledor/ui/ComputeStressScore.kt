package com.ixledor.ui

import androidx.compose.runtime.State
import com.ixledor.data.DailyMetric

/** Builds the stress model from the daily metrics and the stored stress
 *  series (clamped to 0..3) and returns its score, or null when no model
 *  can be built. */
private suspend fun computeStressScore(
    viewModel: AppViewModel,
    days: State<List<DailyMetric>>,
): Double? {
    // The date bounds take every stored day. On repeated days the last value wins, because
    // associate overwrites earlier keys.
    val stored = viewModel.repo.metricSeries(
        "my-whoop", "stress", "0000-01-01", "9999-12-31",
    ).associate { it.day to it.value.coerceIn(0.0, 3.0) }
    return StressModel.build(days.value, stored)?.score
}
