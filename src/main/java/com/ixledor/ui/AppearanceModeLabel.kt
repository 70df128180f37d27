/*
 * Supplies the localized text shown for each appearance mode, resolved through uiString each time
 * it is called.
 */
package com.ixledor.ui

import com.ixledor.R

/** Label for a single appearance segment. */
internal object AppearanceModeLabel : (AppearanceMode) -> String {
    /**
     * The when is exhaustive, so a new mode will not compile until it gets a string here.
     */
    override fun invoke(mode: AppearanceMode): String = when (mode) {
        AppearanceMode.SYSTEM -> uiString(R.string.onboarding_system)
        AppearanceMode.LIGHT -> uiString(R.string.l10n_onboarding_screen_light_a36ef8ab)
        AppearanceMode.DARK -> uiString(R.string.l10n_onboarding_screen_dark_ae1ef014)
    }
}
