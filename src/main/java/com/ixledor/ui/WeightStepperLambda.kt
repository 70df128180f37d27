/*
 * Draws the weight StepperField in pounds or kilograms, depending on the current unit system,
 * while the weight itself is always stored in kilograms. Both buttons are disabled when
 * weightFromHc is true. Each button edit is a lambda wrapped in rev.mutate.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

internal class WeightStepperLambda(
    private val profile: ProfileStore,
    private val weightFromHc: Boolean,
    private val unitSystem: MutableState<UnitSystem>,
    private val rev: MutableState<Int>
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit = run {
                        if (unitSystem.value == UnitSystem.IMPERIAL) {
                            // lb is computed once per composition and is not rounded. Each button
                            // converts lb plus or minus one back to kilograms, so a shown "154"
                            // that is really 154.3 lb stores poundsToKg(155.3) on up, not a whole
                            // pound value.
                            val lb = UnitFormatter.kgToPounds(profile.weightKg)
                            StepperField(
                                value = String.format("%.0f", lb),
                                contentDesc = "Weight, ${lb.roundToInt()} pounds",
                                unit = "lb",
                                enabled = !weightFromHc,
                                onDown = {
                                    rev.mutate { profile.weightKg = UnitFormatter.poundsToKg(lb - 1) }
                                },
                                onUp = {
                                    rev.mutate { profile.weightKg = UnitFormatter.poundsToKg(lb + 1) }
                                }
                            )
                        } else {
                            // Metric buttons add or subtract 0.5 kg from the stored value, and the
                            // display keeps one decimal, so 70.0 steps to 70.5 or 69.5.
                            StepperField(
                                value = String.format("%.1f", profile.weightKg),
                                contentDesc = "Weight in kilograms",
                                unit = "kg",
                                enabled = !weightFromHc,
                                onDown = { rev.mutate { profile.weightKg -= 0.5 } },
                                onUp = { rev.mutate { profile.weightKg += 0.5 } }
                            )
                        }
                    }
}
