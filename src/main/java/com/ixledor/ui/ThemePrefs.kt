package com.ixledor.ui

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Device-local file of the theme choices that [Palette] reads. */
private const val THEME_FILE = "noop_theme_prefs"

private fun themePrefs(ctx: Context): SharedPreferences =
    ctx.applicationContext.getSharedPreferences(THEME_FILE, Context.MODE_PRIVATE)

/**
 * The chosen accent and the custom accent hex. Observable, so [Palette.accent] readers
 * recompose on a change; [load] restores the persisted choice at start.
 */
object AccentPrefs {
    private const val KEY_COLOR = "accent.color"
    private const val KEY_CUSTOM_HEX = "accent.customHex"

    var color by mutableStateOf(AccentColor.MINT)
        private set
    var customHex by mutableStateOf("")
        private set

    fun load(ctx: Context) {
        val p = themePrefs(ctx)
        // An unknown stored name falls back to the default mint.
        color = AccentColor.entries.firstOrNull { it.name == p.getString(KEY_COLOR, null) } ?: AccentColor.MINT
        customHex = p.getString(KEY_CUSTOM_HEX, "") ?: ""
    }

    fun setColor(ctx: Context, value: AccentColor) {
        color = value
        themePrefs(ctx).edit().putString(KEY_COLOR, value.name).apply()
    }

    fun setCustomHex(ctx: Context, hex: String) {
        customHex = hex
        themePrefs(ctx).edit().putString(KEY_CUSTOM_HEX, hex).apply()
    }
}

/** The chosen [ChartStyle]; observable like [AccentPrefs]. */
object ChartStylePrefs {
    private const val KEY_STYLE = "chart.style"

    var style by mutableStateOf(ChartStyle.TITANIUM)
        private set

    fun load(ctx: Context) {
        style = ChartStyle.entries.firstOrNull { it.name == themePrefs(ctx).getString(KEY_STYLE, null) } ?: ChartStyle.TITANIUM
    }

    fun set(ctx: Context, value: ChartStyle) {
        style = value
        themePrefs(ctx).edit().putString(KEY_STYLE, value.name).apply()
    }
}

/**
 * The chosen [AppearanceMode], applied to [Palette] on [set] and [load] (SYSTEM follows the
 * phone's night mode), and the chosen [GaugeNumeralStyle]; observable like [AccentPrefs].
 */
object AppearancePrefs {
    private const val KEY_MODE = "appearance.mode"
    private const val KEY_GAUGE_NUMERALS = "appearance.gaugeNumerals"

    var mode by mutableStateOf(AppearanceMode.SYSTEM)
        private set
    var gaugeNumerals by mutableStateOf(GaugeNumeralStyle.BOLD)
        private set

    fun load(ctx: Context) {
        val p = themePrefs(ctx)
        mode = AppearanceMode.entries.firstOrNull { it.name == p.getString(KEY_MODE, null) } ?: AppearanceMode.SYSTEM
        gaugeNumerals = GaugeNumeralStyle.fromStorage(p.getString(KEY_GAUGE_NUMERALS, null))
        apply(ctx)
    }

    fun set(ctx: Context, value: AppearanceMode) {
        mode = value
        themePrefs(ctx).edit().putString(KEY_MODE, value.name).apply()
        apply(ctx)
    }

    fun setGaugeNumerals(ctx: Context, value: GaugeNumeralStyle) {
        gaugeNumerals = value
        themePrefs(ctx).edit().putString(KEY_GAUGE_NUMERALS, value.storageValue).apply()
    }

    private fun apply(ctx: Context) {
        val night = (ctx.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val light = when (mode) {
            AppearanceMode.SYSTEM -> !night
            AppearanceMode.LIGHT -> true
            AppearanceMode.DARK -> false
        }
        Palette.active = if (light) lightTokens else darkTokens
    }
}
