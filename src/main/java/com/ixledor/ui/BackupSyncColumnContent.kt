/*
 * Renders the backup settings column: an auto-backup switch, a keep-count dropdown, a time-of-day
 * chip, a last-backup status line, an optional stale warning and a manual backup button. The
 * caller owns every piece of state as a MutableState holder. The composable reads those holders,
 * and the three factory functions below build the callbacks that write them. The two settings
 * callbacks update their holder at once and then launch persistence on the given scope. The manual
 * action does all of its work, including toggling busy, inside a launched coroutine. The switch,
 * the keep-count button and the manual button are enabled only while a folder URI is set and busy
 * is false.
 */
package com.ixledor.ui

import android.content.Context
import android.net.Uri
import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * keepMenu is the open or closed flag for the keep-count dropdown. lastMs holds the last backup
 * time in epoch milliseconds, and 0 or less means no backup yet.
 */
@Composable
internal fun BackupSyncColumnContent(
    keep: MutableState<Int>,
    auto: MutableState<Boolean>,
    treeUri: MutableState<Uri?>,
    busy: MutableState<Boolean>,
    context: Context,
    keepMenu: MutableState<Boolean>,
    backupMinute: MutableState<Int>,
    lastMs: MutableState<Long>,
    scope: CoroutineScope,
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // Toggle row
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    uiString(R.string.l10n_backup_sync_screen_daily_auto_backup_e5627357),
                    color = Palette.textPrimary, style = NoopType.body,
                )
                // keep.value is formatted into this footnote, so changing the keep count
                // recomposes the text with the new number.
                Text(
                    uiString(R.string.l10n_backup_sync_screen_writes_a_fresh_dated_backup_to_bd964fc5, keep.value),
                    color = Palette.textTertiary, style = NoopType.footnote,
                )
            }
            Spacer(Modifier.width(16.dp))
            // The switch still shows auto.value when it is disabled. With no folder linked, a
            // switch that was left on appears checked but cannot be flipped.
            Switch(
                checked = auto.value,
                onCheckedChange = autoBackupToggled(context, scope, auto),
                enabled = (treeUri.value != null) && !busy.value,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Palette.surfaceBase,
                    checkedTrackColor = Palette.accent,
                    uncheckedThumbColor = Palette.textSecondary,
                    uncheckedTrackColor = Palette.surfaceInset,
                    uncheckedBorderColor = Palette.hairline,
                ),
            )
        }

        // Keep-last-N dropdown
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    uiString(R.string.l10n_backup_sync_screen_keep_last_snapshots_cd5c9ea9),
                    color = Palette.textPrimary, style = NoopType.body,
                )
                Text(
                    uiString(R.string.l10n_backup_sync_screen_older_backups_beyond_this_many_are_00b7daa6),
                    color = Palette.textTertiary, style = NoopType.footnote,
                )
            }
            Spacer(Modifier.width(16.dp))
            // The Box anchors the DropdownMenu to the TextButton. Both read the same keepMenu
            // flag: the button sets it to true and dismissing the menu sets it to false.
            Box {
                TextButton(
                    onClick = remember { { keepMenu.value = true } },
                    enabled = (treeUri.value != null) && !busy.value,
                ) {
                    keepCountLabel(keep)
                }
                DropdownMenu(
                    expanded = keepMenu.value,
                    onDismissRequest = remember { { keepMenu.value = false } },
                ) {
                    keepMenuItems(keep, context, keepMenu)
                }
            }
        }

        // Backup time-of-day chip
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    uiString(R.string.l10n_backup_sync_screen_backup_time_81557aaa),
                    color = Palette.textPrimary, style = NoopType.body,
                )
                Text(
                    uiString(R.string.l10n_backup_sync_screen_roughly_when_the_daily_backup_runs_71de04e1),
                    color = Palette.textTertiary, style = NoopType.footnote,
                )
            }
            Spacer(Modifier.width(16.dp))
            // The chip's onChange updates backupMinute at once, so the chip redraws before the
            // preference write finishes.
            TimeChip(
                minuteOfDay = backupMinute.value,
                contentDescription = "Daily backup time",
                onChange = backupMinuteChanged(context, scope, backupMinute),
            )
        }

        // Status
        Text(
            if (lastMs.value > 0L) "Last backup: " +
                DateUtils.getRelativeTimeSpanString(lastMs.value)
            else "No backup yet.",
            color = Palette.textTertiary, style = NoopType.caption,
        )

        // Stale warning — auto-backup on, a folder is linked, a backup has
        // run before, and it is considered stale (see BackupSync.isBackupStale).
        // Display only — nothing is retried here.
        val stale = auto.value && treeUri.value != null && lastMs.value > 0L &&
            BackupSync.isBackupStale(lastMs.value, System.currentTimeMillis())
        // Because lastMs must be above 0 for stale to be true, the warning never appears alongside
        // the "No backup yet." status. The current time is read on each recomposition, so the
        // check is only re-evaluated when something else recomposes this column.
        if (stale) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                HealthYantraIcon(
                    Icons.Filled.Warning, contentDescription = null,
                    modifier = Modifier.size(16.dp), tint = Palette.statusWarning,
                )
                Text(
                    uiString(R.string.l10n_backup_sync_screen_auto_backup_hasn_t_run_in_e3cd484e),
                    modifier = Modifier.weight(1f),
                    color = Palette.statusWarning, style = NoopType.caption,
                )
            }
        }

        // Manual trigger
        NoopButton(
            label = if (busy.value) "Working…" else "Back up now",
            icon = Icons.Filled.CloudUpload,
            primary = true,
            enabled = (treeUri.value != null) && !busy.value,
            onClick = backUpNowAction(scope, busy, context, lastMs),
        )
    }
}

/**
 * Builds the time chip callback. It takes a minute-of-day value (for example, 90 for 01:30),
 * stores it in the holder and then persists it in a launched coroutine without changing it.
 */
internal fun backupMinuteChanged(
    context: Context,
    scope: CoroutineScope,
    backupMinute: MutableState<Int>,
): (Int) -> Unit = {
    backupMinute.value = it
                scope.launch { BackupAutoPrefs.setBackupTimeOfDayMinutes(context, it) }
}

internal fun backUpNowAction(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    context: Context,
    lastMs: MutableState<Long>,
): () -> Unit = {
    scope.launch {
                    // Setting busy first disables the switch, the keep-count button and this
                    // button, and changes the label to "Working…" while the backup runs.
                    busy.value = true
                    val result = BackupSync.backupNow(context, reason = BackupSync.REASON_MANUAL)
                    // busy is cleared only after backupNow returns. lastMs then takes result.atMs,
                    // which recomposes the status line and re-evaluates the stale check.
                    busy.value = false
                    lastMs.value = result.atMs
                    // The message from the result is shown in every case, so whatever backupNow
                    // reports reaches the user.
                    snackToast(context, result.message)
                }
}

/**
 * Builds the switch callback. It updates auto at once so the switch moves without waiting, then
 * writes the preference and reschedules.
 */
internal fun autoBackupToggled(
    context: Context,
    scope: CoroutineScope,
    auto: MutableState<Boolean>,
): (Boolean) -> Unit = {
    auto.value = it
                scope.launch {
                    BackupAutoPrefs.setAutoDailyEnabled(context, it)
                    // reschedule starts only after setAutoDailyEnabled returns, because both calls
                    // run one after the other in the same coroutine.
                    DailyBackupSchedule.reschedule(context)
                }
}
