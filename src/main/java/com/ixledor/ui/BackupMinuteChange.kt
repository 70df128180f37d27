package com.ixledor.ui

import androidx.compose.foundation.layout.RowScope

// Persists the chosen minute and applies the new backup time; a failure to
// apply it is ignored.
private class BackupMinuteChange(
    private val context: android.content.Context,
    private val scope: RowScope,
    private val backupMinute: androidx.compose.runtime.MutableState<Int>,
) {
    operator fun invoke(m: Int) {
        backupMinute.value = m
        BackupAutoPrefs.setBackupTimeOfDayMinutes(context, m)
        // Any exception from rescheduling is swallowed; the new minute stays in state and prefs.
        runCatching { DailyBackupSchedule.reschedule(context) }
    }
}
