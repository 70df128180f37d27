/*
 * Handles picking a discovered Oura ring. It stores the ring, prefills its generation, sets a
 * fixed name draft, stops the ring scan and moves the Oura flow to Confirm. It touches no other
 * picked-device state.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.ble.OuraLiveSource
import com.ixledor.oura.OuraRingGen

internal class SelectOuraRing(
    private val ouraScanner: OuraLiveSource,
    private val pickedOura: MutableState<OuraLiveSource.DiscoveredRing?>,
    private val ouraGen: MutableState<OuraRingGen>,
    private val nameDraft: MutableState<String>,
    private val ouraStep: MutableState<OuraStep>,
) : (OuraLiveSource.DiscoveredRing) -> Unit {
    override fun invoke(ring: OuraLiveSource.DiscoveredRing) {
        pickedOura.value = ring
        // Prefill from detection; default to Gen 3 when nothing was detected.
        ouraGen.value = ring.detectedGen ?: OuraRingGen.GEN3
        // The name draft always starts as the same fixed label and is never taken from the ring.
        nameDraft.value = "Oura ring"
        ouraScanner.stopScan()
        ouraStep.value = OuraStep.Confirm
    }
}
