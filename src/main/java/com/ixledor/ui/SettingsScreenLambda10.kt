/*
 * Renders the strap connection and background-behaviour part of the settings screen as a callable
 * Compose object, with all state holders, the view model and a coroutine scope passed in through
 * the constructor. Each recomposition reads `live.value` once into `s` and derives the status
 * pills, the scan and disconnect buttons and the rename controls from that snapshot. Every toggle
 * uses the same pattern: it writes its own `MutableState` first, so the control flips at once, and
 * then forwards the new value to the matching `AppViewModel` setter. The keep-alive nudge watches
 * the lifecycle so it can re-check the battery exemption, and the log export runs on `scope` while
 * `strapLogBusy` disables its button.
 */
package com.ixledor.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ixledor.R
import com.ixledor.ble.BackgroundHealth
import com.ixledor.ble.LiveState
import com.ixledor.ui.LogExport.shareStrapLog
import com.ixledor.testcentre.TestCentre
import com.ixledor.testcentre.TestDomain
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SettingsScreenLambda10(
    private val context: Context,
    private val live: State<LiveState>,
    private val requestScan: () -> Unit,
    private val vm: AppViewModel,
    private val advertisingNameProbe: State<String?>,
    private val backgroundConnection: MutableState<Boolean>,
    private val fastHistorySync: MutableState<Boolean>,
    private val fastLinkPhy: MutableState<Boolean>,
    private val continuousHrv: MutableState<Boolean>,
    private val continuousHrvOvernight: MutableState<Boolean>,
    private val hrvWindow: MutableState<HrvWindow>,
    private val strapLogBusy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val showModelComparison: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading `live.value` here subscribes this composition to `LiveState` changes, so any
        // field change recomposes the whole section; every branch below reads the same snapshot
        // `s`.
        val s = live.value
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The title and tone both come from the three bond flags, so the pill's wording
                // and colour always agree; it pulses only while `s.connected` is true.
                StatePill(
                    strapStatusTitle(s.encryptedBond, s.bonded, s.connected),
                    strapTone(s.encryptedBond, s.bonded, s.connected),
                    pulsing = s.connected
                )
                // The battery pill is skipped entirely while `batteryPct` is null. The percentage
                // is rounded for display, so 72.6 shows as 73. The charging suffix is added only
                // when `charging == true`; otherwise an empty string is passed, so the format
                // argument adds nothing.
                s.batteryPct?.let { pct ->
                    StatePill(
                        uiString(
                            R.string.l10n_settings_screen_battery_pct_roundtoint_e02e2891,
                            pct.roundToInt(),
                            if (s.charging == true) " · ${uiString(R.string.l10n_live_screen_charging_5f99fe21)}" else ""
                        ),
                        batteryTone(pct),
                        false
                    )
                }
            }
            // Unlike the pills, the detail line also takes `s.scanning`, so it can describe an
            // active search as well as the bond state.
            Text(
                strapStatusDetail(s.encryptedBond, s.bonded, s.connected, s.scanning),
                style = NoopType.subhead,
                color = Palette.textSecondary
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // The button is disabled while a scan runs, so a second scan cannot be requested,
                // and its label switches to the searching text for that time.
                NoopButton(if (s.scanning) "Searching…" else "Re-scan", Icons.Filled.Refresh, kind = NoopButtonKind.Primary, enabled = !s.scanning, onClick = { requestScan() })
                // Enabled when the strap is either connected or bonded, so a bonded strap that is
                // not currently connected can still be dropped.
                NoopButton(uiString(R.string.l10n_settings_screen_disconnect_ed28e068), Icons.Filled.Cancel, kind = NoopButtonKind.Secondary,
                    enabled = s.connected || s.bonded, onClick = { vm.disconnect() })
            }
            // Renaming a WHOOP 5.0 strap is experimental: the rename controls are
            // only shown to testers active in the TestCentre CONNECTION domain.
            val fiveMgRenameUnlocked = TestCentre.from(context)
                .active(TestDomain.CONNECTION)
            // There are three outcomes. A connected strap with `whoop5Detected` gets the gated
            // rename block. Any other connected strap gets the plain rename block. When nothing is
            // connected, no name section is shown at all.
            if (s.connected && s.whoop5Detected) {
                // Keyed on `advertisingName`, so the draft is rebuilt whenever the strap reports a
                // different name, for example after a rename lands. Unsaved edits are dropped at
                // that point. A null name starts the draft as an empty string.
                var nameDraft5 = remember(s.advertisingName) {
                    mutableStateOf(s.advertisingName ?: "")
                }
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(uiString(R.string.l10n_settings_screen_strap_name_350de547), style = NoopType.subhead, color = Palette.textPrimary)
                    // When locked, the heading and this not-supported notice are the only things
                    // shown; the field, the buttons and the status line all sit behind the same
                    // flag below.
                    Text(
                        if (fiveMgRenameUnlocked) uiString(R.string.l10n_settings_screen_experimental_on_a_whoop_5_0_711d5341)
                        else uiString(R.string.l10n_settings_screen_renaming_is_not_supported_on_a_02f7af2c),
                        style = NoopType.footnote, color = Palette.textTertiary
                    )
                    // Everything from the text field to the status line is shown only to testers
                    // for whom the CONNECTION domain is active.
                    if (fiveMgRenameUnlocked) {
                    // Each keystroke goes straight into `nameDraft5`; nothing is sent to the strap
                    // until Rename is tapped.
                    OutlinedTextField(
                        value = nameDraft5.value,
                        onValueChange = { nameDraft5.value = it },
                        placeholder = { Text(uiString(R.string.l10n_settings_screen_bluetooth_name_d0dc259f)) },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Palette.textPrimary,
                            unfocusedTextColor = Palette.textPrimary,
                            focusedContainerColor = Palette.surfaceInset,
                            unfocusedContainerColor = Palette.surfaceInset,
                            focusedBorderColor = Palette.accent,
                            unfocusedBorderColor = Palette.hairline,
                            cursorColor = Palette.accent
                        ),
                        modifier = Modifier.fillMaxWidth()
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Enabled only when the strap is bonded and the draft has a non-whitespace
                        // character, so "   " keeps it disabled. The sent name is trimmed, so "
                        // Strap A " is sent as "Strap A".
                        NoopButton(
                            uiString(R.string.l10n_settings_screen_rename_d3f4cb89),
                            Icons.Filled.Edit,
                            kind = NoopButtonKind.Primary,
                            enabled = s.bonded && nameDraft5.value.isNotBlank(),
                            onClick = { vm.renameStrap(nameDraft5.value.trim()) }
                        )
                        // A read-only probe that only needs a bond, not a draft. Its answer comes
                        // back through `advertisingNameProbe`, not through `renameStatus`.
                        NoopButton(
                            uiString(R.string.l10n_settings_screen_check_current_name_read_only_acb2f01a),
                            Icons.Filled.Search,
                            kind = NoopButtonKind.Secondary,
                            enabled = s.bonded,
                            onClick = { vm.checkAdvertisingName() }
                        )
                    }
                    // A pending or finished rename status takes precedence. The probe result shows
                    // only while `renameStatus` is null, and nothing is shown when both are null.
                    val nameStatus5 = s.renameStatus ?: advertisingNameProbe.value
                    if (nameStatus5 != null) {
                        Text(nameStatus5, style = NoopType.footnote, color = Palette.textSecondary)
                    }
                    }
                }
            } else if (s.connected) {
            // Same draft keying as the gated block: a new advertised name replaces whatever the
            // user had typed.
            var nameDraft = remember(s.advertisingName) {
                mutableStateOf(s.advertisingName ?: "")
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(uiString(R.string.l10n_settings_screen_strap_name_350de547), style = NoopType.subhead, color = Palette.textPrimary)
                Text(
                    uiString(R.string.l10n_settings_screen_rename_your_strap_s_bluetooth_name_6032668b),
                    style = NoopType.footnote, color = Palette.textTertiary
                )
                // The same field styling as the gated block, but here it is shown to every
                // connected strap without a tester check.
                OutlinedTextField(
                    value = nameDraft.value,
                    onValueChange = { nameDraft.value = it },
                    placeholder = { Text(uiString(R.string.l10n_settings_screen_bluetooth_name_d0dc259f)) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Palette.textPrimary,
                        unfocusedTextColor = Palette.textPrimary,
                        focusedContainerColor = Palette.surfaceInset,
                        unfocusedContainerColor = Palette.surfaceInset,
                        focusedBorderColor = Palette.accent,
                        unfocusedBorderColor = Palette.hairline,
                        cursorColor = Palette.accent
                    ),
                    modifier = Modifier.fillMaxWidth()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The same enable rule as the gated Rename: it needs a bond and a non-blank
                    // draft, and it sends the trimmed text.
                    NoopButton(
                        uiString(R.string.l10n_settings_screen_rename_d3f4cb89),
                        Icons.Filled.Edit,
                        kind = NoopButtonKind.Primary,
                        enabled = s.bonded && nameDraft.value.isNotBlank(),
                        onClick = { vm.renameStrap(nameDraft.value.trim()) }
                    )
                    // There is no probe fallback on this path; only `renameStatus` is shown. Its
                    // `weight(1f)` lets a long message take the row's remaining width beside the
                    // button.
                    val nameStatus = s.renameStatus
                    if (nameStatus != null) {
                        Text(
                            nameStatus,
                            style = NoopType.footnote, color = Palette.textSecondary,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
            }
        // Opt-in background connection toggle.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // `weight(1f)` gives the labels all the width the switch leaves over, so the switch
            // stays at the trailing edge however long the text wraps.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(uiString(R.string.l10n_settings_screen_keep_connected_in_the_background_44499d45), style = NoopType.subhead, color = Palette.textPrimary)
                Text(
                    uiString(R.string.l10n_settings_screen_keeps_streaming_from_your_strap_with_d31b4af9),
                    style = NoopType.footnote, color = Palette.textTertiary
                )
            }
            // Local state is set before calling the view model, so the switch redraws immediately
            // rather than waiting on `setBackgroundConnectionEnabled`. This same value also
            // decides, further down, whether the keep-alive nudge can appear.
            Switch(
                checked = backgroundConnection.value,
                onCheckedChange = { v ->
                    backgroundConnection.value = v
                    vm.setBackgroundConnectionEnabled(v)
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Palette.surfaceBase,
                    checkedTrackColor = Palette.accent,
                    uncheckedThumbColor = Palette.textSecondary,
                    uncheckedTrackColor = Palette.surfaceInset,
                    uncheckedBorderColor = Palette.hairline
                )
            )
        }

        // Fast history sync toggle.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                // These labels use `stringResource` directly, whereas the neighbouring rows use
                // `uiString`.
                Text(stringResource(R.string.fast_history_sync), style = NoopType.subhead, color = Palette.textPrimary)
                Text(
                    stringResource(R.string.fast_history_sync_desc),
                    style = NoopType.footnote, color = Palette.textTertiary
                )
            }
            // Same local-then-view-model order as the other switches: `fastHistorySync` is
            // updated, then `setFastHistorySyncEnabled` is called with the same value.
            Switch(
                checked = fastHistorySync.value,
                onCheckedChange = { v ->
                    fastHistorySync.value = v
                    vm.setFastHistorySyncEnabled(v)
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Palette.surfaceBase,
                    checkedTrackColor = Palette.accent,
                    uncheckedThumbColor = Palette.textSecondary,
                    uncheckedTrackColor = Palette.surfaceInset,
                    uncheckedBorderColor = Palette.hairline
                )
            )
        }

        // Fast link PHY toggle.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(stringResource(R.string.fast_link_phy), style = NoopType.subhead, color = Palette.textPrimary)
                Text(
                    stringResource(R.string.fast_link_phy_desc),
                    style = NoopType.footnote, color = Palette.textTertiary
                )
            }
            // Flips `fastLinkPhy` at once and passes the value to `setFastLinkPhyEnabled`.
            Switch(
                checked = fastLinkPhy.value,
                onCheckedChange = { v ->
                    fastLinkPhy.value = v
                    vm.setFastLinkPhyEnabled(v)
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Palette.surfaceBase,
                    checkedTrackColor = Palette.accent,
                    uncheckedThumbColor = Palette.textSecondary,
                    uncheckedTrackColor = Palette.surfaceInset,
                    uncheckedBorderColor = Palette.hairline
                )
            )
        }

        // Keep-alive nudge: only shown when background connection is on and the
        // phone vendor is known to kill background apps. Offers the
        // battery-optimisation exemption and, where one resolves, the OEM
        // auto-start screen.
        val aggressiveVendor = remember { BackgroundHealth.isAggressiveVendor() }
        // Both conditions must hold. `aggressiveVendor` is remembered without keys, so it is
        // computed once for the life of this composition, while `backgroundConnection` is re-read
        // on every pass and hides the nudge as soon as the switch is turned off.
        if (backgroundConnection.value && aggressiveVendor) {
            // Re-read the exemption when the screen resumes, so a grant made in
            // system Settings hides the nudge once the user returns.
            val lifecycleOwner = LocalLifecycleOwner.current
            // This seeds the value once when the branch enters composition; after that, only the
            // resume observer below refreshes it.
            var batteryExempt by remember {
                mutableStateOf(BackgroundHealth.isBatteryExempt(context))
            }
            // Keyed on the lifecycle owner: if the owner changes, the old observer is removed and
            // a new one is added. `onDispose` also runs when this branch leaves composition, so no
            // observer outlives the nudge.
            DisposableEffect(lifecycleOwner) {
                val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
                    if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME) {
                        // Writing the delegated state recomposes this branch, so a grant made in
                        // system settings hides the row on return.
                        batteryExempt = BackgroundHealth.isBatteryExempt(context)
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }
            // Resolved once per entry into this branch. A null result means no vendor screen was
            // found, and the auto-start link is then not drawn.
            val oemAutostart = remember {
                BackgroundHealth.oemAutostartIntent(context)
            }
            // The whole nudge row, including the auto-start link and Allow, disappears once the
            // exemption is granted.
            if (!batteryExempt) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(uiString(R.string.l10n_settings_screen_keep_noop_alive_overnight_e43b2fba), style = NoopType.subhead, color = Palette.textPrimary)
                        // The footnote is formatted with `Build.MANUFACTURER`, so it names the
                        // phone's maker as the platform reports it.
                        Text(
                            uiString(R.string.keep_alive_needed_vendor, Build.MANUFACTURER),
                            style = NoopType.footnote, color = Palette.textTertiary
                        )
                        // OEM auto-start link, only when a vendor screen resolves.
                        if (oemAutostart != null) {
                            // The link is drawn in the accent colour and made clickable, with the
                            // launch guarded so a missing vendor activity cannot take the screen
                            // down.
                            Text(
                                uiString(R.string.l10n_settings_screen_some_phones_also_need_auto_start_79b7147b),
                                style = NoopType.footnote, color = Palette.accent,
                                modifier = Modifier
                                    .padding(top = 6.dp)
                                    .clickable {
                                        // `FLAG_ACTIVITY_NEW_TASK` is needed when starting an
                                        // activity from a context that may not be an Activity.
                                        // `addFlags` ORs the flag into the remembered intent, so
                                        // repeated taps leave it unchanged.
                                        try {
                                            oemAutostart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            // `startActivity` can throw if the vendor activity no
                                            // longer resolves or is not exported; the catch
                                            // swallows it and the tap just does nothing.
                                            context.startActivity(oemAutostart)
                                        } catch (_: Throwable) {
                                            // Never crash Settings on a vendor
                                            // activity that is no longer available.
                                        }
                                    }
                            )
                        }
                    }
                    // One-tap "Allow" opens the battery exemption request, falling
                    // back to the battery settings screen if that fails.
                    Text(
                        uiString(R.string.l10n_settings_screen_allow_3ad0e369),
                        style = NoopType.subhead, color = Palette.accent,
                        modifier = Modifier
                            .clickable(
                                role = Role.Button
                            ) {
                                // Any failure of the direct exemption request falls through to
                                // `openBatterySettings`, so the user still reaches a place to
                                // grant it.
                                try {
                                    BackgroundHealth.requestBatteryExemption(context)
                                } catch (_: Throwable) {
                                    BackgroundHealth.openBatterySettings(context)
                                }
                            }
                            .padding(horizontal = 8.dp, vertical = 12.dp)
                    )
                }
            }
        }

        // Continuous HRV capture toggle.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                // The label and the footnote sit in the weighted column, leaving the
                // continuous-capture switch at the trailing edge.
                Text(uiString(R.string.l10n_settings_screen_continuous_hrv_capture_1f0805d8), style = NoopType.subhead, color = Palette.textPrimary)
                Text(
                    uiString(R.string.l10n_settings_screen_keeps_the_detailed_beat_to_beat_87b78edd),
                    style = NoopType.footnote, color = Palette.textTertiary
                )
            }
            // Turning this off only hides the overnight-only row below; it does not reset
            // `continuousHrvOvernight`, so that choice comes back when capture is turned on again.
            Switch(
                checked = continuousHrv.value,
                onCheckedChange = { v ->
                    continuousHrv.value = v
                    vm.setContinuousHrvEnabled(v)
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Palette.surfaceBase,
                    checkedTrackColor = Palette.accent,
                    uncheckedThumbColor = Palette.textSecondary,
                    uncheckedTrackColor = Palette.surfaceInset,
                    uncheckedBorderColor = Palette.hairline
                )
            )
        }

        // Overnight-only switch, shown only while continuous capture is on.
        if (continuousHrv.value) {
            // Drawn only while continuous capture is on, so the overnight preference can only be
            // changed in that state.
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(uiString(R.string.l10n_settings_screen_overnight_only_05747985), style = NoopType.subhead, color = Palette.textPrimary)
                    Text(
                        uiString(R.string.l10n_settings_screen_runs_the_continuous_hrv_stream_only_3fed47c5),
                        style = NoopType.footnote, color = Palette.textTertiary
                    )
                }
                // Flips `continuousHrvOvernight` locally and passes the same value to
                // `setContinuousHrvOvernightOnly`.
                Switch(
                    checked = continuousHrvOvernight.value,
                    onCheckedChange = { v ->
                        continuousHrvOvernight.value = v
                        vm.setContinuousHrvOvernightOnly(v)
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Palette.surfaceBase,
                        checkedTrackColor = Palette.accent,
                        uncheckedThumbColor = Palette.textSecondary,
                        uncheckedTrackColor = Palette.surfaceInset,
                        uncheckedBorderColor = Palette.hairline
                    )
                )
            }
        }
        // HRV window picker.
        SettingsFormRow(uiString(R.string.l10n_settings_screen_hrv_window_e74320b8)) {
            // A picked window goes through four steps in order: local state, the view-model
            // setter, a toast, then a forced resync replay.
            HrvWindowSection(hrvWindow) { w ->
                hrvWindow.value = w
                vm.setHrvWindow(w)
                NoopToast.info(context, R.string.hrv_window_restamped)
                // The replay is requested only after `setHrvWindow(w)` has been called, so the
                // view model already holds the new window when the resync starts.
                vm.forceResyncReplay()
            }
        }
        // A fixed footnote under the picker; it does not change with the selected window.
        Text(
            uiString(R.string.l10n_settings_screen_whole_night_is_noop_s_default_fbfff434),
            style = NoopType.footnote, color = Palette.textTertiary
        )

        // Share the strap event log for bug reports.
        NoopButton(
            uiString(R.string.l10n_settings_screen_share_strap_log_for_bug_reports_b9802500),
            Icons.Filled.Upload,
            kind = NoopButtonKind.Secondary,
            fillMaxWidth = true,
            enabled = !strapLogBusy.value,
            onClick = {
                strapLogBusy.value = true
                scope.launch {
                    // `strapLogBusy` was set to true before launching, so the button is already
                    // disabled and the busy row is showing while this export suspends.
                    val event = vm.exportIssueBundle()
                    // Busy is cleared before branching on the result, so the button comes back on
                    // both the success path and the null path.
                    strapLogBusy.value = false
                    // A null bundle is treated as a failed export and produces an error toast; no
                    // share sheet is opened.
                    if (event == null) {
                        NoopToast.error(context, R.string.share_strap_log_failed)
                    } else {
                        // Only a non-null bundle is handed to `shareStrapLog`, together with the
                        // same context used for the toasts.
                        shareStrapLog(context, event)
                    }
                }
            }
        )
        // Busy indicator while the log export runs.
        if (strapLogBusy.value) {
            // Shown for exactly as long as `strapLogBusy` is true, which matches the time the
            // share button is disabled.
            NoopBusyRow()
        }

        // WHOOP 4.0 vs 5.0 comparison; tapping opens the comparison sheet.
        val modelComparisonInteraction = remember { MutableInteractionSource() }
        // `liquidPress` and `clickable` share one interaction source, and `indication = null`
        // suppresses the default ripple. `clip` comes before `background` so the fill takes the
        // rounded shape, and `padding` comes last so the whole padded area takes the tap that
        // opens the comparison sheet.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .liquidPress(modelComparisonInteraction)
                .clip(RoundedCornerShape(10.dp))
                .background(Palette.surfaceInset)
                .border(1.dp, Palette.hairline, RoundedCornerShape(10.dp))
                .clickable(
                    interactionSource = modelComparisonInteraction,
                    indication = null
                ) { showModelComparison.value = true }
                .padding(horizontal = 14.dp, vertical = 12.dp)
                // Announce as a button; the row toggles the sheet open.
                .semantics { role = Role.Button }
        ) {
            // The icon, the weighted text column and the chevron share one row; the column takes
            // the leftover width.
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The content description is null, so accessibility services read only the text
                // beside the icon.
                HealthYantraIcon(Icons.Filled.Info, null, Modifier.size(18.dp), tint = Palette.accent)
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(uiString(R.string.l10n_settings_screen_whoop_4_0_vs_5_0_2babb05a), style = NoopType.headline, color = Palette.textPrimary)
                    Text(
                        uiString(R.string.l10n_settings_screen_what_each_strap_can_read_and_51e7d3fc),
                        style = NoopType.footnote, color = Palette.textSecondary
                    )
                }
                // A plain chevron glyph hints that the row opens more content; it carries no click
                // of its own, since the whole Box handles the tap.
                Text(
                    "›",
                    style = NoopType.title2, color = Palette.accent
                )
            }
        }
        }
    }

}
