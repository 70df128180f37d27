/*
 * Range-picker callback that writes the chosen ExploreRange into shared state, which composables
 * reading it then follow.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class RangeSelectHandler(
    private val range: MutableState<ExploreRange>,
) : (ExploreRange) -> Unit {
    override fun invoke(it: ExploreRange) {
        range.value = it
    }
}
