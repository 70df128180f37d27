package com.ixledor.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Menu entry text for a double-tap action, highlighted when it is the current selection. */
internal class DoubleTapActionLabel(
    private val action: DoubleTapAction,
    private val selected: DoubleTapAction,
) {

    @Composable
    fun invoke() {
        val label = action.label
        val body = NoopType.body
        Text(
            label,
            style = body,
            color = if (action == selected) Palette.accent else Palette.textPrimary,
        )
    }
}
