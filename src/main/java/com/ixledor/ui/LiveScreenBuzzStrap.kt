package com.ixledor.ui

private class LiveScreenBuzzStrap(
    private val viewModel: AppViewModel,
) : () -> Unit {
    /**
     * Each invoke asks the view model for one buzz, with no debounce here.
     */
    override fun invoke() {
        viewModel.buzzStrapOnce()
    }
}
