package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState

// Flip the toggle, persist it, and reschedule; a failed reschedule is ignored.
internal class AutoToggleHandler(
    private val context: Context,
    private val auto: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        auto.value = it
        BackupAutoPrefs.setAutoDailyEnabled(context, it)
        // State and preference are already updated, so the toggle stays changed even if
        // rescheduling throws.
        runCatching { DailyBackupSchedule.reschedule(context) }
    }
}
