/*
 * Callback that starts a scan on the given heart-rate source.
 */
package com.ixledor.ui

import com.ixledor.ble.StandardHrSource

internal class StartHrScan(private val hrScanner: StandardHrSource) : () -> Unit {
    override fun invoke() {
        hrScanner.scan()
    }
}
