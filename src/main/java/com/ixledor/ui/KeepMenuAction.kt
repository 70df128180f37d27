/*
 * Callable that only sets the shared keepMenu state to true, never false.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Opens the keep menu.
internal class KeepMenuAction(private val keepMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { keepMenu.value = true }
}
