package com.ixledor.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableState

/** Confirm onClick for the time chip's picker dialog: reports the picked time in minutes of day and hides the picker. */
@OptIn(ExperimentalMaterial3Api::class)
internal class TimeChipConfirmPicker(
    private val onPicked: (Int) -> Unit,
    private val state: TimePickerState,
    private val showPicker: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Hour runs 0-23, so 13:45 gives 825; results stay within 0 to 1439.
        onPicked(state.hour * 60 + state.minute)
        showPicker.value = false
    }
}
