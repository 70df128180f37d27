package com.ixledor.ui

import com.ixledor.ble.HuamiHrSource

private class StartHuamiScan(private val huamiScanner: HuamiHrSource) : () -> Unit {
    /**
     * Starts Huami discovery; SelectHuamiDevice stops it after a pick.
     */
    override fun invoke() {
        huamiScanner.scan()
    }
}
