/*
 * Shows the paired devices and the actions on them. The list comes from the device registry and is
 * re-read whenever the paired_devices or day_ownership tables change. Each dialog and each probe
 * has its own nullable target state: a card's action sets the target, and the screen then shows a
 * dialog or starts the probe. The AppViewModel extensions at the end do the writes on the IO
 * dispatcher. Switching to a device and removing one happen under ble.storeLock. While a device is
 * being added, the whole screen is replaced by the wizard.
 */
package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.ixledor.ble.LiveState
import com.ixledor.ble.WhoopModel
import com.ixledor.data.PairedDeviceRow
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.forget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * The paired devices (one [DeviceCard] each, through [DevicesItemContent]), with the strap scan
 * that pairs a new one, and the switch, rename and remove dialogs. [navDevices] opens Data sources.
 */
@Composable
fun DevicesScreen(viewModel: AppViewModel, navDevices: () -> Unit) {
    val context = LocalContext.current
    val live = viewModel.live.collectAsState()
    val ouraBatteryPct = viewModel.noopApp.sourceCoordinator.ouraBatteryPct.collectAsState()
    val selectedModel by viewModel.selectedModel.collectAsState()
    val discovered by viewModel.ble.discovered.collectAsState()
    val all = remember { mutableStateOf(emptyList<PairedDeviceRow>()) }
    val todayOwner = remember { mutableStateOf<String?>(null) }
    // The list follows the registry: pairing, a serial adoption's new id, and every dialog action.
    LaunchedEffect(Unit) {
        // The flow emits whenever either table is written. Each emission re-reads both the full
        // list and today's owner.
        WhoopDatabase.get(context).invalidationTracker.createFlow("paired_devices", "day_ownership").collect {
            all.value = withContext(Dispatchers.IO) { viewModel.deviceRegistry.all() }
            // Today's date in LocalDate's ISO form is the key for day ownership. If no row exists
            // for today, the owner stays null.
            todayOwner.value = withContext(Dispatchers.IO) { viewModel.deviceRegistry.dao.dayOwner(java.time.LocalDate.now().toString())?.deviceId }
        }
    }
    // Archived rows are left out of the cards and the count. The full list, archived rows
    // included, still goes to DevicesItemContent and to idNow.
    val items = all.value.filter { it.status != "archived" }
    // A null target means closed. A card action sets one of these, and the code at the end of this
    // function then acts on it.
    val rebootTarget = remember { mutableStateOf<PairedDeviceRow?>(null) }
    val probeTarget = remember { mutableStateOf<PairedDeviceRow?>(null) }
    val batteryProbeTarget = remember { mutableStateOf<PairedDeviceRow?>(null) }
    val bodyLocationProbeTarget = remember { mutableStateOf<PairedDeviceRow?>(null) }
    val batteryPackProbeTarget = remember { mutableStateOf<PairedDeviceRow?>(null) }
    val featureFlagProbeTarget = remember { mutableStateOf<PairedDeviceRow?>(null) }
    val deviceConfigProbeTarget = remember { mutableStateOf<PairedDeviceRow?>(null) }
    val switchTarget = remember { mutableStateOf<PairedDeviceRow?>(null) }
    val renameTarget = remember { mutableStateOf<PairedDeviceRow?>(null) }
    val removeTarget = remember { mutableStateOf<PairedDeviceRow?>(null) }
    // This returns a function of the item scope and an index, and that function draws the card for
    // items[index].
    val content = DevicesItemContent(
        items, context, all.value, live, ouraBatteryPct, viewModel, rebootTarget, probeTarget, batteryProbeTarget,
        bodyLocationProbeTarget, batteryPackProbeTarget, featureFlagProbeTarget, deviceConfigProbeTarget,
        switchTarget, renameTarget, removeTarget, todayOwner.value, { id -> viewModel.setTodayOwner(id) },
    )

    val adding = remember { mutableStateOf(false) }
    // An early return: while adding is true, none of the screen below is composed, its dialogs
    // included. The wizard's callback sets adding back to false.
    if (adding.value) return AddDeviceWizard(viewModel) { adding.value = false }

    // The count excludes archived devices.
    LazyScreenScaffold(title = "Devices", subtitle = "${items.size} paired") {
        items(items.size) { i -> content(this, i) }
        item {
            PairStrapCard(
                live = live.value,
                selectedModel = selectedModel,
                discovered = discovered,
                onModel = ConnectModelSelector(viewModel, { viewModel.presentWhoopScan(viewModel.selectedModel.value) }, live),
                onScan = { viewModel.presentWhoopScan(selectedModel) },
                onPick = { viewModel.connectWhoop(it) },
            )
        }
        item { NoopButton(title = "Add a device", fullWidth = true, onClick = { adding.value = true }) }
        item { NoopButton(title = "Data sources", fullWidth = true, onClick = navDevices) }
    }

    // A dialog opened before a strap's serial adoption acts on the id its row has since: the row keeps its peripheral.
    val idNow = { d: PairedDeviceRow -> (all.value.find { it.id == d.id } ?: all.value.find { d.peripheralId != null && it.peripheralId == d.peripheralId } ?: d).id }
    switchTarget.value?.let { d ->
        ConfirmDialog("Make ${deviceTitle(d)} the active device?", "Switch", { switchTarget.value = null }) {
            viewModel.makeDeviceActive(idNow(d))
        }
    }
    removeTarget.value?.let { d ->
        ConfirmDialog("Remove ${deviceTitle(d)}? Its stored history is deleted with it.", "Remove", { removeTarget.value = null }) {
            viewModel.removeDevice(idNow(d))
        }
    }
    rebootTarget.value?.let { d ->
        ConfirmDialog("Reboot ${deviceTitle(d)}?", "Reboot", { rebootTarget.value = null }) {
            // The reboot is sent over the strap link; it takes no device id from d.
            viewModel.ble.reboot(com.ixledor.protocol.RebootProbeVariant.REBOOT_29_EMPTY)
        }
    }
    // A probe picked on a card runs on the strap link at once; its answer goes to the strap log.
    listOf(probeTarget to "connection", batteryProbeTarget to "battery", bodyLocationProbeTarget to "body location",
        batteryPackProbeTarget to "battery pack", featureFlagProbeTarget to "feature-flag battery", deviceConfigProbeTarget to "device config",
    ).forEach { (target, kind) -> LaunchedEffect(target.value) { if (target.value != null) { viewModel.ble.probe(kind); target.value = null } } }
    // The new name is passed through idNow, so a rename still reaches the row after its id has
    // changed.
    renameTarget.value?.let { d -> RenameDialog(d, renameTarget) { name -> viewModel.renameDevice(idNow(d), name) } }
}

/** A device's shown name: its nickname, else brand and model. */
internal fun deviceTitle(d: PairedDeviceRow): String = d.nickname?.takeIf { it.isNotBlank() } ?: listOf(d.brand, modelName(d)).distinct().joinToString(" ")

/** A row's model as words: a strap generation's display name, else the stored model. */
internal fun modelName(d: PairedDeviceRow): String = WhoopModel.entries.firstOrNull { it.name == d.model }?.let(WhoopModelDisplayName) ?: d.model

/** Picks the strap model, scans, and lists what the scan finds; a tap pairs that strap. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PairStrapCard(
    live: LiveState,
    selectedModel: WhoopModel,
    discovered: List<com.ixledor.ble.WhoopBleClient.DiscoveredWhoop>,
    onModel: (WhoopModel) -> Unit,
    onScan: () -> Unit,
    onPick: (com.ixledor.ble.WhoopBleClient.DiscoveredWhoop) -> Unit,
) {
    NoopCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(Metrics.gap)) {
            Text("Pair a strap", style = NoopType.headline, color = Palette.textPrimary)
            SegmentedPillControl(options = WhoopModel.entries.toList(), selected = selectedModel, label = { it.displayName }, onSelect = onModel)
            // Scanning is disabled while a scan is already running, and the button label says so.
            NoopButton(title = if (live.scanning) "Scanning…" else "Scan", primary = true, enabled = !live.scanning, onClick = onScan)
            discovered.forEach { w ->
                Row(
                    Modifier.fillMaxWidth().clickable { onPick(w) }.padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // An unnamed advertisement falls back to its model's display name.
                    Text(w.name ?: w.model.displayName, style = NoopType.body, color = Palette.textPrimary)
                    Text("${w.rssi} dBm", style = NoopType.captionNumber, color = Palette.textSecondary)
                }
            }
            // The pairing hint and the bond prompt come from the live state, and they show only
            // when they are set.
            live.pairingHint?.let { Text(it, style = NoopType.footnote, color = Palette.statusWarning) }
            live.bondPrompt?.let { Text(it, style = NoopType.footnote, color = Palette.statusWarning) }
        }
    }
}

/**
 * One paired device: name, model, state, battery and firmware, and the actions its caller offers
 * (a null action is not offered).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DeviceCard(
    device: PairedDeviceRow,
    isActive: Boolean,
    isConnected: Boolean,
    isPairing: Boolean,
    pairingHint: String?,
    isRebooting: Boolean,
    batteryPct: Int?,
    batteryMv: Int?,
    chargeStatus: String?,
    socPct: Int?,
    resolvedFirmware: String?,
    historyLayoutVersion: Int?,
    onSwitchToThis: () -> Unit,
    onRename: () -> Unit,
    onRemove: () -> Unit,
    onReRunSetup: (() -> Unit)?,
    onForgetStrap: (() -> Unit)?,
    onReboot: (() -> Unit)?,
    onProbeConnection: (() -> Unit)?,
    onProbeWhoop5Battery: (() -> Unit)?,
    onProbeBodyLocation: (() -> Unit)?,
    onProbeWhoop5BatteryPack: (() -> Unit)?,
    onFeatureFlagProbeBattery: (() -> Unit)?,
    onAbortSync: (() -> Unit)?,
    onProbeDeviceConfig: (() -> Unit)?,
    ownsToday: Boolean = false,
    onOwnToday: (() -> Unit)? = null,
) {
    // Only the active device's card gets the accent edge.
    NoopCard(Modifier.fillMaxWidth(), accent = if (isActive) Palette.accent else null) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(deviceTitle(device), style = NoopType.headline, color = Palette.textPrimary)
                // The first match wins: rebooting, then pairing, then connected, then active. So a
                // device that is both active and connected reads "Connected".
                val (label, tone) = when {
                    isRebooting -> "Rebooting" to StrandTone.Warning
                    isPairing -> "Pairing" to StrandTone.Warning
                    isConnected -> "Connected" to StrandTone.Positive
                    isActive -> "Active" to StrandTone.Accent
                    else -> "Paired" to StrandTone.Neutral
                }
                StatePill(label = label, tone = tone)
            }
            // distinct drops the model when it reads the same as the brand, so the line never
            // repeats a word pair like "X · X".
            Text(listOf(device.brand, modelName(device)).distinct().joinToString(" · "), style = NoopType.footnote, color = Palette.textSecondary)
            // Null facts are left out. For example, battery 80 and firmware 2.1 give "Battery 80%
            // · Firmware 2.1".
            val facts = listOfNotNull(
                batteryPct?.let { "Battery $it%" },
                batteryMv?.let { "$it mV" },
                socPct?.let { "Pack $it%" },
                chargeStatus,
                resolvedFirmware?.let { "Firmware $it" },
                historyLayoutVersion?.let { "History layout v$it" },
            )
            // The line is hidden entirely when all the facts are null.
            if (facts.isNotEmpty()) Text(facts.joinToString(" · "), style = NoopType.captionNumber, color = Palette.textSecondary)
            pairingHint?.let { Text(it, style = NoopType.footnote, color = Palette.statusWarning) }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Metrics.gap)) {
                // An active device is not offered "Make active".
                if (!isActive) NoopButton(title = "Make active", kind = NoopButtonKind.Tertiary, onClick = onSwitchToThis)
                NoopButton(title = "Rename", kind = NoopButtonKind.Tertiary, onClick = onRename)
                // The button is disabled once this device owns today, so it cannot be pressed
                // again.
                onOwnToday?.let { NoopButton(title = OwnedLabelSelector("Owns today", "Own today")(ownsToday), kind = NoopButtonKind.Tertiary, enabled = !ownsToday, onClick = it) }
                onAbortSync?.let { NoopButton(title = "Abort sync", kind = NoopButtonKind.Tertiary, onClick = it) }
                onReRunSetup?.let { NoopButton(title = "Re-run setup", kind = NoopButtonKind.Tertiary, onClick = it) }
                onForgetStrap?.let { NoopButton(title = "Forget strap", kind = NoopButtonKind.Tertiary, onClick = it) }
                onReboot?.let { NoopButton(title = "Reboot", kind = NoopButtonKind.Tertiary, onClick = it) }
                // Each probe button appears only when the caller passed its action; null actions
                // are skipped.
                listOf(onProbeConnection to "Probe connection", onProbeWhoop5Battery to "Probe battery", onProbeBodyLocation to "Probe body location",
                    onProbeWhoop5BatteryPack to "Probe battery pack", onFeatureFlagProbeBattery to "Feature-flag battery", onProbeDeviceConfig to "Probe device config",
                ).forEach { (probe, title) -> probe?.let { NoopButton(title = title, kind = NoopButtonKind.Tertiary, onClick = it) } }
                NoopButton(title = "Remove", kind = NoopButtonKind.Tertiary, onClick = onRemove)
            }
        }
    }
}

/**
 * Confirming runs onConfirm before onDismiss. Cancelling or tapping outside the dialog only runs
 * onDismiss.
 */
@Composable
private fun ConfirmDialog(text: String, confirm: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(text) },
        confirmButton = { TextButton(onClick = { onConfirm(); onDismiss() }) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
private fun RenameDialog(device: PairedDeviceRow, target: MutableState<PairedDeviceRow?>, onRename: (String) -> Unit) {
    // The draft is keyed on the device, so opening the dialog for another device restarts it from
    // that device's nickname, or from an empty string.
    val draft = remember(device) { mutableStateOf(device.nickname.orEmpty()) }
    AlertDialog(
        onDismissRequest = { target.value = null },
        title = { Text("Rename") },
        text = { OutlinedTextField(value = draft.value, onValueChange = { draft.value = it }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onRename(draft.value); target.value = null }) { Text("Save") } },
        dismissButton = { TextButton(onClick = { target.value = null }) { Text("Cancel") } },
    )
}

/** Renames device [id]; a blank name clears the nickname. */
internal fun AppViewModel.renameDevice(id: String, name: String) {
    viewModelScope.launch(Dispatchers.IO) {
        // The name is trimmed first: " Left " is stored as "Left", and an all-space name is stored
        // as null, which clears the nickname.
        deviceRegistry.dao.renameDevice(id, name.trim().ifBlank { null })
    }
}

/** Renames the active device. */
fun AppViewModel.renameStrap(name: String) {
    viewModelScope.launch(Dispatchers.IO) {
        // With no active device, nothing is written and no status is set.
        val id = deviceRegistry.activeDeviceId() ?: return@launch
        deviceRegistry.dao.renameDevice(id, name.trim().ifBlank { null })
        // The strap protocol has no rename command: the name is kept in this app only.
        val status = if (name.isBlank()) "Nickname cleared in this app; the strap keeps its Bluetooth name."
        else "Renamed to \"${name.trim()}\" in this app; the strap keeps its Bluetooth name."
        // The message goes into the link's state as renameStatus, where the strap's own screens
        // can read it.
        ble._state.update { it.copy(renameStatus = status) }
    }
}

/** Makes device [id] the active one; the strap link stores under it when it is a strap. */
internal fun AppViewModel.makeDeviceActive(id: String) {
    viewModelScope.launch(Dispatchers.IO) {
        // Not in the middle of a serial adoption, which makes its own strap active.
        ble.storeLock.withLock { deviceRegistry.setActive(id); noopApp.sourceCoordinator.onActiveDeviceChanged(id) }
    }
}

/** Makes device [id] the owner of today: Today takes its samples for the day. */
internal fun AppViewModel.setTodayOwner(id: String) {
    viewModelScope.launch(Dispatchers.IO) {
        // Today's date in ISO form is the key. The owner is stored with locked set to true.
        deviceRegistry.dao.setDayOwner(com.ixledor.data.DayOwnershipRow(java.time.LocalDate.now().toString(), id, locked = true))
    }
}

/** Removes device [id] and the history stored under it; a linked strap is forgotten. */
internal fun AppViewModel.removeDevice(id: String) {
    viewModelScope.launch(Dispatchers.IO) {
        // Not in the middle of a serial adoption, so a strap's kept id is also the link's.
        ble.storeLock.withLock {
            // Forgetting the link runs on the main dispatcher. The coroutine still holds the lock
            // across that switch, so the registry delete follows before an adoption can start.
            if (ble.deviceId == id) withContext(Dispatchers.Main) { ble.forget() }
            deviceRegistry.forget(id)
        }
    }
}
