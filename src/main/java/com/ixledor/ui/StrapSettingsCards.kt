package com.ixledor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Science
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ixledor.ble.PuffinExperiment
import com.ixledor.protocol.Whoop5Variant

/** Settings' strap card: the link's state, name, background and sync settings, HRV capture and window. */
@Composable
internal fun StrapSettingsCard(vm: AppViewModel) {
    val context = LocalContext.current
    val ble = vm.ble
    val showModelComparison = remember { mutableStateOf(false) }
    SettingsCard(Icons.Filled.Bluetooth, "Strap") {
        SettingsScreenLambda10(
            context, vm.live.collectAsState(), { vm.presentWhoopScan(vm.selectedModel.value) }, vm,
            vm.advertisingNameProbe.collectAsState(),
            remember { mutableStateOf(ble.backgroundConnection) },
            remember { mutableStateOf(ble.fastHistorySync) },
            remember { mutableStateOf(ble.fastLinkPhy) },
            remember { mutableStateOf(ble.continuousHrv) },
            remember { mutableStateOf(ble.continuousHrvOvernightOnly) },
            remember { mutableStateOf(UnitPrefs.hrvWindow(context)) },
            remember { mutableStateOf(false) },
            rememberCoroutineScope(),
            showModelComparison,
        )()
    }
    if (showModelComparison.value) {
        Dialog(hideModelComparisonAction(showModelComparison), DialogProperties(usePlatformDefaultWidth = false)) { ModelComparisonSurface(showModelComparison) }
    }
}

/** The test centre's strap research switches: WHOOP 5 / MG probes, bonding, deep data, ECG and raw capture. */
@Composable
internal fun StrapResearchCard(vm: AppViewModel) {
    val context = LocalContext.current
    val pe = remember { PuffinExperiment.from(context) }
    val live = vm.live.collectAsState()
    // The model picker doesn't tell a 5.0 from an MG: a WHOOP 5 link is offered the MG's ECG, and
    // the gate's report tells when no ECG records come.
    val variant = remember { derivedStateOf { if (live.value.whoop5Detected) Whoop5Variant.MG else Whoop5Variant.UNKNOWN } }
    // Follows the link's capture, which also ends by itself after its window.
    val ecgRunning = remember { mutableStateOf(vm.ble.ecgMayBeRunning) }
    LaunchedEffect(vm) { vm.ble.ecgRunning.collect { ecgRunning.value = it } }
    SettingsCard(Icons.Filled.Science, "Strap research") {
        TestCentreScreenColumn(
            remember { mutableStateOf(pe.enabled) }, pe,
            remember { mutableStateOf(pe.broadcastHr) }, vm,
            remember { mutableStateOf(pe.explicitBond) },
            remember { mutableStateOf(pe.unbondedOffload) },
            remember { mutableStateOf(pe.clearStaleBond) },
            remember { mutableStateOf(pe.deepDataEnabled) },
            live, vm.ble.r22DisableReport.collectAsState(),
            remember { mutableStateOf(pe.ecgRawData) }, variant, vm.ble.ecgGateReport.collectAsState(),
            remember { mutableStateOf(pe.ecgProbe) },
            ecgRunning,
            remember { mutableStateOf(pe.captureEnabled) },
            remember { mutableStateOf(false) }, rememberCoroutineScope(), context, remember { mutableStateOf(false) },
        )()
    }
}
