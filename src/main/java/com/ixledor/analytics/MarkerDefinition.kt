package com.ixledor.analytics

/**
 * Definition of a lab marker: its key, display name, category, canonical unit and
 * number of decimals used for formatting.
 */
data class MarkerDefinition(
    val key: String,
    val displayName: String,
    val category: LabMarkerCategory,
    val canonicalUnit: String,
    val decimals: Int,
    val referenceTextHint: String? = null,
    val higherIsBetter: Boolean? = null,
)
