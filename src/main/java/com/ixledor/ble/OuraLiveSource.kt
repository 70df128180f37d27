package com.ixledor.ble

/**
 * Label for an Oura ring: the live advertised name, or [fallback] when the advertised name is
 * blank.
 */
internal fun ouraAdvertisedLabel(advertisedName: String, fallback: String): String =
    advertisedName.ifBlank { fallback }
