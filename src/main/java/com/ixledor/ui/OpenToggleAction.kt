package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Flips the open flag that the wellness dialog's caller owns.
internal class OpenToggleAction(private val openState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { openState.value = !openState.value }
}
