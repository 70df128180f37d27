package com.ixledor.ble

import com.ixledor.data.DeviceRegistry

/**
 * Attribute the link to the strap that actually connected. No-op when the registry cannot be read
 * or when the MAC resolves to no strap.
 */
internal suspend fun WhoopBleClient.adoptSourceIdentity(addr: String, registry: DeviceRegistry) {
    // A failing registry read is swallowed, leaving the active device unchanged.
    val devices = runCatching { registry.all() }.getOrNull() ?: return
    // No strap matching this address means no change.
    val resolved = SourceIdentity.resolve(addr, devices, deviceId) ?: return
    log("Attributing this link to $resolved — the strap that connected, not the active device (#1881)")
    setActiveDeviceId(resolved)
}
