/*
 * A no-argument callback that runs the view model's double-tap test action.
 */
package com.ixledor.ui

internal class DoubleTapActionTest(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.testDoubleTapAction()
}
