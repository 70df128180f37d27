/*
 * Builds a sleep model for the given days from the view model's repository and active strap.
 */
package com.ixledor.ui

import com.ixledor.data.DailyMetric

internal suspend fun loadHostedSleepModel(viewModel: AppViewModel, days: List<DailyMetric>): SleepModel =
    buildHostedSleepModel(
        viewModel.repo,
        viewModel.activeStrapId,
        days,
    )
