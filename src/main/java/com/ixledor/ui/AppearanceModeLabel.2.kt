/*
 * Maps each appearance mode to a localized string through uiString for the pills of the appearance
 * picker.
 */
package com.ixledor.ui

import com.ixledor.R

/** Label for the three-pill appearance picker. */
internal object AppearanceModeLabel : (AppearanceMode) -> String {
    /**
     * Because this when is an expression with no else branch, it must cover every AppearanceMode
     * value to compile.
     */
    override fun invoke(it: AppearanceMode): String = when (it) {
        AppearanceMode.SYSTEM -> uiString(R.string.settings_language_system)
        AppearanceMode.LIGHT -> uiString(R.string.settings_theme_light)
        AppearanceMode.DARK -> uiString(R.string.settings_theme_dark)
    }
}
