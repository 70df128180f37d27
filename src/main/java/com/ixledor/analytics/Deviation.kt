/*
 * Bundles z, delta and ratio figures with a normal-range flag.
 */
package com.ixledor.analytics

data class Deviation(
    val z: Double,
    val delta: Double,
    val ratio: Double,
    val inNormalRange: Boolean,
)
