/*
 * Restarts the Oura scan, drops any previously picked ring and sends the Oura sub-flow back to
 * Pick, in that order.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.OuraLiveSource

/** Action callback: rescan the Oura scan. */
internal class RescanOuraAction(
    private val ouraScanner: OuraLiveSource,
    private val pickedOuraDelegate: MutableState<OuraLiveSource.DiscoveredRing?>,
    private val ouraStepDelegate: MutableState<OuraStep>,
) : () -> Unit {
    override fun invoke() {
        ouraScanner.scan()
        pickedOuraDelegate.value = null
        ouraStepDelegate.value = OuraStep.Pick
    }
}
