package com.ixledor.ui

import com.ixledor.R

// Picker labels for the two gauge numeral styles.
// l10n_settings_screen_bold_19e07430
// l10n_settings_screen_softer_9edfeba1
internal object GaugeNumeralLabel : (GaugeNumeralStyle) -> String {
    /**
     * Exhaustive when with no else: a new GaugeNumeralStyle case fails compilation here.
     */
    override fun invoke(v: GaugeNumeralStyle): String = when (v) {
        GaugeNumeralStyle.BOLD -> uiString(R.string.l10n_settings_screen_bold_19e07430)
        GaugeNumeralStyle.SOFT -> uiString(R.string.l10n_settings_screen_softer_9edfeba1)
    }
}
