package com.ixledor.ui

/**
 * The device a reading was imported from. A pure value so the picker logic
 * stays unit-testable. [brand] carries the manufacturer when known; it is
 * null when the source id alone identifies the provider.
 */
data class ScoreInputProvider(val sourceId: String, val brand: String? = null)
