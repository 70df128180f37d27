/*
 * Callback that starts a scan on the given FTMS source.
 */
package com.ixledor.ui

import com.ixledor.ble.FtmsSource

internal class StartFtmsScan(private val ftmsScanner: FtmsSource) : () -> Unit {
    override fun invoke() {
        ftmsScanner.scan()
    }
}
