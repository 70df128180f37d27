/*
 * Keeps only frames that parsed ok and whose type name is REALTIME_DATA.
 */
package com.ixledor.ble

import com.ixledor.protocol.ParsedFrame

internal object RealtimeFrameFilter : (ParsedFrame) -> Boolean {
    override fun invoke(f: ParsedFrame): Boolean = f.ok && f.typeName == "REALTIME_DATA"
}
