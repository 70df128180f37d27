/*
 * Callback that starts a scan on the given Oura source.
 */
package com.ixledor.ui

import com.ixledor.ble.OuraLiveSource

internal class StartOuraScan(private val ouraScanner: OuraLiveSource) : () -> Unit {
    override fun invoke() {
        ouraScanner.scan()
    }
}
