/*
 * Builds the developer diagnostics column: a stack of switches and buttons that copy each setting
 * into PuffinExperiment and send probe, R22 and ECG requests through AppViewModel. The
 * MutableStates passed in are held by the caller. The switch callbacks write those states and the
 * experiment together, so the two agree only while changes go through these callbacks. Some
 * buttons appear only while their switch is on. Most are enabled from the current LiveState flags
 * and the strap variant. The two export buttons do their file work on Dispatchers.IO inside the
 * given scope, and each one blocks repeat taps with its own busy flag.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ble.LiveState
import com.ixledor.ble.PuffinExperiment
import com.ixledor.protocol.EcgRawDataGateReport
import com.ixledor.protocol.Whoop5Variant
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/// The developer `Column(...)` block of the TestCentreScreen composable's
/// inner content lambda.
internal class TestCentreScreenColumn(
    private val protocolProbes: androidx.compose.runtime.MutableState<Boolean>,
    private val puffinExperiment: PuffinExperiment,
    private val broadcastHr: androidx.compose.runtime.MutableState<Boolean>,
    private val vm: AppViewModel,
    private val explicitBond: androidx.compose.runtime.MutableState<Boolean>,
    private val unbondedOffload: androidx.compose.runtime.MutableState<Boolean>,
    private val clearStaleBond: androidx.compose.runtime.MutableState<Boolean>,
    private val deepData: androidx.compose.runtime.MutableState<Boolean>,
    private val live: androidx.compose.runtime.State<LiveState>,
    private val r22DisableReport: androidx.compose.runtime.State<String?>,
    private val ecgRawData: androidx.compose.runtime.MutableState<Boolean>,
    private val ecgVariant: androidx.compose.runtime.State<Whoop5Variant>,
    private val ecgGateReport: androidx.compose.runtime.State<EcgRawDataGateReport?>,
    private val ecgProbe: androidx.compose.runtime.MutableState<Boolean>,
    private val ecgMayBeRunning: androidx.compose.runtime.MutableState<Boolean>,
    private val passiveRawCapture: androidx.compose.runtime.MutableState<Boolean>,
    private val rawCaptureBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val context: android.content.Context,
    private val rawAndLogBusy: androidx.compose.runtime.MutableState<Boolean>
) : @Composable () -> Unit {
    /**
     * Implementing the composable function type lets the caller place an instance wherever a
     * composable lambda is expected. Reading the State fields here subscribes this composition to
     * them, so a change to any of them recomposes the column.
     */
    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Turning probes off also turns deep data off in the experiment. The local deepData
            // switch is turned off with it.
            DeveloperToggleRow(
                label = stringResource(R.string.raw_diag_protocol_probes),
                description = stringResource(R.string.raw_diag_protocol_probes_detail),
                checked = protocolProbes.value,
                onCheckedChange = { on ->
                    ProtocolProbesToggle(puffinExperiment, protocolProbes)(on)
                    if (!on) {
                        // This runs after the probes toggle, so on the off path the local switch
                        // and the experiment both end up off, whatever state deep data was in
                        // before.
                        deepData.value = false
                        puffinExperiment.setDeepData(false)
                    }
                }
            )
            // The switch flips before the strap write finishes. If the write's callback reports
            // failure, the local switch is flipped back. For example, on = true with ok = false
            // leaves broadcastHr false.
            DeveloperToggleRow(
                label = stringResource(R.string.raw_diag_broadcast_hr),
                description = "Writes the reversible WHOOP 5/MG advertising flag for Garmin, Zwift, and gym equipment.",
                checked = broadcastHr.value,
                onCheckedChange = { on ->
                    broadcastHr.value = on
                    puffinExperiment.setBroadcastHr(on)
                    vm.writeBroadcastHr(on) { ok ->
                        if (!ok) broadcastHr.value = !on
                    }
                }
            )
            // Unlike the broadcast switch, this one has no confirmation path. The local state and
            // the experiment are set together, and nothing reverts them.
            DeveloperToggleRow(
                label = stringResource(R.string.raw_diag_pair),
                description = "Experimental explicit Android bonding. Normal 5/MG support does not require this switch. A strap that refuses pairing defers its handshake for one connect while this is on, so leave it off unless you are testing #1635.",
                checked = explicitBond.value,
                onCheckedChange = { on ->
                    explicitBond.value = on
                    puffinExperiment.setExplicitBond(on)
                }
            )
            DeveloperToggleRow(
                label = stringResource(R.string.raw_diag_unbonded_offload),
                description = "Subscribes the puffin notify characteristics on a link with no CLIENT_HELLO, then asks the strap a read-only GET_CLOCK. If it answers, the clock is set and history is requested. Once per link, and never again on a strap that refuses. Takes effect on the next connect, not this one. Leave it off unless you are testing #1635.",
                checked = unbondedOffload.value,
                onCheckedChange = { on ->
                    unbondedOffload.value = on
                    puffinExperiment.setUnbondedOffload(on)
                }
            )
            // This switch keeps its own remembered state, seeded from the experiment, rather than
            // a MutableState from the constructor.
            HelloDespiteRefusalRow(puffinExperiment)
            DeveloperToggleRow(
                label = stringResource(R.string.raw_diag_clear_stale_bond),
                description = "When a bonded fast-path connect keeps dropping before it reaches a session, the phone is holding a pairing the strap no longer honours. AROGYANTRA already shows the forget-and-re-pair guide at two failures; with this on it does that step for you at five, once, and only until the strap bonds again. It cannot make a strap that refuses pairing pair. Leave it off unless you are testing #1635.",
                checked = clearStaleBond.value,
                onCheckedChange = { on ->
                    clearStaleBond.value = on
                    puffinExperiment.setClearStaleBond(on)
                }
            )
            // Turning this on also shows the R22 enable button below, because that block reads
            // deepData.value.
            DeveloperToggleRow(
                label = stringResource(R.string.raw_diag_r22),
                description = "Accepted writes have not been shown to enable a separate live stream. Not required for normal sync or raw capture.",
                checked = deepData.value,
                onCheckedChange = { on ->
                    deepData.value = on
                    puffinExperiment.setDeepData(on)
                }
            )

            // Shown only while R22 mode is on; usable only on an encrypted bond with the strap worn.
            if (deepData.value) {
                // enabled is recomputed from live on each recomposition, so losing either
                // LiveState flag greys the button out without any further code.
                NoopButton(
                    label = stringResource(R.string.raw_diag_r22_enable),
                    kind = NoopButtonKind.Secondary,
                    fullWidth = true,
                    enabled = live.value.encryptedBond && live.value.worn,
                    onClick = { vm.r22EnableR22() },
                )
            }

            // Not gated on R22 mode; disabled only while a clear attempt is in flight.
            NoopButton(
                label = stringResource(R.string.raw_diag_r22_clear),
                kind = NoopButtonKind.Secondary,
                fullWidth = true,
                enabled = live.value.encryptedBond &&
                    r22DisableReport.value != "__waiting__",
                onClick = { vm.r22ClearR22Stream() },
            )
            // Any non-null report is shown as written, and null hides the caption. The same value
            // also serves as the busy marker for the clear button above, where the string
            // "__waiting__" disables it.
            r22DisableReport.value
                ?.let { report ->
                    Text(
                        report,
                        style = NoopType.caption,
                        color = Palette.textSecondary,
                    )
                }

            // Only the flag is set here. The ECG on and off buttons and the gate caption below
            // appear while it is true.
            DeveloperToggleRow(
                label = stringResource(R.string.raw_diag_ecg),
                description = "MG-only protocol research. This is instrumentation, not a medical ECG feature.",
                checked = ecgRawData.value,
                onCheckedChange = { on ->
                    ecgRawData.value = on
                    puffinExperiment.setEcgRawData(on)
                }
            )
            // The Row, its two buttons and the gate caption leave composition together when the
            // switch is turned off.
            if (ecgRawData.value) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both buttons need a bonded link and a variant for which isMG() is true. The
                    // on and off calls are independent of each other, so either can be tapped in
                    // any order.
                    NoopButton(
                        label = stringResource(R.string.raw_diag_ecg_on),
                        kind = NoopButtonKind.Secondary,
                        enabled = live.value.bonded && ecgVariant.value.isMG(),
                        onClick = { vm.probeEnableEcgStream() },
                    )
                    NoopButton(
                        label = stringResource(R.string.raw_diag_ecg_off),
                        kind = NoopButtonKind.Secondary,
                        enabled = live.value.bonded && ecgVariant.value.isMG(),
                        onClick = { vm.probeDisableEcgStream() },
                    )
                }

                // The ECG path's gate verdict, shown as a caption when one exists.
                ecgGateReport.value?.let { report ->
                    Text(
                        report.summary,
                        style = NoopType.caption,
                        color = Palette.textSecondary,
                    )
                }
            }

            // This switch is independent of the raw ECG switch above. It drives the timed session
            // probe, which has its own Start and Stop controls.
            DeveloperToggleRow(
                label = stringResource(R.string.raw_diag_ecg_probe),
                description = "Sends the three MG ECG session toggles and listens for 30 s. Hold both clasp electrodes with your other hand for the whole window, or the trace is flat by design. Instrumentation, not a medical ECG feature.",
                checked = ecgProbe.value,
                onCheckedChange = { on ->
                    ecgProbe.value = on
                    puffinExperiment.setEcgProbe(on)
                }
            )
            // Also shown while an ECG attempt may still be running, so it can be stopped.
            if (ecgProbe.value || ecgMayBeRunning.value) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // ecgMayBeRunning is set before the view model call, so the next recomposition
                    // disables Start and a second tap cannot begin an overlapping attempt. Stop
                    // stays enabled.
                    NoopButton(
                        label = stringResource(R.string.raw_diag_ecg_probe_start),
                        kind = NoopButtonKind.Secondary,
                        enabled = live.value.bonded && ecgVariant.value.isMG() && !ecgMayBeRunning.value,
                        onClick = {
                            ecgMayBeRunning.value = true
                            vm.probeStartEcgStream()
                        },
                    )
                    // The stop request is sent first and the flag is cleared after it. That hides
                    // the running caption and re-enables Start. If the probe switch is already
                    // off, clearing the flag also removes this whole row.
                    NoopButton(
                        label = stringResource(R.string.raw_diag_ecg_probe_stop),
                        kind = NoopButtonKind.Secondary,
                        enabled = live.value.bonded && ecgVariant.value.isMG(),
                        onClick = {
                            vm.probeStopEcgStream()
                            ecgMayBeRunning.value = false
                        },
                    )
                }
                // This caption follows ecgMayBeRunning, which the link clears at the capture's end or on Stop.
                if (ecgMayBeRunning.value) {
                    Text(
                        stringResource(R.string.raw_diag_ecg_probe_running),
                        style = NoopType.caption,
                        color = Palette.textSecondary,
                    )
                }
                // This list is collected only while the block is composed, and it comes from the
                // BLE layer rather than from the probe buttons.
                val ecgRecords = vm.ble.ecgRecords.collectAsState().value
                // The isNotEmpty guard keeps last() from throwing. The caption shows the count and
                // the newest entry's averageHR; for example, three records ending at 72 give "3
                // ECG records, heart rate 72 bpm".
                if (ecgRecords.isNotEmpty()) Text("${ecgRecords.size} ECG records, heart rate ${ecgRecords.last().averageHR} bpm", style = NoopType.caption, color = Palette.textSecondary)
            }

            // This only copies the flag into the experiment. The share button below exports
            // whatever the capture code has recorded.
            DeveloperToggleRow(
                label = stringResource(R.string.raw_diag_passive),
                description = "Records frames that already arrive during history sync. It does not start IMU or any other sensor and may create large files.",
                checked = passiveRawCapture.value,
                onCheckedChange = { on ->
                    passiveRawCapture.value = on
                    puffinExperiment.setPassiveRawCapture(on)
                }
            )

            // The busy flag is checked again inside onClick because a second tap can arrive before
            // recomposition has disabled the button.
            NoopButton(
                label = stringResource(R.string.raw_diag_share),
                icon = Icons.Filled.Upload,
                kind = NoopButtonKind.Secondary,
                fullWidth = true,
                // Disabled only while this export is running.
                enabled = !rawCaptureBusy.value,
                onClick = {
                    if (rawCaptureBusy.value) return@NoopButton
                    rawCaptureBusy.value = true
                    scope.launch {
                        try {
                            // Export off the main thread.
                            val file = withContext(Dispatchers.IO) {
                                // A null result means there is nothing to export. The next line
                                // turns that into a neutral snackbar instead of an error.
                                ProtocolShare.exportCsv(context)
                            }
                            // shareFile runs after withContext returns, back on the scope's
                            // dispatcher rather than on the IO pool.
                            if (file != null) ProtocolShare.shareFile(context, file)
                            else snackToast(context, "Nothing captured yet — enable the recorder and connect first.", Snackbars.Kind.Neutral)
                        } catch (e: Exception) {
                            // Any exception from the export or the share lands here and becomes an
                            // error snackbar.
                            snackToast(context, "Save failed.", Snackbars.Kind.Error)
                        } finally {
                            // The flag is cleared in finally, so the button is re-enabled after a
                            // success, a null result or a failure alike.
                            rawCaptureBusy.value = false
                        }
                    }
                },
            )

            // This uses the same repeat-tap guard as the capture share button but with its own
            // flag, so the two exports can run at the same time.
            NoopButton(
                label = stringResource(R.string.raw_diag_export_log),
                icon = Icons.Filled.Upload,
                kind = NoopButtonKind.Secondary,
                fullWidth = true,
                // Disabled only while this export is running.
                enabled = !rawAndLogBusy.value,
                onClick = {
                    if (rawAndLogBusy.value) return@NoopButton
                    rawAndLogBusy.value = true
                    scope.launch {
                        try {
                            // The generation and the live snapshot are read inside the IO block,
                            // so they reflect the moment of export rather than the moment of the
                            // tap.
                            val file = withContext(Dispatchers.IO) {
                                ProtocolShare.exportInvestigationLog(
                                    context = context,
                                    generation = vm.investigationGeneration(),
                                    live = live.value,
                                )
                            }
                            // There is no null check here: the log export's result is handed
                            // straight to shareFile, unlike the CSV path.
                            ProtocolShare.shareFile(context, file)
                        } catch (_: IOException) {
                            // Only IOException is turned into this snackbar.
                            snackToast(
                                context,
                                "Could not prepare the log. Nothing was uploaded.",
                                Snackbars.Kind.Error,
                            )
                        } finally {
                            // The flag is cleared in finally, so it is reset on every exit path,
                            // including exceptions the catch above does not handle.
                            rawAndLogBusy.value = false
                        }
                    }
                },
            )

        }
    }

}

/** The "Send HELLO despite bond refusal" switch of the strap research column. */
@Composable
private fun HelloDespiteRefusalRow(puffinExperiment: PuffinExperiment) {
    // remember has no key, so the initial value is read from the experiment once for this
    // composition. Later changes to helloDespiteBondRefusal made elsewhere are not picked up until
    // the row leaves and re-enters composition.
    val on = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(puffinExperiment.helloDespiteBondRefusal) }
    // The wrapper carries the HelloDespiteRefusalDescription semantics, because this row passes no
    // description to the toggle row.
    androidx.compose.foundation.layout.Box(androidx.compose.ui.Modifier.semantics(properties = HelloDespiteRefusalDescription)) {
        // The change callback is given the local state as well as the experiment, so it can update
        // the visible switch.
        DeveloperToggleRow(
            label = stringResource(R.string.l10n_settings_screen_send_hello_despite_bond_refusal_65c9d9fd),
            checked = on.value,
            onCheckedChange = HelloDespiteRefusalToggle(puffinExperiment, on),
        )
    }
}
