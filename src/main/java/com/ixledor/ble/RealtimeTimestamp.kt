/*
 * Gives the parsed timestamp as an Int, or null when it is missing or not numeric; 1.9 truncates
 * to 1.
 */
package com.ixledor.ble

import com.ixledor.protocol.ParsedFrame

internal object RealtimeTimestamp : (ParsedFrame) -> Int? {
    override fun invoke(f: ParsedFrame): Int? = (f.parsed["timestamp"] as? Number)?.toInt()
}
