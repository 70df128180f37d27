/*
 * Raises the stored profile height by one centimetre each time it is invoked.
 */
package com.ixledor.ui

internal class IncrementHeightCmAction(
    private val profile: ProfileStore
) : () -> Unit {
    override fun invoke(): Unit = run { profile.heightCm += 1 }
}
