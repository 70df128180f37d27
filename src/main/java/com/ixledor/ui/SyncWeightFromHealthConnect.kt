/*
 * Syncs weight into the view model's repository through HealthConnectWeightSync, then calls
 * rev.mutate with a no-op action.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun syncWeightFromHealthConnect(
    context: Context,
    vm: AppViewModel,
    rev: MutableState<Int>
) {
    HealthConnectWeightSync.syncFromRepository(context, vm.repo)
    // Runs only after the suspending sync returns, and it changes no profile field.
    rev.mutate(NoOpAction)
}
