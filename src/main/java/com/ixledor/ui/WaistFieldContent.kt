/*
 * Picks one waist StepperField per composition, imperial or metric by unitSystemState, from the
 * same stored centimetres. The branches differ in formatting, unit label and which step-callback
 * pair they attach, and each callback gets profile and revState. hasWaist is fixed at
 * construction, so the set or unset look follows the instance, not the current stored value.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import kotlin.math.roundToInt

/**
 * Optional waist circumference stepper. Empty by default: with [hasWaist] false the field shows
 * "Add" in the same field shape.
 *
 * The value is stored in cm ([ProfileStore.waistCm]); imperial shows whole inches, metric shows
 * centimetres.
 */
internal class WaistFieldContent(
    private val profile: ProfileStore,
    private val hasWaist: Boolean,
    private val unitSystemState: MutableState<UnitSystem>,
    private val revState: MutableState<Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            // Reading the state's value here ties this composition to it, so changing the unit
            // system recomposes and swaps the field.
            if (unitSystemState.value == UnitSystem.IMPERIAL) {
                // Rounded only for display and talkback; roundToInt sends halves up, so 32.5 shows
                // as 33 and 32.4 as 32.
                val inches = UnitFormatter.cmToInches(profile.waistCm).roundToInt()
                StepperField(
                    display = if (hasWaist) "%d\u2033".format(inches) else "Add",
                    talkback = if (hasWaist) "Waist, $inches inches"
                        else "Waist, not set. Optional: your VO\u2082max is more accurate with it",
                    unit = null,
                    color = if (hasWaist) Palette.textPrimary else Palette.textTertiary,
                    muted = false,
                    onDecrement = WaistInchesDecrement(profile, revState),
                    onIncrement = WaistInchesIncrement(profile, revState),
                )
            } else {
                // %.0f shows whole centimetres, e.g. 81.6 as 82; with no waist the unit is null,
                // leaving just the placeholder.
                StepperField(
                    display = if (hasWaist) "%.0f".format(profile.waistCm) else "Add",
                    talkback = if (hasWaist) "Waist in centimetres"
                        else "Waist, not set. Optional: your VO\u2082max is more accurate with it",
                    unit = if (hasWaist) "cm" else null,
                    color = if (hasWaist) Palette.textPrimary else Palette.textTertiary,
                    muted = false,
                    onDecrement = WaistCmDecrement(profile, revState),
                    onIncrement = WaistCmIncrement(profile, revState),
                )
            }
        }
    }
}
