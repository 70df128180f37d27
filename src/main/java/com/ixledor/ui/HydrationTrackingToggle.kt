package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Hydration tracking — lambda body lifted. Captures: context
// (for prefs) and the hydration tracking state.
internal class HydrationTrackingToggle(
    private val context: Context,
    private val hydrationTrackingState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        // The switch updates before the pref write, so if that write throws, the new value still
        // shows.
        hydrationTrackingState.value = enabled
        NoopPrefs.setHydrationTracking(context, enabled)
    }
}
