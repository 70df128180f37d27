/*
 * Maps each BackgroundFillMode to a fixed English label; the object itself serves as the function.
 */
package com.ixledor.ui

internal object FillModeLabel : (BackgroundFillMode) -> String {
    override fun invoke(mode: BackgroundFillMode): String = when (mode) {
        BackgroundFillMode.STRETCH -> "Stretch"
        BackgroundFillMode.FIT -> "Fit"
        BackgroundFillMode.FILL -> "Fill"
        BackgroundFillMode.TILE -> "Tile"
    }
}
