/*
 * Wraps a selection callback and one discovered strap into a no-argument action.
 */
package com.ixledor.ui

import com.ixledor.ble.WhoopBleClient

/**
 * Handler for selecting a discovered strap.
 */
internal class SelectWhoopAction(
    private val onSelect: (WhoopBleClient.DiscoveredWhoop) -> Unit,
    private val strap: WhoopBleClient.DiscoveredWhoop
) : () -> Unit {
    /**
     * Every invocation reports the same captured strap to onSelect.
     */
    override fun invoke() = onSelect(strap)
}
