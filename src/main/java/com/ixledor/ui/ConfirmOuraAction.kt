/*
 * Decides what confirming the picked Oura ring does, based on the advanced-mode flag. In advanced
 * mode it calls finishAddOura at once with userConfirmedGen = true. Otherwise it only raises the
 * confirm-adopt prompt, which AdoptOuraAction accepts (calling finishAddOura with false) and
 * ResetOuraConfirmAction dismisses.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.StandardHrSource
import com.ixledor.oura.OuraRingGen
import kotlinx.coroutines.CoroutineScope

/** Action callback: finish directly in advanced mode, otherwise ask for adopt confirmation. */
internal class ConfirmOuraAction(
    private val ouraAdvancedDelegate: MutableState<Boolean>,
    private val viewModel: AppViewModel,
    private val scope: CoroutineScope,
    private val onClose: () -> Unit,
    private val hrScanner: StandardHrSource,
    private val ftmsScanner: FtmsSource,
    private val huamiScanner: HuamiHrSource,
    private val ouraScanner: OuraLiveSource,
    private val pickedOuraDelegate: MutableState<OuraLiveSource.DiscoveredRing?>,
    private val ouraKeyDraftDelegate: MutableState<String>,
    private val ouraGenDelegate: MutableState<OuraRingGen>,
    private val nameDraftDelegate: MutableState<String>,
    private val ouraConfirmAdoptDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is read when the user clicks, not when this object is built, so changing
        // advanced mode after picking a ring changes which branch runs.
        if (ouraAdvancedDelegate.value) {
            // Confirm-your-ring IS the user's explicit choice on this path.
            finishAddOura(
                viewModel, scope, onClose, hrScanner, ftmsScanner, huamiScanner, ouraScanner,
                pickedOuraDelegate, ouraAdvancedDelegate, ouraKeyDraftDelegate, ouraGenDelegate,
                nameDraftDelegate, userConfirmedGen = true,
            )
        } else {
            // Pause for the explicit auto-adopt confirmation.
            ouraConfirmAdoptDelegate.value = true
        }
    }
}
