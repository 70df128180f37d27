/*
 * Holds computed motion-sensor features, plus how many samples they came from; cadence may be
 * null.
 */
package com.ixledor.analytics

data class ImuActivityFeatures(
    val accelEnergyG: Double,
    val gyroEnergyDps: Double,
    val jerkRms: Double,
    val cadenceHz: Double?,
    val cadenceStrength: Double,
    val sampleCount: Int,
)
