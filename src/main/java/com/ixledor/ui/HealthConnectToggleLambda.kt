/*
 * Handles an on/off toggle for taking weight from Health Connect. It stores the choice in the
 * profile through rev.mutate, and when it is switched on it also starts a weight sync in the given
 * coroutine scope.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HealthConnectToggleLambda(
    private val scope: CoroutineScope,
    private val profile: ProfileStore,
    private val rev: MutableState<Int>,
    private val context: Context,
    private val vm: AppViewModel
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
                            rev.mutate(SetHealthConnectWeightAction(profile, on))
                            // The sync is launched only when the toggle turns on; turning it off
                            // just stores false.
                            if (on) scope.launch { syncWeightFromHealthConnect(context, vm, rev) }
                        }
}
