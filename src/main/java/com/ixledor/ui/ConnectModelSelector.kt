package com.ixledor.ui

import androidx.compose.runtime.State
import com.ixledor.ble.LiveState
import com.ixledor.ble.WhoopModel

/** Set the model; when not bonded, disconnect and request a fresh connection. */
internal class ConnectModelSelector(
    private val viewModel: AppViewModel,
    private val requestConnect: () -> Unit,
    private val live: State<LiveState>,
) : (WhoopModel) -> Unit {
    override fun invoke(model: WhoopModel) {
        viewModel.setSelectedModel(model)
        // Bonded sessions stay connected. Otherwise the old link is dropped and a new connection
        // is requested after the model is set.
        if (!live.value.bonded) {
            viewModel.disconnect()
            requestConnect()
        }
    }
}
