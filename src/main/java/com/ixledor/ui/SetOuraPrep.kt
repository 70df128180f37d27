/*
 * Callback that moves the Oura flow to its Prep step and does nothing else.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

internal class SetOuraPrep(private val ouraStep: MutableState<OuraStep>) : () -> Unit {
    override fun invoke() {
        ouraStep.value = OuraStep.Prep
    }
}
