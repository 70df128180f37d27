package com.ixledor.ui

import com.ixledor.R
import com.ixledor.analytics.ClockFormatPreference

// Human label per ClockFormatPreference case; used by the section's
// segmented pill.
internal object ClockFormatLabel : (ClockFormatPreference) -> String {
    /**
     * SYSTEM and any other case fall to else and reuse the generic system label string.
     */
    override fun invoke(v: ClockFormatPreference): String = when (v) {
        // l10n_settings_screen_12_hour_41c18ba0
        ClockFormatPreference.TWELVE_HOUR -> uiString(R.string.l10n_settings_screen_12_hour_41c18ba0)
        // l10n_settings_screen_24_hour_18e86819
        ClockFormatPreference.TWENTY_FOUR_HOUR -> uiString(R.string.l10n_settings_screen_24_hour_18e86819)
        else -> uiString(R.string.settings_language_system)
    }
}
