/*
 * Signs the user out when invoked as a no-argument callback. A coroutine clears the local session
 * on the IO dispatcher, resets the shared signed-in, name and subscription states, then clears
 * Credential Manager state, holding busy true throughout.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class SignOutLauncher(
    private val scope: CoroutineScope,
    private val context: Context,
    private val busy: MutableState<Boolean>,
    private val signedIn: MutableState<Boolean>,
    private val displayName: MutableState<String>,
    private val subscription: MutableState<String>,
    private val status: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            try {
                // The UI states change only after this call succeeds; if it throws, they keep
                // their values and the catch shows the retry message.
                withContext(Dispatchers.IO) { HealthyantraAccountApi.clearLocalSession(context) }
                signedIn.value = false
                displayName.value = ""
                subscription.value = ""
                status.value = "Signed out on this device."
                // Best-effort: drop the cached Credential Manager state. Non-fatal.
                runCatching {
                    // runCatching keeps a failure here from being reported as a failed sign-out.
                    CredentialManager.create(context).clearCredentialState(ClearCredentialStateRequest())
                }
            } catch (e: Exception) {
                status.value = "Could not sign out. Please try again."
            } finally {
                busy.value = false
            }
        }
    }
}
