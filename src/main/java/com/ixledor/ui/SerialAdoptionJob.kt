package com.ixledor.ui

import com.ixledor.data.WhoopSerialIdentity
import kotlinx.coroutines.sync.withLock

/**
 * Serial adoption after a WHOOP bonds: derive the stable id this device should
 * resolve to from its serial and, when it differs from the currently active id and
 * that id may be adopted, re-point the history onto the stable id and make it active.
 */
internal class SerialAdoptionJob(
    private val serial: String?,
    private val viewModel: AppViewModel,
) {
    suspend fun adopt() {
        val derived = WhoopSerialIdentity.adoptedId(serial)
        val current = viewModel.deviceRegistry.activeDeviceId()
        // With no derived id or no active device, nothing changes.
        if (derived == null || current == null) return
        if (derived == current) return
        // Only ids that mayAdopt accepts are ever re-pointed.
        if (!WhoopSerialIdentity.mayAdopt(current)) return

        // The strap link stores nothing while its history moves, and stores under the derived id from then on.
        viewModel.ble.storeLock.withLock { adoptHeld(derived, current) }
    }

    private suspend fun adoptHeld(derived: String, current: String) {
        // Another device may have been made active meanwhile: only the strap that named the serial adopts it.
        if (viewModel.deviceRegistry.activeDeviceId() != current || viewModel.ble.state.value.strapSerial != serial) return
        val adopted = viewModel.deviceRegistry.adoptSerialIdentity(current, derived)
        // A failed adopt leaves the active id and all listeners as they were.
        if (!adopted) return
        viewModel.ble.logIdentity(
            "WHOOP: adopted stable serial identity (serialPrefix=" + WhoopSerialIdentity.logSafe(serial)
                + ") - history re-pointed off the transient pairing id (#1303)",
        )
        // Activation and notifications run only after the registry moved history, so listeners
        // first see the derived id once history already points at it.
        viewModel.deviceRegistry.setActive(derived)
        viewModel.noopApp.onActiveDeviceAdopted(derived)
        viewModel.noopApp.sourceCoordinator.onActiveDeviceChanged(derived)
    }
}
