package com.ixledor.data

/**
 * The paired devices and which one is active, over [DeviceRegistryDao].
 */
class DeviceRegistry(val dao: DeviceRegistryDao) {
    /** Every paired device, archived ones included, oldest pairing first. */
    suspend fun all(): List<PairedDeviceRow> = dao.pairedDevices()

    suspend fun activeDeviceId(): String? = dao.activeDeviceId()

    /** Makes [id] the one active device. */
    suspend fun setActive(id: String) {
        dao.demoteActive()
        dao.promote(id, System.currentTimeMillis() / 1000L)
    }

    suspend fun setModel(id: String, model: String?) = dao.setModel(id, model)

    /**
     * Re-points [current]'s pairing and history onto [adopted] in one transaction. False when it
     * fails (e.g. rows already under both ids collide); nothing moves then.
     */
    suspend fun adoptSerialIdentity(current: String, adopted: String): Boolean =
        runCatching { dao.reKeyDevice(current, adopted) }.isSuccess
}
