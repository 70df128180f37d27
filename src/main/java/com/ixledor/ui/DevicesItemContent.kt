/*
 * Builds the content of one row in the paired-devices list. invoke reads the row's device from
 * items and combines it with the single shared live state to work out connection flags, battery,
 * charge text, firmware and a set of optional callbacks, then passes everything to DeviceCard.
 * Only a row whose status is "active" takes live values; other rows fall back to a sensor flow or
 * the stored battery. Most actions do not act at once: they write the row into one of the
 * MutableState targets for whichever caller reads them. Abort sync, re-run setup and forget call
 * the view model directly.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.ixledor.ble.LiveState
import com.ixledor.ble.resolveFirmware
import com.ixledor.data.PairedDeviceRow

// Item content of the devices list: one DeviceCard per paired device.
internal class DevicesItemContent(private val items: List<PairedDeviceRow>, private val context: Context, private val all: List<PairedDeviceRow>, private val live: State<LiveState>, private val ouraBatteryPct: State<Int?>, private val viewModel: AppViewModel,
    private val rebootTarget: MutableState<PairedDeviceRow?>, private val probeTarget: MutableState<PairedDeviceRow?>, private val batteryProbeTarget: MutableState<PairedDeviceRow?>,
    private val bodyLocationProbeTarget: MutableState<PairedDeviceRow?>,
    private val batteryPackProbeTarget: MutableState<PairedDeviceRow?>,
    private val featureFlagProbeTarget: MutableState<PairedDeviceRow?>,
    private val deviceConfigProbeTarget: MutableState<PairedDeviceRow?>,
    private val switchTarget: MutableState<PairedDeviceRow?>, private val renameTarget: MutableState<PairedDeviceRow?>, private val removeTarget: MutableState<PairedDeviceRow?>,
    private val todayOwner: String? = null, private val onOwnToday: (String) -> Unit = {},
) {
    // Renders the row at index i. i must be a valid index into items, or the lookup throws
    // IndexOutOfBoundsException.
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // items holds the rows being shown. all is used only for the paired count given to
        // resolveFirmware.
        val device = items[i]
                        // live describes one connection only. Because of that, only the active row
                        // can ever show connected, even when several rows share a brand.
                        val isConnected = device.status == "active" && live.value.connected
                        // Pairing is a subset of connected. For example, an active, connected row
                        // with a non-null pairingHint gives isConnected and isPairing both true.
                        val isPairing = device.status == "active" && live.value.connected &&
                            live.value.pairingHint != null
                        // Unlike isPairing, the hint is passed for the active row even while
                        // disconnected. Inactive rows always get null.
                        val pairingHint = if (device.status == "active") live.value.pairingHint else null
                        // True only while the reboot flag is set and the link is down. Once the
                        // strap reconnects, the row reports connected instead, even if
                        // rebootInProgress is still set.
                        val isRebooting = device.status == "active" && live.value.rebootInProgress && !live.value.connected
                        // isWhoop decides whether the strap's battery value or the Oura value is
                        // used.
                        // Away from the phone, the row shows the last battery it stored.
                        val lastBattery = androidx.compose.runtime.produceState<Int?>(null, device.id, live.value.connected) {
                            // Runs again whenever the device id or the connection flag changes, so
                            // the stored value is re-read after a disconnect. It starts as null.
                            // Any exception from the DAO becomes null through runCatching, as does
                            // a missing latestBattery row.
                            value = runCatching { viewModel.repository.dao.latestBattery(device.id)?.soc?.toInt() }.getOrNull()
                        }
                        // Order of precedence: live readout for the connected active row, then the
                        // brand's sensor flow, then lastBattery. The fallback is used when
                        // sensorFor returns null or its flow currently holds null.
                        val batteryPct = if (device.status == "active" && live.value.connected) {
                            LiveConsoleReadout.batteryPercent(
                                com.ixledor.ble.SourceCoordinator.isWhoop(device),
                                live.value.batteryPct,
                                ouraBatteryPct.value,
                            )
                        } else viewModel.noopApp.sensorFor(device.brand)?.batteryPct?.collectAsState()?.value ?: lastBattery.value
                        // Charge text exists only for the connected active row of the brand
                        // matched here, compared ignoring case. Every other row passes null.
                        val liveChargeStatus = if (device.status == "active" && live.value.connected && device.brand.equals("WHOOP", ignoreCase = true)) {
                            when (live.value.charging) {
                                true -> "Charging"
                                false -> "Not charging"
                                // A null charging flag is not read as "not charging". The code
                                // falls back to the standard battery trend, and only if that is
                                // false too does it report that the status is unavailable.
                                null -> if (live.value.standardBatteryIncreasing) "Battery increasing" else "Charging status unavailable"
                            }
                        } else null
                        // Millivolts and pack state of charge are shown only while connected. A
                        // disconnected active row gets null, not a stale value.
                        val liveBatteryMv = if (device.status == "active" && live.value.connected) live.value.batteryMv else null
                        val liveSocPct = if (device.status == "active" && live.value.connected) live.value.packSocPct else null
                        // Three firmware sources are supplied, each gated differently. Live
                        // firmware needs only an active status. The per-device value, keyed by
                        // peripheralId, needs only the brand match. The legacy global value needs
                        // both. pairedCount counts all, not just the rows shown.
                        val resolvedFirmware = resolveFirmware(
                            live = if (device.status == "active") live.value.strapFirmware else null,
                            perDevice = if (device.brand.equals("WHOOP", ignoreCase = true)) NoopPrefs.firmwareFor(context, device.peripheralId) else null,
                            legacyGlobal = if (device.status == "active" && device.brand.equals("WHOOP", ignoreCase = true)) NoopPrefs.lastFirmware(context) else null,
                            pairedCount = all.size,
                        )
                        // Like the other live-only fields, this is null unless the row is active
                        // and connected.
                        val historyLayoutVersion = if (device.status == "active" && live.value.connected) live.value.historyLayoutVersion else null
                        // Re-run setup and forget only attach to WHOOP rows.
                        val onReRunSetup: (() -> Unit)? = if (device.brand.equals("WHOOP", ignoreCase = true)) {
                            { viewModel.startRapidFire(context) }
                        } else null
                        // Brand alone decides these two callbacks, so an inactive row of this
                        // brand still offers re-run setup and forget.
                        val onForgetStrap: (() -> Unit)? = if (device.brand.equals("WHOOP", ignoreCase = true)) {
                            { viewModel.forgetWhoopStrap(context) }
                        } else null
                        // Offered only when whoop5Detected is set. remember(device) keeps the same
                        // lambda across recompositions while the device is unchanged, so
                        // DeviceCard gets a stable reference.
                        val onReboot = if (device.status == "active" && live.value.connected &&
                            com.ixledor.ble.SourceCoordinator.isWhoop(device) && live.value.whoop5Detected) {
                            remember(device) {
                                {
                                    rebootTarget.value = device
                                }
                            }
                        } else null
                        // This is the reverse of the reboot gate: it requires whoop5Detected to be
                        // false. Reboot and the connection probe are therefore never offered
                        // together.
                        val onProbeConnection = if (device.status == "active" && live.value.connected &&
                            com.ixledor.ble.SourceCoordinator.isWhoop(device) && !live.value.whoop5Detected &&
                            com.ixledor.testcentre.TestCentre.from(context).active(com.ixledor.testcentre.TestDomain.CONNECTION)
                        ) {
                            remember(device) {
                                {
                                    probeTarget.value = device
                                }
                            }
                        } else null
                        // Unlike the connection probe, this gate ignores whoop5Detected. It
                        // requires an active, connected row that passes the SourceCoordinator
                        // brand check, with the CONNECTION test domain active.
                        val onProbeWhoop5Battery = if (device.status == "active" && live.value.connected &&
                            com.ixledor.ble.SourceCoordinator.isWhoop(device) &&
                            com.ixledor.testcentre.TestCentre.from(context).active(com.ixledor.testcentre.TestDomain.CONNECTION)
                        ) {
                            remember(device) {
                                {
                                    batteryProbeTarget.value = device
                                }
                            }
                        } else null
                        // Uses the same gate as the battery probe, but writes to
                        // bodyLocationProbeTarget.
                        val onProbeBodyLocation = if (device.status == "active" && live.value.connected &&
                            com.ixledor.ble.SourceCoordinator.isWhoop(device) &&
                            com.ixledor.testcentre.TestCentre.from(context).active(com.ixledor.testcentre.TestDomain.CONNECTION)
                        ) {
                            remember(device) {
                                {
                                    bodyLocationProbeTarget.value = device
                                }
                            }
                        } else null
                        // Uses the same gate again, and the chosen row goes to
                        // batteryPackProbeTarget.
                        val onProbeWhoop5BatteryPack = if (device.status == "active" && live.value.connected &&
                            com.ixledor.ble.SourceCoordinator.isWhoop(device) &&
                            com.ixledor.testcentre.TestCentre.from(context).active(com.ixledor.testcentre.TestDomain.CONNECTION)
                        ) {
                            remember(device) {
                                {
                                    batteryPackProbeTarget.value = device
                                }
                            }
                        } else null
                        // Uses the same gate, and the chosen row goes to featureFlagProbeTarget.
                        val onFeatureFlagProbeBattery = if (device.status == "active" && live.value.connected &&
                            com.ixledor.ble.SourceCoordinator.isWhoop(device) &&
                            com.ixledor.testcentre.TestCentre.from(context).active(com.ixledor.testcentre.TestDomain.CONNECTION)
                        ) {
                            remember(device) {
                                {
                                    featureFlagProbeTarget.value = device
                                }
                            }
                        } else null
                        // Depends on canAbortSync for the current backfilling value and needs no
                        // test domain. This lambda is not remembered, so a new instance is made on
                        // each recomposition.
                        val onAbortSync = if (device.status == "active" && live.value.connected &&
                            com.ixledor.ble.WhoopBleClient.canAbortSync(live.value.backfilling) &&
                            com.ixledor.ble.SourceCoordinator.isWhoop(device)) {
                            {
                                // Acts at once through the view model rather than through a target
                                // state.
                                viewModel.abortWhoopSync()
                            }
                        } else null
                        // Uses the same gate as the other test-domain probes, and the chosen row
                        // goes to deviceConfigProbeTarget.
                        val onProbeDeviceConfig = if (device.status == "active" && live.value.connected &&
                            com.ixledor.ble.SourceCoordinator.isWhoop(device) &&
                            com.ixledor.testcentre.TestCentre.from(context).active(com.ixledor.testcentre.TestDomain.CONNECTION)
                        ) {
                            remember(device) {
                                {
                                    deviceConfigProbeTarget.value = device
                                }
                            }
                        } else null
                        // Switch, rename and remove are offered for every row, whatever its status
                        // or connection.
                        val onSwitchToThis = remember(device) {
                            {
                                switchTarget.value = device
                            }
                        }
                        val onRename = remember(device) {
                            {
                                renameTarget.value = device
                            }
                        }
                        val onRemove = remember(device) {
                            {
                                removeTarget.value = device
                            }
                        }
                        // The card's probes and reboot are offered only with the test centre's protocol probes on.
                        val probesOn = com.ixledor.ble.PuffinExperiment.from(context).enabled
                        // Probe and reboot callbacks that already passed their own gates are
                        // dropped to null when probesOn is false. Abort sync, re-run setup and
                        // forget skip this filter. ownsToday is false for every row when
                        // todayOwner is null. onOwnToday binds this row's id in a fresh lambda on
                        // each recomposition.
                        DeviceCard(
                            device = device,
                            isActive = device.status == "active",
                            isConnected = isConnected,
                            isPairing = isPairing,
                            pairingHint = pairingHint,
                            isRebooting = isRebooting,
                            batteryPct = batteryPct,
                            batteryMv = liveBatteryMv,
                            chargeStatus = liveChargeStatus,
                            socPct = liveSocPct,
                            resolvedFirmware = resolvedFirmware,
                            historyLayoutVersion = historyLayoutVersion,
                            onSwitchToThis = onSwitchToThis,
                            onRename = onRename,
                            onRemove = onRemove,
                            onReRunSetup = onReRunSetup,
                            onForgetStrap = onForgetStrap,
                            onReboot = onReboot?.takeIf { probesOn },
                            onProbeConnection = onProbeConnection?.takeIf { probesOn },
                            onProbeWhoop5Battery = onProbeWhoop5Battery?.takeIf { probesOn },
                            onProbeBodyLocation = onProbeBodyLocation?.takeIf { probesOn },
                            onProbeWhoop5BatteryPack = onProbeWhoop5BatteryPack?.takeIf { probesOn },
                            onFeatureFlagProbeBattery = onFeatureFlagProbeBattery?.takeIf { probesOn },
                            onAbortSync = onAbortSync,
                            onProbeDeviceConfig = onProbeDeviceConfig?.takeIf { probesOn },
                            ownsToday = todayOwner == device.id,
                            onOwnToday = { onOwnToday(device.id) },
                        )
    }
}
