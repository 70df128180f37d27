package com.ixledor.ui

// Asks the view model to sync now.
internal class LiveSyncAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() { viewModel.syncNow() }
}
