package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Keep screen on — `(Boolean) -> Unit` lambda lifted from the
// settings screen. Captures: context and the keep-screen-on state.
internal class WorkoutKeepScreenOnToggle(
    private val context: Context,
    private val workoutKeepScreenOnState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        workoutKeepScreenOnState.value = enabled
        // The key is written inline, so readers must use the same "workoutKeepScreenOn" string.
        // apply() saves to disk asynchronously.
        NoopPrefs.of(context).edit().putBoolean("workoutKeepScreenOn", enabled).apply()
    }
}
