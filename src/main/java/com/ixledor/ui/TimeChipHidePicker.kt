package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** Dismiss onClick for the time chip's picker dialog: hides the picker. */
internal class TimeChipHidePicker(
    private val showPicker: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Only clears the visibility flag; unlike confirm, no time is reported.
        showPicker.value = false
    }
}
