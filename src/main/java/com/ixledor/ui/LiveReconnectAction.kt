package com.ixledor.ui

// Asks the view model to reconnect the Oura ring.
internal class LiveReconnectAction(private val viewModel: AppViewModel) : () -> Unit {
    /**
     * Each invoke asks for a reconnect; no state is kept between calls.
     */
    override fun invoke() { viewModel.reconnectOuraRing() }
}
