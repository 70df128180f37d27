/*
 * Callback that starts a scan on the given Huami source.
 */
package com.ixledor.ui

import com.ixledor.ble.HuamiHrSource

internal class StartHuamiScan(private val huamiScanner: HuamiHrSource) : () -> Unit {
    override fun invoke() {
        huamiScanner.scan()
    }
}
