package com.ixledor.data

/** Tells a device's brand from its id, whose prefix names it (e.g. `oura-…`). */
object DeviceBrandCatalog {
    fun isOura(deviceId: String): Boolean = deviceId.startsWith("${OuraSerialIdentity.ID_PREFIX}-")
}
