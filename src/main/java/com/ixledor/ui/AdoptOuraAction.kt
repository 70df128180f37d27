/*
 * Handles the user accepting the confirm-adopt prompt for a picked Oura ring. It hides the prompt,
 * sets the Oura step to Adopting and passes all wizard state to finishAddOura. In non-advanced
 * mode, ConfirmOuraAction raises this prompt rather than finishing itself.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.StandardHrSource
import com.ixledor.oura.OuraRingGen
import kotlinx.coroutines.CoroutineScope

/** Action callback: adopt the ring after the confirm-adopt prompt. */
internal class AdoptOuraAction(
    private val ouraConfirmAdoptDelegate: MutableState<Boolean>,
    private val ouraStepDelegate: MutableState<OuraStep>,
    private val viewModel: AppViewModel,
    private val scope: CoroutineScope,
    private val onClose: () -> Unit,
    private val hrScanner: StandardHrSource,
    private val ftmsScanner: FtmsSource,
    private val huamiScanner: HuamiHrSource,
    private val ouraScanner: OuraLiveSource,
    private val pickedOuraDelegate: MutableState<OuraLiveSource.DiscoveredRing?>,
    private val ouraAdvancedDelegate: MutableState<Boolean>,
    private val ouraKeyDraftDelegate: MutableState<String>,
    private val ouraGenDelegate: MutableState<OuraRingGen>,
    private val nameDraftDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The prompt flag is cleared first, so the dialog is dismissed before the adoption work
        // starts.
        ouraConfirmAdoptDelegate.value = false
        ouraStepDelegate.value = OuraStep.Adopting
        // userConfirmedGen is false on this path, while the advanced path in ConfirmOuraAction
        // passes true.
        finishAddOura(
            viewModel, scope, onClose, hrScanner, ftmsScanner, huamiScanner, ouraScanner,
            pickedOuraDelegate, ouraAdvancedDelegate, ouraKeyDraftDelegate, ouraGenDelegate,
            nameDraftDelegate, userConfirmedGen = false,
        )
    }
}
