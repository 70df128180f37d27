/*
 * Shows the date row for a shared millisecond state and writes each picked date back into it.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** The date field. */
internal class DateRowContent(
    private val takenAtMillis: MutableState<Long>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // remember keeps one TakenAtChange across recompositions.
        DateRow(millis = takenAtMillis.value, onChange = remember { TakenAtChange(takenAtMillis) })
    }
}
