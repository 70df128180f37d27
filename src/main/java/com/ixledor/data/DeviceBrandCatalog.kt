package com.ixledor.data

/** Tells a device's brand from its device id. */
object DeviceBrandCatalog {
    /** True for an Oura ring's id ("oura-…", see [OuraSerialIdentity.ID_PREFIX]). */
    fun isOura(deviceId: String): Boolean = deviceId.startsWith(OuraSerialIdentity.ID_PREFIX + "-")
}
