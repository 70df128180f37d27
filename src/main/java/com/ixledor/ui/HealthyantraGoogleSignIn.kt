package com.ixledor.ui

import android.app.Activity
import android.content.Context
import androidx.credentials.CredentialManager

/** Google sign-in for the account: the service's client id, then the account picker's ID token. */
object HealthyantraGoogleSignIn {
    /** The Credential Manager the picker opens through; a run without Google services hands in another. */
    @Volatile var credentials: (Context) -> CredentialManager = { CredentialManager.create(it) }

    /** Throws [GoogleSignInUnavailable] when the service has Google sign-in off or no Google client id. */
    suspend fun requestIdToken(activity: Activity): String {
        val config = HealthyantraAccountApi.configuration()
        val clientId = config.optString("googleWebClientId").trim()
        if (!config.optBoolean("googleEnabled") || !clientId.endsWith(".apps.googleusercontent.com")) {
            throw GoogleSignInUnavailable()
        }
        return requestGoogleIdToken(activity, clientId)
    }
}

internal fun accountActivity(context: Context): Activity? = context.accountActivity()
