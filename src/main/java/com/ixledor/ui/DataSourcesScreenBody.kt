/*
 * Renders the Health Connect part of the data-sources screen and turns its controls into calls on
 * the view model, the importer and the sync helpers. The caller owns the import counters and a
 * shared busy flag, all passed in as state holders. The import button and the first auto-sync pull
 * each follow the same steps: set busy, run HcImport.run with every counter holder, then clear
 * busy. Because the button is enabled only while busy is false, it stays disabled while either of
 * them runs. The write-back switch and the permission-denied status row share one sequence:
 * request write permission, then VO2 max permission if write was granted, then a forced backfill.
 */
package com.ixledor.ui

import android.content.Context
import android.text.format.DateUtils
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ingest.HealthConnectImporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Health Connect section body: import summary, category selector, import button,
 * auto-sync toggle with its interval picker and last-sync readout, and the
 * write-back toggle with its status row.
 */
@Composable
internal fun HealthConnectContent(
    healthConnectAvailable: Boolean,
    hcDays: MutableState<Int?>,
    hcWorkouts: MutableState<Int?>,
    hcReadCategories: MutableState<Set<HealthConnectImporter.ImportCategory>>,
    context: Context,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    vm: AppViewModel,
    whoopDays: MutableState<Int?>,
    whoopWorkouts: MutableState<Int?>,
    whoopHasHr: MutableState<Boolean>,
    appleDays: MutableState<Int?>,
    appleWorkouts: MutableState<Int?>,
    nutritionDays: MutableState<Int?>,
    nutritionWeighIns: MutableState<Int?>,
    liftingWorkouts: MutableState<Int?>,
    activityFiles: MutableState<Int?>,
    xiaomiDays: MutableState<Int?>,
    wearableDays: MutableState<Int?>,
    hcAutoSync: State<Boolean>,
    hcSyncHours: State<Int>,
    hcLastSync: State<Long>,
    hcWriteback: State<Boolean>,
    hcVo2MaxPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    hcWritePermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    hcWbStatus: State<HcWritebackStatus>,
) {
    // A null count is read as 0 here, so the summary appears when either count is above zero. For
    // example, hcDays = null and hcWorkouts = 3 shows the pill, with "—" for days and "3
    // workouts".
    val hcHas = (hcDays.value ?: 0) > 0 || (hcWorkouts.value ?: 0) > 0
    if (hcHas) {
        StatePill(uiString(R.string.l10n_data_sources_screen_imported_434eb26f), StrandTone.Accent, true)
        // The two fields show different placeholders for null: days shows a dash, while workouts
        // shows "Counting…".
        CountLine(
            days = hcDays.value?.let { "$it days" } ?: "—",
            workouts = hcWorkouts.value?.let { "$it workouts" } ?: "Counting…",
        )
    }

    // Every control below needs Health Connect on the device; otherwise only the roadmap note is
    // shown.
    if (healthConnectAvailable) {
        // Choose which Health Connect data to read on the next import.
        HealthConnectCategorySelector(
            selected = hcReadCategories.value,
            onSelectionChange = { updated ->
                hcReadCategories.value = updated
                HealthConnectImporter.saveSelectedCategories(context, updated)
            },
        )

        // Tying enabled to busy keeps the button disabled while this import or the auto-sync
        // backfill below is running.
        BackupButton(
            title = uiString(R.string.l10n_data_sources_screen_import_from_health_connect_35d55e21),
            icon = Icons.Filled.FileUpload,
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                scope.launch {
                    // Setting busy first disables the button as soon as the coroutine starts,
                    // before the import begins.
                    busy.value = true
                    // Earlier done and error events are cleared before the run, so what is left
                    // afterwards comes from this import.
                    SettingsEvents.clearImportDone()
                    SettingsEvents.clearImportError()
                    // The categories are read when the button is tapped. Every source's counter
                    // holder is passed, not only the two Health Connect ones.
                    HcImport.run(
                        context = context,
                        hcPermissionLauncher = hcPermissionLauncher,
                        categories = hcReadCategories.value,
                        vm = vm,
                        whoopDays = whoopDays,
                        whoopWorkouts = whoopWorkouts,
                        whoopHasHr = whoopHasHr,
                        appleDays = appleDays,
                        appleWorkouts = appleWorkouts,
                        hcDays = hcDays,
                        hcWorkouts = hcWorkouts,
                        nutritionDays = nutritionDays,
                        nutritionWeighIns = nutritionWeighIns,
                        liftingWorkouts = liftingWorkouts,
                        activityFiles = activityFiles,
                        xiaomiDays = xiaomiDays,
                        wearableDays = wearableDays,
                    )
                    // Busy is reset only after run returns, which re-enables the button.
                    busy.value = false
                }
            },
        )

        // Auto-sync: when on, new Health Connect data is re-pulled periodically.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the text column all the spare width, so the switch sits at the row's
            // end.
            Column(modifier = Modifier.weight(1f)) {
                // Title of the auto-sync toggle.
                Text(
                    text = uiString(R.string.l10n_data_sources_screen_auto_sync_periodically_5f3041e8),
                    style = NoopType.subhead,
                    color = Palette.textPrimary,
                )
                // Secondary line under the title, drawn in the tertiary colour.
                Text(
                    text = uiString(R.string.l10n_data_sources_screen_re_pull_new_health_connect_data_3e9c3914),
                    style = NoopType.footnote,
                    color = Palette.textTertiary,
                )
            }
            // The checked value is read from hcAutoSync, so the switch shows whatever that state
            // holds rather than the value just tapped.
            Switch(
                checked = hcAutoSync.value,
                onCheckedChange = { on ->
                    vm.setHealthConnectAutoSync(on)
                    if (on) {
                        // With no earlier import, run a history backfill; otherwise just sync.
                        scope.launch {
                            // A last-import time of 0 means no import has run yet. In that case
                            // the first sync pulls HISTORY_BACKFILL_DAYS of history through the
                            // full import instead of a plain sync.
                            // An import in progress is waited for, so no second one runs
                            // alongside it; a Health Connect import counts as the first pull.
                            snapshotFlow { busy.value }.first { !it }
                            // The last-import time is read after the wait for busy, so an import
                            // that has just finished is taken into account. When it is nonzero,
                            // only HealthConnectSync.run is called.
                            if (HealthConnectImporter.getLastImportMillis(context) == 0L) {
                                // Busy is set so the import button stays disabled during the
                                // backfill, just as it does for a manual import.
                                busy.value = true
                                HcImport.run(
                                    context = context,
                                    hcPermissionLauncher = hcPermissionLauncher,
                                    categories = hcReadCategories.value,
                                    vm = vm,
                                    whoopDays = whoopDays,
                                    whoopWorkouts = whoopWorkouts,
                                    whoopHasHr = whoopHasHr,
                                    appleDays = appleDays,
                                    appleWorkouts = appleWorkouts,
                                    hcDays = hcDays,
                                    hcWorkouts = hcWorkouts,
                                    nutritionDays = nutritionDays,
                                    nutritionWeighIns = nutritionWeighIns,
                                    liftingWorkouts = liftingWorkouts,
                                    activityFiles = activityFiles,
                                    xiaomiDays = xiaomiDays,
                                    wearableDays = wearableDays,
                                    importDays = HealthConnectImporter.HISTORY_BACKFILL_DAYS,
                                )
                                busy.value = false
                            } else {
                                // The plain sync leaves busy alone, so the import button stays
                                // enabled while it runs.
                                HealthConnectSync.run(context)
                            }
                        }
                    } else {
                        // Turning the switch off cancels the sync and does not wait for busy.
                        HealthConnectSync.cancel(context)
                    }
                },
                modifier = Modifier.semantics {
                    // Screen readers announce the control as a switch.
                    role = Role.Switch
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Palette.surfaceBase,
                    checkedTrackColor = Palette.accent,
                    uncheckedThumbColor = Palette.textSecondary,
                    uncheckedTrackColor = Palette.surfaceInset,
                    uncheckedBorderColor = Palette.hairline,
                ),
            )
        }

        // The interval picker and the last-sync line are shown only while auto-sync is on.
        if (hcAutoSync.value) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Label placed before the 6, 12 and 24 hour options; picking one passes the hour
                // count straight to the view model.
                Text(
                    text = uiString(R.string.l10n_data_sources_screen_every_3560d90b),
                    style = NoopType.footnote,
                    color = Palette.textSecondary,
                )
                // Sync interval in hours.
                SegmentedPillControl(
                    options = listOf(6, 12, 24),
                    selected = hcSyncHours.value,
                    label = { "${it}h" },
                    onSelect = { hours -> vm.setHealthConnectSyncIntervalHours(hours) },
                )
            }
            // A value of 0 means no sync has been recorded and shows "not yet". Any other value is
            // rendered relative to the current time, so a sync two hours ago reads "2 hours ago".
            val last = hcLastSync.value
            Text(
                text = uiString(
                    R.string.l10n_data_sources_screen_last_sync_b793ffab,
                    if (last == 0L) "not yet"
                    else DateUtils.getRelativeTimeSpanString(last).toString(),
                ),
                style = NoopType.footnote,
                color = Palette.textTertiary,
            )
        }

        // Write-back: opt-in toggle that writes the metrics NoOp computes into
        // Health Connect.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 again pushes the switch to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                // Title of the write-back toggle.
                Text(
                    text = uiString(R.string.l10n_data_sources_screen_share_back_to_health_connect_1d578f4a),
                    style = NoopType.subhead,
                    color = Palette.textPrimary,
                )
                // Explanatory line under the title.
                Text(
                    text = uiString(R.string.l10n_data_sources_screen_write_the_metrics_noop_computes_from_439940c2),
                    style = NoopType.footnote,
                    color = Palette.textTertiary,
                )
            }
            // Only switching on triggers further work. Switching off just passes false to the view
            // model, with no cancel call like the one auto-sync makes.
            Switch(
                checked = hcWriteback.value,
                onCheckedChange = { on ->
                    vm.setHealthConnectWriteBack(on)
                    if (on) {
                        // Request the write permissions, then backfill the local history.
                        scope.launch {
                            // This suspends until the permission result is known. VO2 max
                            // permission is requested only when write permission was granted,
                            // through its own launcher.
                            val granted = HealthConnectAdapter.requestWritePermissions(
                                context, hcWritePermissionLauncher,
                            )
                            // When write permission is refused, the VO2 max request is skipped.
                            if (granted) {
                                requestVo2MaxWriteBestEffort(context, hcVo2MaxPermissionLauncher)
                            }
                            // The backfill runs whether or not permission was granted, always with
                            // force = true.
                            vm.runHealthConnectBackfillIfNeeded(context, force = true)
                        }
                    }
                },
                modifier = Modifier.semantics {
                    // Same switch role as the auto-sync toggle.
                    role = Role.Switch
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Palette.surfaceBase,
                    checkedTrackColor = Palette.accent,
                    uncheckedThumbColor = Palette.textSecondary,
                    uncheckedTrackColor = Palette.surfaceInset,
                    uncheckedBorderColor = Palette.hairline,
                ),
            )
        }
        // The status row appears only when write-back is on and the status carries a code.
        val wb = hcWbStatus.value
        if (hcWriteback.value && wb.code.isNotEmpty()) {
            // Any code other than the two named ones falls to the else branch, which shows the
            // time from atMs relative to now.
            when (wb.code) {
                "PERMISSION_DENIED" -> Text(
                    text = uiString(R.string.l10n_data_sources_screen_sharing_paused_health_connect_permission_was_e8950315),
                    style = NoopType.footnote,
                    color = Palette.accent,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Tapping the denied message repeats the switch's sequence: request
                            // write permission, then VO2 max if granted, then a forced backfill.
                            scope.launch {
                                val granted = HealthConnectAdapter.requestWritePermissions(
                                    context, hcWritePermissionLauncher,
                                )
                                if (granted) {
                                    requestVo2MaxWriteBestEffort(context, hcVo2MaxPermissionLauncher)
                                }
                                vm.runHealthConnectBackfillIfNeeded(context, force = true)
                            }
                        },
                )
                "REMOTE_ERROR" -> Text(
                    text = uiString(R.string.l10n_data_sources_screen_last_share_didn_t_finish_noop_0d6c27f0),
                    style = NoopType.footnote,
                    color = Palette.accent,
                )
                else -> Text(
                    text = uiString(R.string.l10n_data_sources_screen_last_shared_6bf8389c, DateUtils.getRelativeTimeSpanString(wb.atMs).toString()),
                    style = NoopType.footnote,
                    color = Palette.textTertiary,
                )
            }
        }
    } else {
        // Shown in place of every control above when Health Connect is not available.
        RoadmapNote("Health Connect isn't set up on this device. Install it from Google Play, then return here to import.")
    }
}
