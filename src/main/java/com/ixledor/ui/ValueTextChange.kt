/*
 * Writes the value box's raw text into shared state, with no number parsing or validation here.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** The value box text changed. */
internal class ValueTextChange(
    private val valueText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        valueText.value = value
    }
}
