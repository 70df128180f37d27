/*
 * Draws a settings column of experimental switches, help captions and action buttons. The column
 * reads Compose state handed in through the constructor and writes changes back both to that state
 * and to PuffinExperiment setters. Each switch callback first assigns its MutableState, so the
 * screen recomposes, and then forwards the same Boolean to its setter. Action buttons call
 * AppViewModel methods. Their enabled flags come from the current LiveState (bonded,
 * encryptedBond, worn) and ecgVariantIsMG. The deep-data switch behaves differently: turning it on
 * commits at once, while turning it off only raises confirmingDeepDataDisableState.
 * r22DisableReportState controls the closing status block and also whether the R22 button can be
 * pressed.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ble.LiveState
import com.ixledor.ble.PuffinExperiment
import com.ixledor.protocol.EcgRawDataGateReport

/**
 * Holds only references passed in by its creator and keeps no state of its own. Every value drawn
 * is read from those State objects while composing, so a change to any of them redraws this
 * content. r22FlagCount is the total that the accepted-flags counter in LiveState is compared
 * against.
 */
@Suppress("SpellCheckingInspection")
internal class SettingsScreenContent(
    private val r22FlagCount: Int,
    private val puffinExperimentState: MutableState<Boolean>,
    private val puffinExperiment: PuffinExperiment,
    private val broadcastHrState: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val explicitBondState: MutableState<Boolean>,
    private val unbondedOffloadState: MutableState<Boolean>,
    private val helloDespiteRefusalState: MutableState<Boolean>,
    private val ecgRawDataState: MutableState<Boolean>,
    private val ecgVariantIsMG: Boolean,
    private val liveState: State<LiveState>,
    private val ecgGateReportState: State<EcgRawDataGateReport?>,
    private val deepDataState: MutableState<Boolean>,
    private val confirmingDeepDataDisableState: MutableState<Boolean>,
    private val r22DisableReportState: State<String?>,
) {
    /**
     * As an operator invoke, an instance is called like a composable function, for example
     * content(). Each .value read inside subscribes this composition to that state.
     */
    @Suppress("SpellCheckingInspection")
    @Composable
    operator fun invoke() {
        // Every toggle row gives its label weight(1f), so the label fills the spare width and
        // pushes the switch to the row's right edge.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(text = uiString(R.string.l10n_settings_screen_try_whoop_5_mg_protocol_probes_1d584653), modifier = Modifier.weight(1f), color = Palette.textPrimary, style = NoopType.subhead)
                // The state is assigned before setEnabled runs, so if the setter throws, the
                // switch already shows the new position. mergeDescendants = false keeps the switch
                // as its own accessibility node with its own description.
                Switch(checked = puffinExperimentState.value, onCheckedChange = { it -> puffinExperimentState.value = it; puffinExperiment.setEnabled(it); Unit }, modifier = Modifier.semantics(mergeDescendants = false) { contentDescription = uiString(R.string.settings_puffin_experimental_a11y) }, colors = SwitchDefaults.colors(checkedTrackColor = Palette.accent, checkedThumbColor = Palette.surfaceBase, uncheckedTrackColor = Palette.surfaceInset, uncheckedThumbColor = Palette.textSecondary, uncheckedBorderColor = Palette.hairline), thumbContent = null)
            }
            Text(text = uiString(R.string.l10n_settings_screen_on_a_5_mg_connection_noop_4557c8f8), color = Palette.textTertiary, style = NoopType.caption)
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(text = uiString(R.string.l10n_settings_screen_broadcast_strap_hr_garmin_ant_a39d0654), modifier = Modifier.weight(1f), color = Palette.textPrimary, style = NoopType.subhead)
                // Unlike the other switches, turning this one on also calls
                // vm.ensureBiometricStreaming() after the setter. Turning it off only informs the
                // setter and leaves streaming as it is.
                Switch(checked = broadcastHrState.value, onCheckedChange = { it ->
                    broadcastHrState.value = it
                    puffinExperiment.setBroadcastHrEnabled(it)
                    if (it) vm.ensureBiometricStreaming()
                    Unit }, modifier = Modifier.semantics(mergeDescendants = false) { contentDescription = uiString(R.string.settings_broadcast_hr_a11y) }, colors = SwitchDefaults.colors(checkedTrackColor = Palette.accent, checkedThumbColor = Palette.surfaceBase, uncheckedTrackColor = Palette.surfaceInset, uncheckedThumbColor = Palette.textSecondary, uncheckedBorderColor = Palette.hairline), thumbContent = null)
            }
            Text(text = uiString(R.string.l10n_settings_screen_makes_your_whoop_5_0_mg_b26b94c7), color = Palette.textTertiary, style = NoopType.caption)
            // Puffin explicit-bond toggle.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(text = uiString(R.string.l10n_settings_screen_ask_android_to_pair_experimental_250a81e9), modifier = Modifier.weight(1f), color = Palette.textPrimary, style = NoopType.subhead)
                // Same pattern as the toggles above: mirror the value into the state, then pass it
                // to the matching PuffinExperiment setter.
                Switch(checked = explicitBondState.value, onCheckedChange = { it -> explicitBondState.value = it; puffinExperiment.setExplicitBondEnabled(it); Unit }, modifier = Modifier.semantics(mergeDescendants = false) { contentDescription = uiString(R.string.settings_puffin_explicit_bond_a11y) }, colors = SwitchDefaults.colors(checkedTrackColor = Palette.accent, checkedThumbColor = Palette.surfaceBase, uncheckedTrackColor = Palette.surfaceInset, uncheckedThumbColor = Palette.textSecondary, uncheckedBorderColor = Palette.hairline), thumbContent = null)
            }
            // Unbonded Puffin history offload toggle.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(text = uiString(R.string.l10n_settings_screen_try_history_sync_without_pairing_experimental_54c31ea2), modifier = Modifier.weight(1f), color = Palette.textPrimary, style = NoopType.subhead)
                // Only the setting changes here; nothing is sent from this callback.
                Switch(checked = unbondedOffloadState.value, onCheckedChange = { it -> unbondedOffloadState.value = it; puffinExperiment.setAllowUnbondedOffloadEnabled(it); Unit }, modifier = Modifier.semantics(mergeDescendants = false) { contentDescription = uiString(R.string.settings_puffin_unbonded_offload_a11y) }, colors = SwitchDefaults.colors(checkedTrackColor = Palette.accent, checkedThumbColor = Palette.surfaceBase, uncheckedTrackColor = Palette.surfaceInset, uncheckedThumbColor = Palette.textSecondary, uncheckedBorderColor = Palette.hairline), thumbContent = null)
            }
            // Send HELLO even after the strap refused the bond.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(text = uiString(R.string.l10n_settings_screen_send_hello_despite_bond_refusal_experimental_2f8de795), modifier = Modifier.weight(1f), color = Palette.textPrimary, style = NoopType.subhead)
                // Uses the same write order as the other switches: state first, then
                // setEnabled-style setter.
                Switch(checked = helloDespiteRefusalState.value, onCheckedChange = { it -> helloDespiteRefusalState.value = it; puffinExperiment.setSendHelloDespiteBondRefusalEnabled(it); Unit }, modifier = Modifier.semantics(mergeDescendants = false) { contentDescription = uiString(R.string.settings_puffin_hello_despite_refusal_a11y) }, colors = SwitchDefaults.colors(checkedTrackColor = Palette.accent, checkedThumbColor = Palette.surfaceBase, uncheckedTrackColor = Palette.surfaceInset, uncheckedThumbColor = Palette.textSecondary, uncheckedBorderColor = Palette.hairline), thumbContent = null)
            }
            // One shared caption sits below the three pairing-related toggles and is always shown.
            Text(text = uiString(R.string.l10n_settings_screen_noop_has_always_hoped_that_writing_19967036), color = Palette.textTertiary, style = NoopType.caption)

            // ECG raw-data gate; the turn-on/off buttons need a bonded MG strap.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(text = uiString(R.string.l10n_settings_screen_ecg_raw_data_gate_whoop_mg_only), modifier = Modifier.weight(1f), color = Palette.textPrimary, style = NoopType.subhead)
                // This switch only records the gate setting. Sending anything to the strap is left
                // to the turn-on and turn-off buttons shown below it.
                Switch(checked = ecgRawDataState.value, onCheckedChange = { it -> ecgRawDataState.value = it; puffinExperiment.setEcgRawDataGateEnabled(it); Unit }, modifier = Modifier.semantics(mergeDescendants = false) { contentDescription = uiString(R.string.settings_puffin_ecg_raw_data_a11y) }, colors = SwitchDefaults.colors(checkedTrackColor = Palette.accent, checkedThumbColor = Palette.surfaceBase, uncheckedTrackColor = Palette.surfaceInset, uncheckedThumbColor = Palette.textSecondary, uncheckedBorderColor = Palette.hairline), thumbContent = null)
            }
            Text(text = uiString(R.string.l10n_settings_screen_ecg_gate_blurb), color = Palette.textTertiary, style = NoopType.caption)
            // The warning, both buttons and the latest report appear only while the switch is on.
            // Turning it off hides them but does not clear ecgGateReportState here.
            if (ecgRawDataState.value) {
                Text(text = uiString(R.string.l10n_settings_screen_ecg_gate_persistent_warning), color = Palette.statusWarning, style = NoopType.caption)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // Both buttons share one condition: bonded must be true and ecgVariantIsMG
                    // must hold. For example, a bonded strap with ecgVariantIsMG false leaves both
                    // buttons disabled.
                    NoopButton(title = uiString(R.string.l10n_settings_screen_ecg_gate_turn_on), kind = NoopButtonKind.Primary, enabled = liveState.value.bonded && ecgVariantIsMG, action = { vm.turnOnEcgGate() })
                    NoopButton(title = uiString(R.string.l10n_settings_screen_ecg_gate_turn_off), kind = NoopButtonKind.Secondary, enabled = liveState.value.bonded && ecgVariantIsMG, action = { vm.turnOffEcgGate() })
                }
                // Latest ECG gate report, if any.
                val report = ecgGateReportState.value
                // A null report shows nothing, so the block stays empty until a first report
                // arrives.
                if (report != null) {
                    // Only a CONFIRMED verdict gets the positive colour; every other verdict uses
                    // the secondary text colour with the same summary.
                    Text(text = report.summary, color = if (report.verdict == EcgRawDataGateReport.Verdict.CONFIRMED) Palette.statusPositive else Palette.textSecondary, style = NoopType.caption)
                }
            }

            // Deep-data unlock; sending the enable sequence needs the encrypted bond and a worn strap.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(text = uiString(R.string.l10n_settings_screen_unlock_whoop_5_mg_deep_data_2f2bd226), modifier = Modifier.weight(1f), color = Palette.textPrimary, style = NoopType.subhead)
                // The callback receives the requested new position, not the current one.
                Switch(checked = deepDataState.value, onCheckedChange = { it ->
                    if (it) {
                        // Switching on writes the state and the setter together.
                        deepDataState.value = true
                        puffinExperiment.setDeepDataEnabled(true)
                    } else {
                        // Switching off neither clears deepDataState nor calls
                        // setDeepDataEnabled(false); it only raises the confirmation flag. The
                        // switch therefore stays on until deepDataState is changed elsewhere.
                        confirmingDeepDataDisableState.value = true
                    }
                    Unit }, modifier = Modifier.semantics(mergeDescendants = false) { contentDescription = uiString(R.string.settings_puffin_deep_data_a11y) }, colors = SwitchDefaults.colors(checkedTrackColor = Palette.accent, checkedThumbColor = Palette.surfaceBase, uncheckedTrackColor = Palette.surfaceInset, uncheckedThumbColor = Palette.textSecondary, uncheckedBorderColor = Palette.hairline), thumbContent = null)
            }
            // This caption is shown whether or not deep data is on; the controls below appear only
            // while it is on.
            Text(text = uiString(R.string.l10n_settings_screen_whoop_5_mg_straps_hand_a_b8b239e6), color = Palette.textTertiary, style = NoopType.caption)
            // The whole block below depends on deepDataState, so a pending confirmation leaves it
            // visible.
            if (deepDataState.value) {
                // Both encryptedBond and worn are required. A bond alone without the strap being
                // worn keeps the button disabled.
                NoopButton(title = uiString(R.string.l10n_settings_screen_send_enable_sequence_to_strap_04ff8a22), icon = Icons.Filled.Bolt, kind = NoopButtonKind.Primary, enabled = liveState.value.encryptedBond && liveState.value.worn, action = { vm.sendEnableSequence() })
                // The conditions are checked in order, bond first and then worn, so a strap with
                // neither shows only the bond message. The last message appears only when both
                // hold, matching the button being enabled.
                Text(text = if (!liveState.value.encryptedBond) "Needs the full encrypted bond: close the official WHOOP app and pair the strap to NOOP first (a live-HR-only link can't carry the unlock)." else if (!liveState.value.worn) "Put the strap on first. The deep stream is on-wrist only." else "Wear the strap, tap once, then let it sync and share your strap log.", color = Palette.textTertiary, style = NoopType.caption)
                // R22 disable; unavailable while a disable run is in progress.
                NoopButton(title = uiString(R.string.l10n_settings_screen_turn_deep_data_back_off_r22disable), icon = Icons.Filled.Cancel, kind = NoopButtonKind.Secondary, enabled = liveState.value.encryptedBond && r22DisableReportState.value != "__waiting__", action = { vm.turnDeepDataBackOff() })
                // This reason depends only on encryptedBond; the waiting state disables the button
                // above but does not change this text.
                val disableReason = if (!liveState.value.encryptedBond) uiString(R.string.l10n_settings_screen_r22disable_needs_bond) else uiString(R.string.l10n_settings_screen_r22disable_reason)
                Text(text = disableReason, color = Palette.textTertiary, style = NoopType.caption)
                // The counter is hidden while no flag has been accepted.
                if (liveState.value.r22FlagsAccepted > 0) {
                    val accepted = liveState.value.r22FlagsAccepted
                    // With r22FlagCount 5, an accepted count of 5 or more picks the "all" string
                    // with 5 and the positive colour. A count of 3 picks the partial string
                    // formatted with 3 and 5 and the secondary colour.
                    Text(text = if (accepted >= r22FlagCount) uiString(R.string.l10n_settings_screen_r22_accepted_all, r22FlagCount) else uiString(R.string.l10n_settings_screen_r22_accepted_partial, liveState.value.r22FlagsAccepted, r22FlagCount), color = if (accepted >= r22FlagCount) Palette.statusPositive else Palette.textSecondary, style = NoopType.caption)
                }
                // A nonzero packet count takes precedence and is passed into the formatted string.
                // The hint below is shown only when no packets arrived yet all flags were
                // accepted.
                if (liveState.value.deepPacketsThisSession > 0) {
                    Text(text = uiString(R.string.l10n_settings_screen_live_deeppacketsthissession_type_0x2f_historical_offload_8fef3d84, liveState.value.deepPacketsThisSession), color = Palette.textSecondary, style = NoopType.caption)
                } else if (liveState.value.r22FlagsAccepted >= r22FlagCount) {
                    Text(text = uiString(R.string.l10n_settings_screen_flags_accepted_but_the_enable_sequence_542b2595), color = Palette.textTertiary, style = NoopType.caption)
                }
            }

            // Result of the R22 disable run; "__waiting__" while it is still running.
            val report = r22DisableReportState.value
            // This block sits outside the deep-data condition, so a finished or running disable
            // report stays visible after the switch is off. The earlier report variable is scoped
            // to the ECG block, so the name does not clash.
            if (report != null) {
                // The same "__waiting__" text that disables the R22 button selects the running
                // message here instead of the report text.
                if (report != "__waiting__") {
                    // Monospace keeps column alignment in the multi-line report text.
                    Text(text = report, color = Palette.textSecondary, style = NoopType.caption.copy(fontFamily = FontFamily.Monospace))
                    // This button has no enabled condition, so it can always be pressed once a
                    // finished report is shown.
                    NoopButton(title = uiString(R.string.l10n_settings_screen_r22disable_dismiss), kind = NoopButtonKind.Secondary, action = { vm.dismissR22Disable() })
                } else {
                    Text(text = uiString(R.string.l10n_settings_screen_r22disable_running), color = Palette.textSecondary, style = NoopType.caption)
                }
            }
            // This closing caption is drawn unconditionally, after every optional block.
            Text(text = uiString(R.string.raw_diag_moved), color = Palette.textTertiary, style = NoopType.caption)
        }
    }
}
