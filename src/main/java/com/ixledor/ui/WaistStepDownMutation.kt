/*
 * When invoked, passes a WaistStepDownAction for this profile to rev.mutate, so the waist change
 * goes through it.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class WaistStepDownMutation(
    private val profile: ProfileStore,
    private val rev: MutableState<Int>
) : () -> Unit {
    override fun invoke(): Unit = run { rev.mutate(WaistStepDownAction(profile)) }
}
