/*
 * Builds the profile step as one vertical column of rows for age, sex, two unit systems, weight
 * and height, with a thin divider between each. The caller owns all state. The sex control writes
 * the plain ProfileStore property and then bumps rev, which is the same counter handed to the age,
 * weight and height fields. The body-measurement control writes the shared unitSystem state. The
 * distance control passes its pick to onDistanceUnitSystemSelected along with distanceSystemRaw.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixledor.R
import kotlin.collections.listOf

/** Profile step body: age, sex, unit systems, weight, height. */
@Composable
fun ProfileStepContent(
    profile: ProfileStore,
    ageSteps: List<Int>,
    ageOptions: List<String>,
    rev: MutableIntState,
    unitSystem: MutableState<UnitSystem>,
    context: android.content.Context,
    distanceUnitSystem: UnitSystem,
    distanceSystemRaw: MutableState<String>,
    weightOptions: List<String>,
    weightSteps: List<Double>,
    heightOptions: List<String>,
    heightSteps: List<Int>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // ageField gets the same rev counter that the sex control increments. Its steps and option
        // labels come from the caller unchanged.
        ProfileFieldRow(
            label = uiString(R.string.l10n_onboarding_screen_age_ff9f1ff3),
        ) { ageField(profile, ageSteps, ageOptions, rev) }
        ThinDivider()
        // Sex: Overline + segmented control.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Overline(text = uiString(R.string.onboarding_sex), color = Palette.textTertiary)
            // If profile.sex matches no option's tag, for example an unset or unknown stored
            // value, the first option is shown as selected. Nothing is written back until the user
            // taps. On a tap, profile.sex is a plain property assignment, so rev.intValue is
            // incremented as the Compose-observable change.
            SegmentedPillControl(
                options = ONBOARDING_SEX_OPTIONS,
                selected = ONBOARDING_SEX_OPTIONS.firstOrNull { it.tag == profile.sex }
                    ?: ONBOARDING_SEX_OPTIONS[0],
                label = { it.label },
                onSelect = { option ->
                    profile.sex = option.tag
                    rev.intValue++
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        ThinDivider()
        // Body measurements unit system: Overline + segmented control.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Overline(text = uiString(R.string.units_body_measurements), color = Palette.textTertiary)
            // A pick updates the state and also persists it through NoopPrefs. The weight and
            // height rows below read this same unitSystem state, so they switch units on the same
            // pick.
            SegmentedPillControl(
                options = listOf(UnitSystem.METRIC, UnitSystem.IMPERIAL),
                selected = unitSystem.value,
                label = { it.label },
                onSelect = { value ->
                    unitSystem.value = value
                    NoopPrefs.setUnitSystem(context, value)
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        ThinDivider()
        // Exercise distance + pace unit system: Overline + segmented control.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Overline(text = uiString(R.string.units_exercise_distance_pace), color = Palette.textTertiary)
            // The highlighted option comes from the distanceUnitSystem value parameter, not from
            // distanceSystemRaw. After a pick, the highlight moves only when the caller recomposes
            // this with a new value.
            SegmentedPillControl(
                options = listOf(UnitSystem.METRIC, UnitSystem.IMPERIAL),
                selected = distanceUnitSystem,
                label = { it.label },
                onSelect = { value -> onDistanceUnitSystemSelected(context, distanceSystemRaw, value) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        ThinDivider()
        // Unlike the distance control, this gets the unitSystem state object rather than its
        // value, so weightField reads the current unit itself.
        ProfileFieldRow(
            label = uiString(R.string.l10n_onboarding_screen_weight_69c0b815),
        ) { weightField(profile, weightOptions, weightSteps, unitSystem, rev) }
        ThinDivider()
        // Height follows the same pattern: paired option labels and step values, the live
        // unitSystem state and the shared rev counter.
        ProfileFieldRow(
            label = uiString(R.string.l10n_onboarding_screen_height_3f608b49),
        ) { heightField(profile, heightOptions, heightSteps, unitSystem, rev) }
    }
}
