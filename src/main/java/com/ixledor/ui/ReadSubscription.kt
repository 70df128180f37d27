package com.ixledor.ui

import android.content.Context
import com.ixledor.data.SecurePrefs

/**
 * Read the persisted subscription tier from the account's secure prefs, or empty if none is stored.
 */
private suspend fun readSubscription(context: Context): String {
    val prefs = SecurePrefs.of(context, "healthyantra_account")
    // The ?: turns a null from getString into empty.
    return prefs.getString("subscription", "") ?: ""
}
