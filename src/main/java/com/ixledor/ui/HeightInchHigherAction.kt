/*
 * Holds the whole-inch height captured when it was built, and on invoke passes rev.mutate an
 * action that sets the height one inch above that.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class HeightInchHigherAction(
    private val profile: ProfileStore,
    private val totalInches: Int,
    private val rev: MutableState<Int>
) : () -> Unit {
    override fun invoke(): Unit = run { rev.mutate(SetHeightOneInchHigherAction(profile, totalInches)) }
}
