/*
 * Deferred write that stores the chosen option's tag in profile.sex.
 */
package com.ixledor.ui

internal class SetSexAction(private val profile: ProfileStore, private val option: OnboardingSexOption) : () -> Unit {
    override fun invoke() { profile.sex = option.tag }
}
