/*
 * Asks the scheduler for a manual catch-up run, then re-reads the settings snapshot into UI state
 * so the screen reflects any change.
 */
package com.ixledor.push

import android.content.Context
import androidx.compose.runtime.MutableState

private class ManualCatchUp(
    private val context: Context,
    private val settings: SelfHostedPushSettings,
    private val snapshot: MutableState<SelfHostedPushSettings.Snapshot>,
) : () -> Unit {
    override fun invoke() {
        SelfHostedPushScheduler.enqueueManualCatchUp(context)
        snapshot.value = settings.snapshot()
    }
}
