package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** The unit selector picked a different choice. */
internal class UnitChoiceChange(
    private val unitChoice: MutableState<Int?>,
) : (Int) -> Unit {
    /**
     * Stores the index into the unit options, not the unit name.
     */
    override fun invoke(picked: Int) {
        unitChoice.value = picked
    }
}
