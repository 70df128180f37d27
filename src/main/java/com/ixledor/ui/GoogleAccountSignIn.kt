/*
 * Runs a Google sign-in as four injected suspend steps and turns any failure into a user-facing
 * message. completeGoogleAccountSignIn does the following in order: it fetches configuration,
 * requests an ID token for the configured client id, exchanges that token for an account object,
 * saves that object and returns it. It reports a GoogleSignInStage before each step.
 * googleSignInErrorMessage maps errors thrown along that path to text, including the
 * GoogleSignInUnavailable and UnexpectedGoogleCredential that the sign-in raises itself.
 */
package com.ixledor.ui

import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialInterruptedException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Any exception from a step escapes unchanged and ends the run, so later stages are not reported
 * and nothing is saved.
 */
suspend fun completeGoogleAccountSignIn(
    configuration: suspend () -> JSONObject,
    requestToken: suspend (String) -> String,
    exchangeToken: suspend (String) -> JSONObject,
    saveSession: suspend (JSONObject) -> Unit,
    progress: (GoogleSignInStage) -> Unit,
): JSONObject {
    progress(GoogleSignInStage.Preparing)
    val config = configuration()
    val clientId = config.optString("googleWebClientId").trim()
    // For missing keys, optString gives an empty string and optBoolean gives false, so absent
    // configuration also throws. The id is trimmed first, so padding whitespace still passes the
    // suffix check.
    if (!config.optBoolean("googleEnabled") || !clientId.endsWith(".apps.googleusercontent.com")) {
        throw GoogleSignInUnavailable()
    }
    progress(GoogleSignInStage.ChoosingAccount)
    val idToken = requestToken(clientId)
    // A blank token stops the run before any exchange call is made.
    if (idToken.isBlank()) throw UnexpectedGoogleCredential()
    progress(GoogleSignInStage.Verifying)
    val account = exchangeToken(idToken)
    // This is reached only after a successful exchange, and the object saved is the same one
    // returned.
    progress(GoogleSignInStage.Saving)
    saveSession(account)
    return account
}

fun googleSignInErrorMessage(error: Exception): String {
    // Coroutine cancellation is rethrown before the mapping so it keeps propagating instead of
    // becoming a message.
    if (error is CancellationException) throw error
    return when (error) {
        is GetCredentialCancellationException -> "Google sign-in didn’t finish. If you selected an account, try again or use an email code below."
        is GetCredentialInterruptedException -> "Google sign-in was interrupted. Tap Continue with Google to try again."
        is GetCredentialProviderConfigurationException,
        is GetCredentialUnsupportedException ->
            "Google sign-in isn’t available on this device. Check that Google Play services is installed and up to date, or use an email code below."
        is NoCredentialException ->
            "No Google account was available. Add a Google account in your phone’s settings, or use an email code below."
        is GoogleSignInUnavailable ->
            "Google sign-in is temporarily unavailable. Use an email code below or try again later."
        is UnexpectedGoogleCredential, is GoogleIdTokenParsingException ->
            "Google could not return a valid sign-in. Update Google Play services and try again, or use an email code below."
        is AccountOwnershipMismatch ->
            "This phone’s health history belongs to another AROGYANTRA account. Sign in with that account to keep its data together."
        is HealthyantraAccountApi.Failure -> when (error.code) {
            401, 403 -> "Your Google account could not be verified. Try again or use an email code below."
            429 -> "Too many sign-in attempts. Please wait a few minutes before trying again."
            else -> "The account service is temporarily unavailable. Please try again shortly."
        }
        is IOException -> "Could not reach the account service. Check your internet connection and try again."
        else -> "Could not finish Google sign-in. Try again or use an email code below."
    }
}
