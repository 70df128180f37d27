/*
 * Adapts the view model's one-shot strap buzz into a no-argument callback.
 */
package com.ixledor.ui

internal class LiveScreenBuzzStrap(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.buzzStrapOnce()
    }
}
