/*
 * Shows a button that opens a full-screen wellness dialog. It also defines a text field and a
 * switch that are each tied to a string key: each reads its starting value from
 * HealthYantraWellness.get and writes every change back through HealthYantraWellness.set.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun HealthYantraWellnessEntry() {
  // The flag survives recomposition; dismissing the dialog sets it back to false.
  val open = remember { mutableStateOf(false) }
  OutlinedButton(onClick = { open.value = true }, modifier = Modifier.fillMaxWidth()) {
    Text("Your Wellness", color = Palette.textPrimary)
  }
  if (open.value) {
    // Full-screen dialog: the platform default width is turned off.
    Dialog(onDismissRequest = { open.value = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
      Surface(
        modifier = Modifier.fillMaxSize(),
        color = Palette.surfaceBase,
      ) {
        // The call returns a composable that is invoked at once, and it receives the state object
        // itself rather than its current value.
        HealthYantraWellnessEntryContent(open)()
      }
    }
  }
}

@Composable
internal fun WellnessField(key: String, label: String) {
  val ctx = LocalContext.current
  // Without remember keys, storage is read only on first composition, so a later change to key or
  // storage is not picked up while this stays composed.
  var value by remember { mutableStateOf(HealthYantraWellness.get(ctx, key)) }
  OutlinedTextField(
    value = value,
    onValueChange = { it -> value = it; HealthYantraWellness.set(ctx, key, it) },
    label = { Text(label) },
    modifier = Modifier.fillMaxWidth(),
    minLines = 2,
  )
}

@Composable
internal fun WellnessToggle(key: String, label: String) {
  val ctx = LocalContext.current
  // Stored as "yes" when on, empty when off.
  var checked by remember { mutableStateOf(HealthYantraWellness.get(ctx, key) == "yes") }
  Row(
    modifier = Modifier.fillMaxWidth(),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start,
  ) {
    Switch(checked = checked, onCheckedChange = { checked = it; HealthYantraWellness.set(ctx, key, if (it) "yes" else "") })
    Text(label, modifier = Modifier.padding(start = 12.dp))
  }
}
