/*
 * Writes false to the flag shared with the keep-count menu.
 */
package com.ixledor.ui

// Closes the keep-count dropdown.
private class CloseKeepMenu(private val keepMenu: androidx.compose.runtime.MutableState<Boolean>) {
    operator fun invoke() {
        keepMenu.value = false
    }
}
