package com.ixledor.ui

import androidx.compose.runtime.MutableState

/**
 * Stores the chosen window in the sheet's state.
 */
internal class WindowSelector(private val window: MutableState<LabWindow>) : (LabWindow) -> Unit {
    /**
     * Non-null type, so some window is always stored; readers recompose.
     */
    override fun invoke(it: LabWindow) {
        window.value = it
    }
}
