package com.ixledor.ui

import androidx.compose.ui.graphics.Color

/** The user's accent choice; [Palette.accent] resolves it per theme. */
enum class AccentColor(val label: String) {
    MINT("Mint"),
    WHOOP_BLUE("Blue"),
    CUSTOM("Custom");

    companion object {
        /** Parses "#RRGGBB" or "RRGGBB" (an "AA" prefix is allowed); anything else gives [fallback]. */
        fun parseHex(hex: String?, fallback: Color): Color {
            val digits = hex?.trim()?.removePrefix("#") ?: return fallback
            if (digits.length != 6 && digits.length != 8) return fallback
            val value = digits.toLongOrNull(16) ?: return fallback
            return Color(if (digits.length == 6) 0xFF000000L or value else value)
        }

        /** The hover shade of a custom accent: the color a third of the way to white. */
        fun lighten(hex: String?): Color {
            val base = parseHex(hex, darkTokens.accent)
            return Color(
                red = base.red + (1f - base.red) / 3f,
                green = base.green + (1f - base.green) / 3f,
                blue = base.blue + (1f - base.blue) / 3f,
                alpha = base.alpha,
            )
        }
    }
}

/** Data-coloring style for charts and rings: the default titanium ramps or the [classicDark]/[classicLight] ones. */
enum class ChartStyle { TITANIUM, CLASSIC }

/** Light or dark theme, or the system's choice. */
enum class AppearanceMode { SYSTEM, LIGHT, DARK }
