/*
 * Suspending wrapper that passes an ID token to HealthyantraAccountApi.signIn.
 */
package com.ixledor.ui

import org.json.JSONObject

private suspend fun signInWithToken(idToken: String): JSONObject =
    HealthyantraAccountApi.signIn(idToken)
