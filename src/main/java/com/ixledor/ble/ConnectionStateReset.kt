/*
 * Resets the client's postBondLoop, then atomically clears bondPrompt in its state flow.
 */
package com.ixledor.ble

import kotlinx.coroutines.flow.update

internal class ConnectionStateReset(
    private val client: WhoopBleClient,
) : () -> Unit {
    override fun invoke() {
        client.postBondLoop.reset()
        client._state.update { it.copy(bondPrompt = null) }
    }
}
