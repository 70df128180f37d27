package com.ixledor.ui

import androidx.compose.runtime.MutableState

/**
 * Stores the chosen signal in the sheet's state.
 */
internal class SignalSelector(private val signal: MutableState<LabSignal?>) : (LabSignal?) -> Unit {
    /**
     * Null is stored as given; writing the state recomposes its readers.
     */
    override fun invoke(it: LabSignal?) {
        signal.value = it
    }
}
