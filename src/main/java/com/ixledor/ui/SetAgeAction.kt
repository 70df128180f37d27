/*
 * Deferred write of ageSteps[index] into profile.age; an out-of-range index throws on invoke.
 */
package com.ixledor.ui

internal class SetAgeAction(private val profile: ProfileStore, private val ageSteps: List<Int>, private val index: Int) : () -> Unit {
    override fun invoke() { profile.age = ageSteps[index] }
}
