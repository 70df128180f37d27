/*
 * When invoked, wraps a one-centimetre height decrease in DecrementHeightCmAction and passes it to
 * rev.mutate.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class HeightCmDownAction(
    private val profile: ProfileStore,
    private val rev: MutableState<Int>
) : () -> Unit {
    override fun invoke(): Unit = run { rev.mutate(DecrementHeightCmAction(profile)) }
}
