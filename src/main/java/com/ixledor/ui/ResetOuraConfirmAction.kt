/*
 * Dismisses the confirm-adopt prompt without adopting, and leaves the picked ring and other Oura
 * state as they are.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

/** Action callback: decline confirm-adopt. */
internal class ResetOuraConfirmAction(
    private val ouraConfirmAdoptDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { ouraConfirmAdoptDelegate.value = false }
}
