package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Auto-detect workouts — lambda body lifted. Mirrors the new value
// into the local state and stores it in the prefs.
internal class AutoDetectWorkoutsToggle(
    private val context: Context,
    private val autoDetectWorkoutsState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        autoDetectWorkoutsState.value = enabled
        // The pref holds the lasting value and the local state mirrors it, so both always get the
        // same flag.
        NoopPrefs.setAutoDetectWorkouts(context, enabled)
    }
}
