/*
 * Composable that shows the profile's age in a WheelPickerField and hands each selection to
 * AgeSelected, which writes it back to the profile.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.ixledor.R

/** Age selector: wheel picker over [ageOptions] that writes the chosen age into [profile]. */
@Composable
internal fun AgeWheelField(
    profile: ProfileStore,
    ageSteps: List<Int>,
    ageOptions: List<String>,
    rev: MutableIntState,
) {
    // The picker reports an index that SetAgeAction looks up in ageSteps, so ageOptions must line
    // up with ageSteps position by position; an age missing from ageSteps gives indexOf -1, shown
    // as index 0.
    WheelPickerField(
        value = profile.age.toString(),
        contentDescription = uiString(R.string.onboarding_age_accessibility, profile.age),
        options = ageOptions,
        selectedIndex = ageSteps.indexOf(profile.age).coerceAtLeast(0),
        label = uiString(R.string.l10n_onboarding_screen_age_ff9f1ff3),
        onSelected = AgeSelected(profile, ageSteps, rev),
        valueSuffix = uiString(R.string.onboarding_years),
    )
}
