/*
 * Draws the height StepperField, choosing display text and button actions from the current unit
 * system. Every button edit goes through an action class that calls rev.mutate, and the height is
 * always stored in centimetres.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

internal class HeightStepperLambda(
    private val profile: ProfileStore,
    private val unitSystem: MutableState<UnitSystem>,
    private val rev: MutableState<Int>
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit = run {
                        if (unitSystem.value == UnitSystem.IMPERIAL) {
                            // The feet and inches pair is used only for display, while the rounded
                            // total inches feed the buttons. Stepping therefore snaps the height
                            // to whole inches: with a totalInches of 67, up stores 172.72 cm and
                            // down stores 167.64 cm.
                            val (ft, inch) = UnitFormatter.cmToFeetInches(profile.heightCm)
                            val totalInches = UnitFormatter.cmToInches(profile.heightCm).roundToInt()
                            StepperField(
                                value = "${ft}′ ${inch}″",
                                contentDesc = "Height, $ft feet $inch inches",
                                onDown = HeightInchLowerAction(profile, totalInches, rev),
                                onUp = HeightInchHigherAction(profile, totalInches, rev)
                            )
                        } else {
                            // In metric, the display rounds to whole centimetres with "%.0f" in
                            // the default locale. The buttons add or subtract 1 cm from the stored
                            // value without snapping, so 170.4 becomes 171.4.
                            StepperField(
                                value = String.format("%.0f", profile.heightCm),
                                contentDesc = "Height in centimetres",
                                unit = "cm",
                                onDown = HeightCmDownAction(profile, rev),
                                onUp = HeightCmUpAction(profile, rev)
                            )
                        }
                    }
}
