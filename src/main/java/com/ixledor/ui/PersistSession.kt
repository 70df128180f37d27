/*
 * Suspends while passing the session JSONObject to HealthyantraAccountApi.saveVerified with the
 * context.
 */
package com.ixledor.ui

import android.content.Context
import org.json.JSONObject

private suspend fun persistSession(context: Context, session: JSONObject) {
    HealthyantraAccountApi.saveVerified(context, session)
}
