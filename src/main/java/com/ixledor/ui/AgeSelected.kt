/*
 * Turns a picker selection index into a SetAgeAction over ageSteps and applies it through
 * rev.mutateProfile.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState

internal class AgeSelected(private val profile: ProfileStore, private val ageSteps: List<Int>, private val rev: MutableIntState) : (Int) -> Unit {
    override fun invoke(value: Int) { rev.mutateProfile(SetAgeAction(profile, ageSteps, value)) }
}
