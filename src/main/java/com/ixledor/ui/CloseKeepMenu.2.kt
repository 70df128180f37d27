/*
 * Sets the shared keep-menu flag to false, so anything reading it sees the menu closed.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

private fun CloseKeepMenu(keepMenu: MutableState<Boolean>) {
    keepMenu.value = false
}
