package com.ixledor.data

/**
 * Branded-device entry for the device registry.
 *
 * Each entry names its brand, the name tokens that identify it, the [SourceKind]
 * tag its samples land under, its id prefix, and whether it can stream live heart
 * rate or belongs to the experimental tier.
 */
data class DeviceBrandSpec(
    val brand: String,
    val nameTokens: List<String>,
    val sourceKind: SourceKind,
    val idPrefix: String,
    val canStreamLiveHR: Boolean,
    val isExperimentalTier: Boolean,
) {
}
