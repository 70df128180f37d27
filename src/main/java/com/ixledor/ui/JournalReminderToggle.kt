package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Journal reminder — lambda body lifted. Captures: context and the
// journal reminder state. This toggle forwards to the pref store
// and mirrors the new value into the local Compose state.
internal class JournalReminderToggle(
    private val context: Context,
    private val journalReminderState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        // Compose state is written before the pref, so the switch redraws even when the pref write
        // fails.
        journalReminderState.value = enabled
        NoopPrefs.setJournalReminderEnabled(context, enabled)
    }
}
