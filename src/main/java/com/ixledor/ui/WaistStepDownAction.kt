/*
 * When invoked, replaces the stored waist with the result of waistInchesStep called with false,
 * where WaistStepUpAction passes true.
 */
package com.ixledor.ui

internal class WaistStepDownAction(
    private val profile: ProfileStore
) : () -> Unit {
    override fun invoke(): Unit = run {
                            profile.waistCm =
                                waistInchesStep(profile.waistCm, false)
                        }
}
