/*
 * Holds sleep-stage colour palettes for two brands, each with a dark and a light variant, ordered
 * awake, REM, light, deep. Each palette appears twice, once as a four-entry list and once as named
 * constants with the same values, so an edit to one must be copied to the other.
 */
package com.ixledor.ui

object BrandSleepRamp {
    // Oura stage colors, top → bottom: awake, REM, light, deep.
    val ouraDark  = listOf(0xFFEAE3D3, 0xFF90D0F0, 0xFF40B0E0, 0xFF206080)
    val ouraLight = listOf(0xFFAD9153, 0xFF1A8AC2, 0xFF176B8E, 0xFF12374A)

    // Garmin stage colors, top → bottom: awake, REM, light, deep.
    val garminDark  = listOf(0xFFF26FE8, 0xFFE22DD0, 0xFF4AA6F2, 0xFF2472D8)
    val garminLight = listOf(0xFFEF52E3, 0xFFD91EC7, 0xFF3099F0, 0xFF2168C5)

    /**
     * These hold the same values as ouraDark, entry for entry. The lists repeat the literals
     * rather than referring to these constants.
     */
    const val OURA_AWAKE_DARK:  Long = 0xFFEAE3D3
    const val OURA_REM_DARK:    Long = 0xFF90D0F0
    const val OURA_LIGHT_DARK:  Long = 0xFF40B0E0
    const val OURA_DEEP_DARK:   Long = 0xFF206080

    const val OURA_AWAKE_LIGHT: Long = 0xFFAD9153
    const val OURA_REM_LIGHT:   Long = 0xFF1A8AC2
    const val OURA_LIGHT_LIGHT: Long = 0xFF176B8E
    const val OURA_DEEP_LIGHT:  Long = 0xFF12374A

    const val GARMIN_AWAKE_DARK:  Long = 0xFFF26FE8
    const val GARMIN_REM_DARK:    Long = 0xFFE22DD0
    const val GARMIN_LIGHT_DARK:  Long = 0xFF4AA6F2
    const val GARMIN_DEEP_DARK:   Long = 0xFF2472D8

    const val GARMIN_AWAKE_LIGHT: Long = 0xFFEF52E3
    const val GARMIN_REM_LIGHT:   Long = 0xFFD91EC7
    const val GARMIN_LIGHT_LIGHT: Long = 0xFF3099F0
    const val GARMIN_DEEP_LIGHT:  Long = 0xFF2168C5
}
