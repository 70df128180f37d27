package com.ixledor.ui

private class LiveScreenDisconnect(
    private val viewModel: AppViewModel,
) : () -> Unit {
    /**
     * Forwards the tap to the view model; this class holds no connection state.
     */
    override fun invoke() {
        viewModel.disconnect()
    }
}
