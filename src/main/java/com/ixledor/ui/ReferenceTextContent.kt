/*
 * Shows the free-form reference-range field over shared state, so any range wording is kept as
 * typed.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** The optional range field: the report's own reference range. */
internal class ReferenceTextContent(
    private val referenceText: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val r = referenceText.value
        // The remembered handler lets each recomposition pass the same callback instance instead
        // of a new one.
        EditorTextField(
            value = r,
            onChange = remember { ReferenceTextChange(referenceText) },
            placeholder = "e.g. 2.0-5.0 (your report's own range)",
        )
    }
}
