/*
 * Stores each edited reference-range text in the shared state as typed, without parsing.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class ReferenceTextChange(
    private val referenceText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        referenceText.value = value
    }
}
