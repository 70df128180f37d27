/*
 * Runs one step of email sign-in: with no challenge it requests one for the trimmed email,
 * otherwise it verifies the trimmed code against that challenge. Shared state holders carry the
 * challenge between calls and report progress, and busy is set for the step's duration. On success
 * the session is saved and the optional callback runs.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

private suspend fun runEmailSignIn(
    context: Context,
    onAuthenticated: (() -> Unit)?,
    busy: MutableState<Boolean>,
    challenge: MutableState<String?>,
    status: MutableState<String>,
    email: MutableState<String>,
    code: MutableState<String>,
    signedIn: MutableState<Boolean>,
    displayName: MutableState<String>,
) {
    busy.value = true
    status.value = if (challenge.value == null) "Sending your sign-in code…" else "Verifying your sign-in code…"
    try {
        // Read once so the branch and the verify call use the same value.
        val currentChallenge = challenge.value
        if (currentChallenge == null) {
            val requested = HealthyantraAccountApi.emailRequest(email.value.trim())
            challenge.value = requested.getString("challenge")
            status.value = "Check your email for a one-time code."
        } else {
            val session = HealthyantraAccountApi.emailVerify(currentChallenge, code.value.trim())
            HealthyantraAccountApi.saveVerified(context, session)
            signedIn.value = true
            // Falls back to "Your account" when the account has no displayName.
            displayName.value = session.getJSONObject("account").optString("displayName", "Your account")
            onAuthenticated?.invoke()
        }
    } catch (cancellation: CancellationException) {
        // Cancellation must propagate to the coroutine machinery.
        throw cancellation
    } catch (throwable: AccountOwnershipMismatch) {
        status.value =
            "This phone’s health history belongs to another AROGYANTRA account. Sign in with that account to keep its data together."
    } catch (throwable: HealthyantraAccountApi.Failure) {
        // A 503 code gets the not-configured message; any other failure code gets the generic one.
        status.value =
            if (throwable.code == 503) "Email verification is not configured on the service yet. Try Google or retry later."
            else "Verification could not finish. Check your code and connection."
    } catch (throwable: Exception) {
        status.value = "Verification failed. Check your email, connection and account ownership."
    } finally {
        // Runs on every exit, so busy is cleared even after an error or cancellation.
        busy.value = false
    }
}
