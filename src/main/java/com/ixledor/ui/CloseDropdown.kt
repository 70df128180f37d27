/*
 * Callback that collapses a dropdown by setting its expanded state to false.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState

private class CloseDropdown(private val expanded: MutableState<Boolean>) : () -> Unit {
  override fun invoke() { expanded.value = false }
}
