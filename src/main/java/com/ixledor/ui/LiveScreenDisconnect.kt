/*
 * Wraps the view model's disconnect call as a no-argument screen callback.
 */
package com.ixledor.ui

internal class LiveScreenDisconnect(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.disconnect()
    }
}
