package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Beta gate — `(Boolean) -> Unit` lambda lifted from the settings
// screen. Captures: context and the live sessions beta state.
internal class LiveSessionsBetaToggle(
    private val context: Context,
    private val liveSessionsBetaState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        liveSessionsBetaState.value = enabled
        // This gate is stored through LiveSessionPrefs, not NoopPrefs, so readers must check that
        // store.
        LiveSessionPrefs.setEnabled(context, enabled)
    }
}
