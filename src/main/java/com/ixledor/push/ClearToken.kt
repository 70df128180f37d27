/*
 * Clears the saved push token, turns push off and cancels scheduled work. It then re-reads the
 * settings snapshot into UI state and shows a confirmation message.
 */
package com.ixledor.push

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixledor.R

private class ClearToken(
    private val settings: SelfHostedPushSettings,
    private val context: Context,
    private val snapshot: MutableState<SelfHostedPushSettings.Snapshot>,
    private val validationMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        settings.saveToken("")
        settings.enabled = false
        SelfHostedPushScheduler.cancel(context)
        // The snapshot is re-read after the writes so the screen shows the disabled state.
        snapshot.value = settings.snapshot()
        validationMessage.value = context.getString(R.string.push_token_cleared)
    }
}
