package com.ixledor.ui

/** Drop the BLE session. */
internal class DisconnectAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    /**
     * Disconnects every time, unlike ConnectModelSelector, which skips this while bonded.
     */
    override fun invoke() = viewModel.disconnect()
}
