/*
 * Callback that asks the view model to present a Whoop scan for one device type.
 */
package com.ixledor.ui

import com.ixledor.ble.WhoopModel

internal class PresentWhoopScan(
    private val viewModel: AppViewModel,
    private val type: DeviceType,
) : () -> Unit {
    override fun invoke() {
        // A type whose whoopModel is null scans as WHOOP4.
        viewModel.presentWhoopScan(type.whoopModel ?: WhoopModel.WHOOP4)
    }
}
