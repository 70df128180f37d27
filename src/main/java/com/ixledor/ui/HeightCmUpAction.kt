/*
 * When invoked, wraps a one-centimetre height increase in IncrementHeightCmAction and passes it to
 * rev.mutate.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class HeightCmUpAction(
    private val profile: ProfileStore,
    private val rev: MutableState<Int>
) : () -> Unit {
    override fun invoke(): Unit = run { rev.mutate(IncrementHeightCmAction(profile)) }
}
