/*
 * Reads the stored account's signed-in flag, display name and subscription from secure
 * preferences.
 */
package com.ixledor.ui

import android.content.Context
import com.ixledor.data.SecurePrefs

private fun loadAccountPrefs(context: Context): Triple<Boolean, String, String> {
    val p = SecurePrefs.of(context, "healthyantra_account")
    // Any saved token counts as signed in.
    val signedIn = p.getString("token", null) != null
    return Triple(
        signedIn,
        p.getString("displayName", "") ?: "",
        p.getString("subscription", "") ?: "",
    )
}
