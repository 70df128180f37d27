/*
 * Selection callback that wraps the chosen sex option in a SetSexAction and applies it through
 * rev.mutateProfile.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState

private class SexSelected(private val profile: ProfileStore, private val rev: MutableIntState) : (OnboardingSexOption) -> Unit {
    override fun invoke(option: OnboardingSexOption) { rev.mutateProfile(SetSexAction(profile, option)) }
}
