/*
 * Forwards each emitted peripheral address, null included, to the source coordinator's
 * connected-peripheral handler.
 */
package com.ixledor.ui

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedPeripheralCollector(
    private val viewModel: AppViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(addr: String?) {
        viewModel.noopApp.sourceCoordinator.connectedPeripheralChanged(addr)
    }
}
