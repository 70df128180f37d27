package com.ixledor.ui

// Stores the tab-selection work for one bottom-bar tab.
internal class TabSelectAction(
    private val onTabSelected: (Destination) -> Unit,
    private val destination: Destination,
) : () -> Unit {
    /**
     * The destination is fixed when the action is built, so every tap reports that same tab.
     */
    override fun invoke() { onTabSelected(destination) }
}
