package com.ixledor.ui

import com.ixledor.ble.WhoopBleClient

/**
 * Comparator to sort WHOOP candidates by RSSI (descending), so stronger signals prioritized.
 */
class DiscoveredWhoopRssiDescending :
    Comparator<WhoopBleClient.DiscoveredWhoop> {
    /**
     * Arguments are swapped so higher RSSI comes first: -40 sorts before -70.
     */
    override fun compare(a: WhoopBleClient.DiscoveredWhoop, b: WhoopBleClient.DiscoveredWhoop) =
        compareValues(b.rssi, a.rssi)
}
