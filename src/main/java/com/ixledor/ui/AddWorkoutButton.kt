package com.ixledor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** "Add Workout": opens the form that logs a past workout by hand. */
@Composable
fun AddWorkoutButton(onAdd: () -> Unit, modifier: Modifier = Modifier, kind: NoopButtonKind = NoopButtonKind.Secondary) {
    NoopButton("Add Workout", icon = Icons.Filled.Add, kind = kind, modifier = modifier, action = onAdd)
}
