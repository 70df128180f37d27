/*
 * When invoked, stores the given flag in profile.useHealthConnectWeight; HealthConnectToggleLambda
 * uses it.
 */
package com.ixledor.ui

internal class SetHealthConnectWeightAction(
    private val profile: ProfileStore,
    private val on: Boolean
) : () -> Unit {
    override fun invoke(): Unit = run { profile.useHealthConnectWeight = on }
}
