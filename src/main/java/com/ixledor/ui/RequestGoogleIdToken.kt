package com.ixledor.ui

import android.content.Context
import android.content.MutableContextWrapper
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Open the Google account picker via Credential Manager and return the ID token.
 * Takes a new Credential Manager from [HealthyantraGoogleSignIn.credentials] on every call and passes the activity wrapped in a
 * [MutableContextWrapper].
 * Throws [UnexpectedGoogleCredential] for an unrecognised credential and
 * [IllegalStateException] when no foreground activity is available.
 */
internal suspend fun requestGoogleIdToken(
    context: Context,
    clientId: String,
): String {
    // The picker needs a foreground activity.
    val activity = accountActivity(context)
        ?: throw IllegalStateException("Sign-in requires a foreground activity")
    // The returned ID token is issued for this clientId.
    val signInOption = GetSignInWithGoogleOption.Builder(clientId).build()
    val credentialManager = HealthyantraGoogleSignIn.credentials(context)
    val wrapper = MutableContextWrapper(activity)
    val request = GetCredentialRequest.Builder()
        .addCredentialOption(signInOption)
        .build()
    // The picker opens against the wrapped activity. The manager itself is built from the caller's
    // context. If the user dismisses the picker or no credential exists, getCredential throws and
    // that propagates.
    val result = credentialManager.getCredential(context = wrapper, request = request)
    val credential = result.credential
    // Both the plain ID-token type and the Sign in with Google type carry data that createFrom can
    // parse.
    if (credential is CustomCredential &&
        (credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL" ||
            credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL")
    ) {
        return GoogleIdTokenCredential.createFrom(credential.data).idToken
    }
    // The picker returned an unrecognised credential.
    throw UnexpectedGoogleCredential()
}
