/*
 * Shows the chosen double-tap action as a tertiary button that opens a dropdown of every action.
 * Each item's label comes from DoubleTapActionLabel, and its click goes to DoubleTapActionSelect,
 * which is handed the chosen action, onSelect and the expanded flag.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/** The current double-tap action as a button that opens the list of actions. */
@Composable
internal fun DoubleTapActionPicker(selected: DoubleTapAction, onSelect: (DoubleTapAction) -> Unit) {
    // The open flag lives only in this composition, so the menu starts closed each time the picker
    // is composed anew.
    val expanded = remember { mutableStateOf(false) }
    Box {
        NoopButton(title = selected.label, kind = NoopButtonKind.Tertiary, onClick = { expanded.value = true })
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // Menu items follow the enum's declaration order.
            DoubleTapAction.entries.forEach { action ->
                DropdownMenuItem(
                    text = { DoubleTapActionLabel(action, selected).invoke() },
                    onClick = DoubleTapActionSelect(onSelect, action, expanded),
                )
            }
        }
    }
}
