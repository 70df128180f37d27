/*
 * Holds the add-device wizard and the helpers its buttons call. The chosen kind lives in a
 * remembered `type` state: null shows the kind list, Oura walks through `OuraStep` and every other
 * kind through `WizardStep`. Each kind has its own picked-device state. A scan fills the pick
 * list, a tap sets one picked value, and the confirm step adds whatever is picked, makes it the
 * active device and closes. Scans stop when the user goes back, when an Oura ring is finished, and
 * before a step starts a new scan, so no scan keeps running after it is left.
 */
package com.ixledor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.ble.BleSensorSource
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.OuraInstallKeyStore
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.StandardHrSource
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ble.WhoopModel
import com.ixledor.data.PairedDeviceRow
import com.ixledor.oura.OuraRingGen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** The kinds of device the add-device wizard adds; the WHOOP kinds carry their strap model. */
enum class DeviceType(val title: String, val whoopModel: WhoopModel? = null) {
    Whoop4("WHOOP 4.0", WhoopModel.WHOOP4),
    Whoop5("WHOOP 5.0 / MG", WhoopModel.WHOOP5_MG),
    Oura("Oura ring"),
    HrStrap("Heart-rate strap"),
    Ftms("Fitness machine"),
    Huami("Mi Band / Amazfit"),
}

/** The wizard's steps for every kind but Oura: get the device ready, pick it from a scan, name it. */
enum class WizardStep { Prep, Pick, Confirm }

/** The Oura ring's own steps: consent, prep, pick, confirm, then adopting. */
enum class OuraStep { Gate, Prep, Pick, Confirm, Adopting }

/** Starts the scan that finds devices of kind [t]. */
internal fun startScan(
    viewModel: AppViewModel, ftmsScanner: FtmsSource, huamiScanner: HuamiHrSource,
    ouraScanner: OuraLiveSource, hrScanner: StandardHrSource, t: DeviceType,
) = when (t) {
    // Oura and the three sensor kinds each start their own scanner. The remaining kinds, the two
    // WHOOP entries, go to the view model with their strap model; WHOOP4 is used only if a kind
    // has no model.
    DeviceType.Oura -> StartOuraScan(ouraScanner)()
    DeviceType.HrStrap -> StartHrScan(hrScanner)()
    DeviceType.Ftms -> StartFtmsScan(ftmsScanner)()
    DeviceType.Huami -> StartHuamiScan(huamiScanner)()
    else -> viewModel.presentWhoopScan(t.whoopModel ?: WhoopModel.WHOOP4)
}

internal fun stopAllScans(
    viewModel: AppViewModel, hrScanner: StandardHrSource, ftmsScanner: FtmsSource,
    huamiScanner: HuamiHrSource, ouraScanner: OuraLiveSource,
) {
    // Every scanner is stopped whatever kind is chosen, so a scan left running by an earlier kind
    // or step ends too.
    viewModel.stopWhoopScan()
    hrScanner.stopScan()
    ftmsScanner.stopScan()
    huamiScanner.stopScan()
    ouraScanner.stopScan()
}

/** Back one step; from a kind's first step back to the kind list. */
internal fun goBack(
    ouraScanner: OuraLiveSource, type: MutableState<DeviceType?>, ouraStep: MutableState<OuraStep>,
    ouraAdvanced: MutableState<Boolean>, ouraKeyDraft: MutableState<String>, ouraConsent: MutableState<Boolean>,
    pickedOura: MutableState<OuraLiveSource.DiscoveredRing?>, step: MutableState<WizardStep>, viewModel: AppViewModel,
    hrScanner: StandardHrSource, ftmsScanner: FtmsSource, huamiScanner: HuamiHrSource,
    pickedWhoop: MutableState<WhoopBleClient.DiscoveredWhoop?>, pickedStrap: MutableState<StandardHrSource.DiscoveredStrap?>,
    pickedMachine: MutableState<FtmsSource.DiscoveredMachine?>, pickedHuami: MutableState<HuamiHrSource.DiscoveredDevice?>,
) {
    // Scans stop first on every Back press. Only the steps that return to a pick list start a scan
    // again themselves.
    stopAllScans(viewModel, hrScanner, ftmsScanner, huamiScanner, ouraScanner)
    // With no kind chosen, Back has nothing to undo after stopping the scans.
    val t = type.value ?: return
    if (t == DeviceType.Oura) when (ouraStep.value) {
        // Leaving Oura's first step clears its consent, advanced flag and key draft, so choosing
        // Oura again starts unconsented. `ouraStep` is already Gate here.
        OuraStep.Gate -> {
            type.value = null
            ouraAdvanced.value = false
            ouraKeyDraft.value = ""
            ouraConsent.value = false
        }
        OuraStep.Prep -> ouraStep.value = OuraStep.Gate
        OuraStep.Pick -> ouraStep.value = OuraStep.Prep
        // From Confirm or Adopting, Back drops the picked ring and rescans, so the pick list
        // refills before it is shown again.
        OuraStep.Confirm, OuraStep.Adopting -> {
            pickedOura.value = null
            ouraScanner.scan()
            ouraStep.value = OuraStep.Pick
        }
    } else when (step.value) {
        // Only the kind is cleared here; `step` stays at Prep, which is where the next kind
        // starts.
        WizardStep.Prep -> type.value = null
        WizardStep.Pick -> step.value = WizardStep.Prep
        // All four picks are cleared, not just this kind's. `addPicked` acts on every non-null
        // pick, so a stale one could otherwise be added too.
        WizardStep.Confirm -> {
            pickedWhoop.value = null
            pickedStrap.value = null
            pickedMachine.value = null
            pickedHuami.value = null
            startScan(viewModel, ftmsScanner, huamiScanner, ouraScanner, hrScanner, t)
            step.value = WizardStep.Pick
        }
    }
}

/**
 * Adds the picked ring: adopts it (a fresh key installed on it), or in advanced mode with a key
 * entered connects with that key; once adopted it becomes the active device and the wizard closes.
 * Without [userConfirmedGen] a generation recognised from the ring's name wins over the picker.
 */
internal fun finishAddOura(
    viewModel: AppViewModel, scope: CoroutineScope, onClose: () -> Unit,
    hrScanner: StandardHrSource, ftmsScanner: FtmsSource, huamiScanner: HuamiHrSource, ouraScanner: OuraLiveSource,
    pickedOura: MutableState<OuraLiveSource.DiscoveredRing?>, ouraAdvanced: MutableState<Boolean>,
    ouraKeyDraft: MutableState<String>, ouraGen: MutableState<OuraRingGen>, nameDraft: MutableState<String>,
    userConfirmedGen: Boolean,
) {
    // Without a picked ring the call does nothing, and the scans keep running.
    val ring = pickedOura.value ?: return
    stopAllScans(viewModel, hrScanner, ftmsScanner, huamiScanner, ouraScanner)
    // When the user never confirmed a generation, a ring whose name gave `detectedGen` uses that
    // value; otherwise the picker's value is used. When `userConfirmedGen` is true, the picker
    // always wins, even over a detected generation.
    val gen = if (userConfirmedGen) ouraGen.value else ring.detectedGen ?: ouraGen.value
    // A blank or all-space draft falls back to the name the ring advertised.
    val name = nameDraft.value.trim().ifBlank { ring.name }
    val id = OuraLiveSource.idFor(ring.address)
    // A key is used only in advanced mode with a non-empty draft. A draft that `ouraKeyFromHex`
    // rejects ends the whole call here, after the scans were stopped, and nothing is launched.
    val key = ouraKeyDraft.value.trim().takeIf { ouraAdvanced.value && it.isNotEmpty() }?.let { ouraKeyFromHex(it) ?: return }
    scope.launch {
        if (key == null) {
            // Adoption waits for the first Adopted or Failed phase. On Failed the coroutine ends,
            // the wizard stays open, and the Adopting step shows the failure.
            ouraScanner.adopt(ring, gen, name)
            if (ouraScanner.adoptPhase.first { it is OuraLiveSource.AdoptPhase.Adopted || it is OuraLiveSource.AdoptPhase.Failed }
                    is OuraLiveSource.AdoptPhase.Failed) return@launch
        } else {
            // The entered key is stored under the ring's id on the IO dispatcher before the
            // connection is opened.
            withContext(Dispatchers.IO) { OuraInstallKeyStore.save(viewModel.appContext, id, key) }
            ouraScanner.connect(ring.address, gen)
            // A wrong key keeps the wizard open on the ring's refusal, and the ring is listed only once it takes the key.
            if (ouraScanner.linkPhase.first { it == OuraLiveSource.LinkPhase.STREAMING || it == OuraLiveSource.LinkPhase.AUTH_FAILED }
                    == OuraLiveSource.LinkPhase.AUTH_FAILED) return@launch
            // Only this key path writes the registry row itself. Both time fields get the same
            // epoch-second `now`.
            withContext(Dispatchers.IO) {
                val now = System.currentTimeMillis() / 1000L
                viewModel.deviceRegistry.dao.upsertPairedDevice(
                    PairedDeviceRow(id, "Oura", gen.name, name, ring.address, "ble", "hr,rr,spo2,temp,sleep,battery", "paired", now, now),
                )
            }
        }
        // Both paths end here: after adoption succeeds, or after the ring streams with the entered
        // key.
        viewModel.makeDeviceActive(id)
        onClose()
    }
}

/** A 16-byte key typed as 32 hex digits; null when it isn't one. */
internal fun ouraKeyFromHex(hex: String): IntArray? =
    hex.takeIf { it.length == 32 }?.chunked(2)?.map { it.toIntOrNull(16) ?: return null }?.toIntArray()

/** Adds whichever device is picked, under the drafted name. */
internal fun addPicked(
    viewModel: AppViewModel, scope: CoroutineScope, onClose: () -> Unit,
    pickedWhoop: MutableState<WhoopBleClient.DiscoveredWhoop?>, pickedStrap: MutableState<StandardHrSource.DiscoveredStrap?>,
    pickedMachine: MutableState<FtmsSource.DiscoveredMachine?>, pickedHuami: MutableState<HuamiHrSource.DiscoveredDevice?>,
    nameDraft: MutableState<String>,
) {
    // The picks are checked one after another with no early exit, so every non-null pick is acted
    // on.
    val app = viewModel.noopApp
    val name = nameDraft.value.trim()
    // A WHOOP strap connects through the view model under the drafted name, or under its scanned
    // name when the draft is blank. The wizard closes at once, without waiting for the connection.
    pickedWhoop.value?.let { viewModel.connectWhoop(it.copy(name = name.ifBlank { it.name })); onClose() }
    pickedStrap.value?.let { addSensor(viewModel, scope, app.hrStrapSource, it.address, name, onClose) }
    pickedMachine.value?.let { addSensor(viewModel, scope, app.ftmsSource, it.address, name, onClose) }
    pickedHuami.value?.let { addSensor(viewModel, scope, app.huamiSource, it.address, name, onClose) }
}

/** Connects the picked sensor, then names its registry row [name], makes it active and closes the wizard. */
private fun addSensor(
    viewModel: AppViewModel, scope: CoroutineScope, source: BleSensorSource<*>, address: String, name: String, onClose: () -> Unit,
) {
    // The connection is requested before the coroutine starts. The row is then looked up by the
    // same address, so this relies on the row appearing under that peripheral id.
    source.connect(address)
    scope.launch {
        val row = withContext(Dispatchers.IO) {
            // The lookup polls every 100 ms for at most 10 s, about 100 tries. On timeout the row
            // is null, and nothing is renamed, made active or closed.
            withTimeoutOrNull(10_000) {
                var r = viewModel.deviceRegistry.dao.deviceForPeripheralId(address)
                while (r == null) { delay(100); r = viewModel.deviceRegistry.dao.deviceForPeripheralId(address) }
                r
            }
        } ?: return@launch
        // A blank name leaves the registry row's own name unchanged.
        if (name.isNotBlank()) viewModel.renameDevice(row.id, name)
        viewModel.makeDeviceActive(row.id)
        onClose()
    }
}

/** The add-device wizard: pick a kind, get the device ready, find it with a scan, name and add it. */
@Composable
fun AddDeviceWizard(viewModel: AppViewModel, onClose: () -> Unit) {
    // All scanners come from the app object, so the wizard and the rest of the app drive the same
    // source instances.
    val app = viewModel.noopApp
    val hr = app.hrStrapSource
    val ftms = app.ftmsSource
    val huami = app.huamiSource
    val oura = app.ouraSource
    val scope = rememberCoroutineScope()
    // A null value means the kind list is shown. Every other branch below keys off this value.
    val type = remember { mutableStateOf<DeviceType?>(null) }
    // Both step states live side by side. Only the one for the current kind is read, and neither
    // is reset when the kind changes.
    val step = remember { mutableStateOf(WizardStep.Prep) }
    val ouraStep = remember { mutableStateOf(OuraStep.Gate) }
    val ouraConsent = remember { mutableStateOf(false) }
    val ouraAdvanced = remember { mutableStateOf(false) }
    // These two flags only control whether the advanced-mode and adopt-confirmation dialogs at the
    // end are shown.
    val ouraAskAdvanced = remember { mutableStateOf(false) }
    val ouraConfirmAdopt = remember { mutableStateOf(false) }
    val ouraKeyDraft = remember { mutableStateOf("") }
    // GEN3 is the generation preselected in the picker until a ring is chosen.
    val ouraGen = remember { mutableStateOf(OuraRingGen.GEN3) }
    val nameDraft = remember { mutableStateOf("") }
    val pickedWhoop = remember { mutableStateOf<WhoopBleClient.DiscoveredWhoop?>(null) }
    val pickedStrap = remember { mutableStateOf<StandardHrSource.DiscoveredStrap?>(null) }
    val pickedMachine = remember { mutableStateOf<FtmsSource.DiscoveredMachine?>(null) }
    val pickedHuami = remember { mutableStateOf<HuamiHrSource.DiscoveredDevice?>(null) }
    val pickedOura = remember { mutableStateOf<OuraLiveSource.DiscoveredRing?>(null) }
    // The effect is keyed on the view model, so it is set up again only if a different view model
    // is passed.
    DisposableEffect(viewModel) { StopScansOnDispose(viewModel, hr, ftms, huami, oura) }

    val t = type.value
    ScreenScaffold(title = "Add a device", subtitle = t?.title) {
        Row(horizontalArrangement = Arrangement.spacedBy(Metrics.gap)) {
            // Back appears only once a kind is chosen. From the kind list only Close is offered.
            if (t != null) NoopButton(title = "Back", kind = NoopButtonKind.Tertiary, onClick = GoBackAction(
                oura, type, ouraStep, ouraAdvanced, ouraKeyDraft, ouraConsent, pickedOura, step, viewModel,
                hr, ftms, huami, pickedWhoop, pickedStrap, pickedMachine, pickedHuami,
            ))
            NoopButton(title = "Close", kind = NoopButtonKind.Tertiary, onClick = CloseWizardAction(onClose, viewModel, hr, ftms, huami, oura))
        }
        when {
            t == null -> {
                val selected = DeviceTypeSelected(type, nameDraft, ouraStep, ouraConsent, ouraAdvanced, ouraKeyDraft, step)
                DeviceType.entries.forEach { NoopButton(title = it.title, fullWidth = true, onClick = { selected(it) }) }
            }
            t == DeviceType.Oura -> when (ouraStep.value) {
                OuraStep.Gate -> {
                    WizardNote("Adding a ring installs a new key on it: the ring then works with this app, and an app it was set up with before needs it set up again.")
                    ToggleRow("I understand", null, ouraConsent.value, OuraConsentChange(ouraConsent))
                    // The field shows an error only for a non-blank draft in advanced mode that
                    // fails to parse. For example, 31 hex digits or "zz" in any pair marks it. An
                    // empty draft is valid and means a new key gets installed.
                    val keyUnreadable = ouraAdvanced.value && ouraKeyDraft.value.isNotBlank() && ouraKeyFromHex(ouraKeyDraft.value.trim()) == null
                    if (ouraAdvanced.value) {
                        OutlinedTextField(value = ouraKeyDraft.value, onValueChange = OuraKeyDraftChanged(ouraKeyDraft), singleLine = true,
                            label = { Text("Ring key (32 hex digits; empty installs a new one)") }, modifier = Modifier.fillMaxWidth(), isError = keyUnreadable)
                        if (keyUnreadable) Text("The key must be 32 hex digits.", style = NoopType.footnote, color = Palette.statusWarning)
                    } else {
                        NoopButton(title = "Advanced: use the ring's key", kind = NoopButtonKind.Tertiary, onClick = { ouraAskAdvanced.value = true })
                    }
                    // Continue needs both consent and a key that is either empty or readable.
                    NoopButton(title = "Continue", primary = true, fullWidth = true, enabled = ouraConsent.value && !keyUnreadable, onClick = SetOuraPrep(ouraStep))
                }
                OuraStep.Prep -> {
                    WizardNote("Put the ring on its charger next to the phone.")
                    NoopButton(title = "Scan", primary = true, fullWidth = true, onClick = StartOuraScanPick(oura, ouraStep))
                }
                OuraStep.Pick -> {
                    // The list redraws as the scanner's discovered rings change.
                    val rings = oura.discovered.collectAsState()
                    val select = SelectOuraRing(oura, pickedOura, ouraGen, nameDraft, ouraStep)
                    PickList(rings.value, { it.name }, { it.rssi }, select)
                    NoopButton(title = "Scan again", kind = NoopButtonKind.Tertiary, onClick = RescanOuraAction(oura, pickedOura, ouraStep))
                }
                OuraStep.Confirm -> {
                    // This generation is what `finishAddOura` uses when the user confirms it;
                    // otherwise a generation detected from the ring's name wins.
                    SegmentedPillControl(options = OuraRingGen.entries.toList(), selected = ouraGen.value, label = { it.displayName }, onSelect = { ouraGen.value = it })
                    NameField(nameDraft)
                    // Any pairing problem reported by the scanner is shown above the Add button.
                    oura.pairingProblem.collectAsState().value?.let { Text(it, style = NoopType.footnote, color = Palette.statusWarning) }
                    NoopButton(title = "Add ring", primary = true, fullWidth = true, onClick = ConfirmOuraAction(
                        ouraAdvanced, viewModel, scope, onClose, hr, ftms, huami, oura, pickedOura, ouraKeyDraft, ouraGen, nameDraft, ouraConfirmAdopt,
                    ))
                    NoopButton(title = "Scan again", kind = NoopButtonKind.Tertiary, onClick = RescanOuraAction(oura, pickedOura, ouraStep))
                }
                OuraStep.Adopting -> {
                    val phase = oura.adoptPhase.collectAsState()
                    val problem = oura.pairingProblem.collectAsState()
                    // The step offers no button of its own. After a failure, Back returns to the
                    // pick list with a fresh scan.
                    WizardNote(if (phase.value is OuraLiveSource.AdoptPhase.Failed) "The ring didn't take the key." else "Installing the key on the ring…")
                    problem.value?.let { Text(it, style = NoopType.footnote, color = Palette.statusWarning) }
                }
            }
            else -> when (step.value) {
                WizardStep.Prep -> {
                    WizardNote("Wake the device (wear it, or start pedalling) and keep it near the phone.")
                    // A scan starts only on this tap, not when the kind is chosen.
                    NoopButton(title = "Scan", primary = true, fullWidth = true, onClick = StartScanAction(t, viewModel, ftms, huami, oura, hr, step))
                }
                WizardStep.Pick -> {
                    when (t) {
                        DeviceType.HrStrap -> PickList(hr.discovered.collectAsState().value, { it.name }, { it.rssi },
                            SelectHrStrap(hr, pickedStrap, pickedWhoop, pickedMachine, pickedHuami, nameDraft, step))
                        DeviceType.Ftms -> PickList(ftms.discovered.collectAsState().value, { it.name }, { it.rssi },
                            SelectFtmsMachine(ftms, pickedMachine, pickedWhoop, pickedStrap, pickedHuami, nameDraft, step))
                        DeviceType.Huami -> PickList(huami.discovered.collectAsState().value, { it.name }, { it.rssi },
                            SelectHuamiDevice(huami, pickedHuami, pickedWhoop, pickedStrap, pickedMachine, nameDraft, step))
                        else -> PickList(viewModel.ble.discovered.collectAsState().value, { it.name ?: t.title }, { it.rssi },
                            WhoopPickedAction(t, viewModel, pickedWhoop, pickedStrap, pickedMachine, pickedHuami, nameDraft, step))
                    }
                    // WHOOP kinds rescan through the view model; the other kinds restart their own
                    // scanner through `startScan`.
                    NoopButton(title = "Scan again", kind = NoopButtonKind.Tertiary, onClick =
                        if (t.whoopModel != null) PresentWhoopScan(viewModel, t) else { { startScan(viewModel, ftms, huami, oura, hr, t) } })
                }
                WizardStep.Confirm -> {
                    NameField(nameDraft)
                    // `addPicked` reads all four picks, so it depends on `goBack` and the select
                    // actions clearing the ones not chosen.
                    NoopButton(title = "Add", primary = true, fullWidth = true, onClick = {
                        addPicked(viewModel, scope, onClose, pickedWhoop, pickedStrap, pickedMachine, pickedHuami, nameDraft)
                    })
                }
            }
        }
    }
    // The dialogs are drawn outside the scaffold and appear over whichever step is showing,
    // whenever their flag is set.
    if (ouraAskAdvanced.value) AlertDialog(
        onDismissRequest = { ouraAskAdvanced.value = false },
        text = { Text("Advanced mode lets you enter the key the ring already holds instead of installing a new one.") },
        confirmButton = { TextButton(onClick = { ouraAskAdvanced.value = false; ConfirmOuraAdvanced(ouraAdvanced, ouraStep)() }) { Text("Use advanced") } },
        dismissButton = { TextButton(onClick = { ouraAskAdvanced.value = false }) { Text("Cancel") } },
    )
    // The ring's name is read when the dialog draws. "the ring" is shown if no ring is picked.
    if (ouraConfirmAdopt.value) AlertDialog(
        onDismissRequest = ResetOuraConfirmAction(ouraConfirmAdopt),
        text = { Text("Install a new key on ${pickedOura.value?.name ?: "the ring"} and add it?") },
        confirmButton = { TextButton(onClick = AdoptOuraAction(
            ouraConfirmAdopt, ouraStep, viewModel, scope, onClose, hr, ftms, huami, oura, pickedOura, ouraAdvanced, ouraKeyDraft, ouraGen, nameDraft,
        )) { Text("Adopt") } },
        dismissButton = { TextButton(onClick = ResetOuraConfirmAction(ouraConfirmAdopt)) { Text("Cancel") } },
    )
}

@Composable
private fun WizardNote(text: String) = Text(text, style = NoopType.body, color = Palette.textSecondary)

@Composable
private fun NameField(nameDraft: MutableState<String>) = OutlinedTextField(
    value = nameDraft.value, onValueChange = { nameDraft.value = it }, singleLine = true,
    label = { Text("Name") }, modifier = Modifier.fillMaxWidth(),
)

/** What the scan found so far, one row each; a tap picks it. */
@Composable
private fun <D> PickList(found: List<D>, name: (D) -> String, rssi: (D) -> Int, onPick: (D) -> Unit) {
    // "Scanning…" appears whenever the list is empty, so it also shows if the scan has already
    // ended without finding anything.
    if (found.isEmpty()) WizardNote("Scanning…")
    found.forEach { d ->
        Row(Modifier.fillMaxWidth().clickable { onPick(d) }.padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(name(d), style = NoopType.body, color = Palette.textPrimary)
            // Signal strength is shown as reported, in dBm. Values closer to zero mean a stronger
            // signal.
            Text("${rssi(d)} dBm", style = NoopType.captionNumber, color = Palette.textSecondary)
        }
    }
}
