/*
 * When invoked, replaces the stored waist with the result of waistInchesStep called with true,
 * where WaistStepDownAction passes false.
 */
package com.ixledor.ui

internal class WaistStepUpAction(
    private val profile: ProfileStore
) : () -> Unit {
    override fun invoke(): Unit = run {
                            profile.waistCm =
                                waistInchesStep(profile.waistCm, true)
                        }
}
