/*
 * Validates and saves the typed endpoint. On failure it shows the reason. On success it updates
 * the field, saves any typed token, refreshes the snapshot and tells the scheduler when the
 * destination moved.
 */
package com.ixledor.push

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixledor.R

private class SaveEndpoint(
    private val settings: SelfHostedPushSettings,
    private val context: Context,
    private val endpoint: MutableState<String>,
    private val validationMessage: MutableState<String?>,
    private val snapshot: MutableState<SelfHostedPushSettings.Snapshot>,
    private val token: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        when (val result = settings.saveEndpoint(endpoint.value)) {
            is PushEndpointPolicy.Result.Invalid -> validationMessage.value =
                context.pushEndpointProblemMessage(result.reason)
            is PushEndpointPolicy.Result.Valid -> {
                // This compares against the previously saved URL before the snapshot is refreshed,
                // so a null saved endpoint counts as a change.
                val destinationChanged = snapshot.value.endpoint?.url != result.endpoint.url
                // The field shows the validated URL, which may differ from the typed text.
                endpoint.value = result.endpoint.url
                if (token.value.isNotBlank()) {
                    settings.saveToken(token.value)
                }
                // The field is cleared in both cases. A blank entry never calls saveToken, so it
                // leaves the stored token as it was.
                token.value = ""
                snapshot.value = settings.snapshot()
                // A changed destination is rescheduled only once it is ready (snapshot.ready).
                if (destinationChanged && snapshot.value.ready) {
                    SelfHostedPushScheduler.destinationChanged(context)
                }
                validationMessage.value = context.getString(R.string.push_saved)
            }
        }
    }
}
