/*
 * Sets the shared keep menu flag to true each time it is invoked, whatever it held.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

// Opens the keep menu.
internal class ExportKeepMenuDismiss(
    private val keepMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        keepMenu.value = true
    }
}
