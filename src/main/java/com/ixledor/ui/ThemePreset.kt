package com.ixledor.ui

/**
 * A named set of the four visuals the appearance settings apply together. CUSTOM stands for any
 * other combination and has no accent or chart, so choosing it changes nothing.
 */
enum class ThemePreset(
    val label: String,
    val accent: AccentColor?,
    val chart: ChartStyle?,
    val backdrop: Boolean,
    val cardOpacity: Int,
) {
    DEFAULT("Default", AccentColor.MINT, ChartStyle.TITANIUM, false, 100),
    CLASSIC("Classic", AccentColor.WHOOP_BLUE, ChartStyle.CLASSIC, false, 100),
    SKY("Sky", AccentColor.MINT, ChartStyle.TITANIUM, true, 70),
    CUSTOM("Custom", null, null, false, 100);

    companion object {
        /** The preset that the current visuals make up, or CUSTOM. */
        fun matching(accent: AccentColor, chart: ChartStyle, backdrop: Boolean, cardOpacityPercent: Int): ThemePreset =
            entries.firstOrNull {
                it.accent == accent && it.chart == chart && it.backdrop == backdrop && it.cardOpacity == cardOpacityPercent
            } ?: CUSTOM
    }
}
