package com.ixledor.analytics

/**
 * A point-in-time read of the device display.
 */
data class DisplayMetrics(
    val horizontalSizeClass: String?,
    val verticalSizeClass: String?,
    val widthPt: Double,
    val heightPt: Double,
    val scale: Double,
    val safeTop: Double,
    val safeBottom: Double,
    val safeLeading: Double,
    val safeTrailing: Double,
    val dynamicType: String?,
    val orientation: String,
    val theme: String,
)
