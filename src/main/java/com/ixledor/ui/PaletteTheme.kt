package com.ixledor.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * The Material theme coloured from [Palette]'s active tokens (light or dark as chosen in Appearance), so pages,
 * bars, sheets and Material's own text follow the same theme as the app's cards.
 */
@Composable
fun PaletteTheme(content: @Composable () -> Unit) {
    val base = if (Palette.isLight()) lightColorScheme() else darkColorScheme()
    val colors = base.copy(
        primary = Palette.accent, onPrimary = Palette.surfaceBase,
        secondaryContainer = Palette.accentMuted, onSecondaryContainer = Palette.textPrimary,
        background = Palette.surfaceBase, onBackground = Palette.textPrimary,
        surface = Palette.surfaceBase, onSurface = Palette.textPrimary,
        surfaceVariant = Palette.surfaceInset, onSurfaceVariant = Palette.textSecondary,
        surfaceContainerLowest = Palette.surfaceInset, surfaceContainerLow = Palette.surfaceRaised,
        surfaceContainer = Palette.surfaceRaised, surfaceContainerHigh = Palette.surfaceOverlay,
        surfaceContainerHighest = Palette.surfaceOverlay,
        outline = Palette.hairlineStrong, outlineVariant = Palette.hairline,
    )
    MaterialTheme(colorScheme = colors, content = content)
}
