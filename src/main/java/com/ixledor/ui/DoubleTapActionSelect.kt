/*
 * Wraps the view model as a callback that applies each chosen double-tap action.
 */
package com.ixledor.ui

private class DoubleTapActionSelect(private val viewModel: AppViewModel) : (DoubleTapAction) -> Unit {
    override fun invoke(act: DoubleTapAction) = viewModel.setDoubleTapAction(act)
}
