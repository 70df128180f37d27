/*
 * Switch callback that updates the rhythm-screening state, then writes the same value under the
 * key noop.rhythmScreening through NoopPrefs.of(context).edit().
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class RhythmScreeningToggle(
    private val context: Context,
    private val rhythmEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        rhythmEnabled.value = on
        // Both branches write to the same key, so the stored flag always equals on.
        if (on) {
            NoopPrefs.of(context).edit()
                .putBoolean("noop.rhythmScreening", true)
                .apply()
        } else {
            // Turning off just clears the flag.
            NoopPrefs.of(context).edit()
                .putBoolean("noop.rhythmScreening", false)
                .apply()
        }
    }
}
