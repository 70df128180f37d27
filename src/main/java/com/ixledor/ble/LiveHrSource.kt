package com.ixledor.ble

/**
 * Live heart-rate source used to bring up a BLE HR link.
 */
interface LiveHrSource {
    /** Start scanning for the strap. */
    fun scan()
    /** Connect directly to a known address. */
    fun connect(address: String)
    /** Tear down the link. */
    fun stop()
}
