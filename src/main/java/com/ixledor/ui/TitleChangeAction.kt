/*
 * Stores each title field edit in the state that RenameConfirmAction reads.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class TitleChangeAction(
    private val title: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        title.value = input
    }

}
