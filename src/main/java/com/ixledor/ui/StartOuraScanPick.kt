/*
 * Starts an Oura ring scan and then moves the Oura flow to its Pick step, in that order.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.OuraLiveSource

internal class StartOuraScanPick(
    private val ouraScanner: OuraLiveSource,
    private val ouraStep: MutableState<OuraStep>,
) : () -> Unit {
    override fun invoke() {
        ouraScanner.scan()
        ouraStep.value = OuraStep.Pick
    }
}
