package com.ixledor.analytics

/** Panel a lab marker belongs to ([MarkerDefinition.category]); [raw] is the stored category string. */
enum class LabMarkerCategory(val raw: String) {
    LIPIDS("lipids"),
    METABOLIC("metabolic"),
    BLOOD_COUNT("bloodCount"),
    HORMONES("hormones"),
    VITAMINS("vitamins"),
    INFLAMMATION("inflammation"),
    OTHER("other"),
    ;

    val displayName: String get() = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
}
