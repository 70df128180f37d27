/*
 * Asks before ending a live workout. Confirm calls onConfirm, while Cancel and any dismissal
 * outside the dialog both call onDismiss; the dialog stays up for as long as the caller keeps
 * composing it.
 */
package com.ixledor.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.ixledor.R

/** Asks before a live workout is ended and saved. */
@Composable
fun EndWorkoutConfirmationDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(uiString(R.string.workout_action_end_workout) + "?") },
        text = { Text("The workout is saved to your history.") },
        confirmButton = { TextButton(onClick = onConfirm) { Text(uiString(R.string.workout_action_end)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(uiString(R.string.common_cancel)) } },
    )
}
