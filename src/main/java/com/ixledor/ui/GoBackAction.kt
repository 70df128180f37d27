/*
 * Steps the wizard back by forwarding every field, in constructor order, to the top-level goBack
 * function, with no logic of its own. The Oura state, the main step and the Whoop, strap, machine
 * and Huami picks are passed as the MutableState objects themselves. This means goBack writes to
 * the same state the screen reads, not to copies.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.StandardHrSource
import com.ixledor.ble.WhoopBleClient

/** Action callback: back one step. */
internal class GoBackAction(
    private val ouraScanner: OuraLiveSource,
    private val typeDelegate: MutableState<DeviceType?>,
    private val ouraStepDelegate: MutableState<OuraStep>,
    private val ouraAdvancedDelegate: MutableState<Boolean>,
    private val ouraKeyDraftDelegate: MutableState<String>,
    private val ouraConsentDelegate: MutableState<Boolean>,
    private val pickedOuraDelegate: MutableState<OuraLiveSource.DiscoveredRing?>,
    private val stepDelegate: MutableState<WizardStep>,
    private val viewModel: AppViewModel,
    private val hrScanner: StandardHrSource,
    private val ftmsScanner: FtmsSource,
    private val huamiScanner: HuamiHrSource,
    private val pickedWhoopDelegate: MutableState<WhoopBleClient.DiscoveredWhoop?>,
    private val pickedStrapDelegate: MutableState<StandardHrSource.DiscoveredStrap?>,
    private val pickedMachineDelegate: MutableState<FtmsSource.DiscoveredMachine?>,
    private val pickedHuamiDelegate: MutableState<HuamiHrSource.DiscoveredDevice?>,
) : () -> Unit {
    /**
     * With an expression body, invoke returns whatever goBack returns, so goBack must return Unit
     * to satisfy the () -> Unit type.
     */
    override fun invoke() = goBack(
        ouraScanner, typeDelegate, ouraStepDelegate, ouraAdvancedDelegate, ouraKeyDraftDelegate,
        ouraConsentDelegate, pickedOuraDelegate, stepDelegate, viewModel, hrScanner, ftmsScanner,
        huamiScanner, pickedWhoopDelegate, pickedStrapDelegate, pickedMachineDelegate, pickedHuamiDelegate,
    )
}
