/*
 * Replaces the stored height with one inch above the captured inch count, so 67 gives 172.72 cm.
 */
package com.ixledor.ui

internal class SetHeightOneInchHigherAction(
    private val profile: ProfileStore,
    private val totalInches: Int
) : () -> Unit {
    // 2.54 cm per inch
    override fun invoke(): Unit = run { profile.heightCm = (totalInches + 1) * 2.54 }
}
