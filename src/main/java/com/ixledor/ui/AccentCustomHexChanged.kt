package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

/** Commit handler for the custom accent hex input; stores the hex as given. */
internal class AccentCustomHexChanged(
    private val context: Context,
    private val accentCustomHexDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(hex: String) {
        // State and prefs receive the identical string, so an empty one is saved too.
        accentCustomHexDelegate.value = hex
        AccentPrefs.setCustomHex(context, hex)
    }
}
