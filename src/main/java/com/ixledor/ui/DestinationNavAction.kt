package com.ixledor.ui

// The drawer-tile tap handler: navigates to the tile's destination route.
internal class DestinationNavAction(
    private val onNavigate: (String) -> Unit,
    private val dest: Destination,
) : () -> Unit {
    /**
     * The route is read from the destination captured when the action was built.
     */
    override fun invoke() { onNavigate(dest.route) }
}
