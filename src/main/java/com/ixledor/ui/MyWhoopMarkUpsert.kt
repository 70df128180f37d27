/*
 * Upserts a sleep mark into the repository as one metric point, swallowing any exception.
 */
package com.ixledor.ui

import com.ixledor.analytics.SleepMark

internal suspend fun upsertMyWhoopMark(viewModel: AppViewModel, mark: SleepMark) {
    runCatching {
        viewModel.repo.upsertMetricSeries(listOf(mark.metricPoint("my-whoop")))
    }
}
