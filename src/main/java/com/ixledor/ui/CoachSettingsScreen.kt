/*
 * Edits the coach's settings through CoachViewModel's setters and shows its flows. The text fields
 * keep local drafts that take effect only when their button is pressed. The daily-brief controls
 * write straight to the view model's CoachBriefSettings and call CoachBriefScheduler.reschedule
 * after each change, so the planned work follows the new time or switch.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ixledor.ai.AiProvider
import com.ixledor.ai.CustomAiAuthHeader

/** The coach's provider, key, model, data sharing and daily brief. */
@Composable
fun CoachSettingsScreen(viewModel: CoachViewModel) {
    val context = LocalContext.current
    val provider by viewModel._provider.collectAsState()
    val model by viewModel._model.collectAsState()
    val baseUrl by viewModel._customBaseUrl.collectAsState()
    val authHeader by viewModel._customAuthHeader.collectAsState()
    val hasKey by viewModel._hasKey.collectAsState()
    val models by viewModel._models.collectAsState()
    val consent by viewModel._consent.collectAsState()
    val briefGenerating by viewModel._briefGenerating.collectAsState()
    val briefStatus by viewModel._briefStatus.collectAsState()
    // Keyed on provider, so switching provider empties the field. A saved key is never loaded back
    // into it; hasKey only reports whether one exists.
    var key by remember(provider) { mutableStateOf("") }
    // Reset whenever the provider or the saved model changes, for example after picking one of the
    // loaded models.
    var modelText by remember(provider, model) { mutableStateOf(model) }
    // Not keyed, so it takes baseUrl only on first composition and then keeps the typed draft.
    var url by remember { mutableStateOf(baseUrl) }
    val signals = remember { mutableStateOf(NoopPrefs.coachSignals(context)) }
    // Local copies of the brief settings drive the UI, and each change writes both the copy and
    // briefSettings.
    var briefOn by remember { mutableStateOf(viewModel.briefSettings.enabled) }
    var briefMinutes by remember { mutableStateOf(viewModel.briefSettings.timeMinutes) }

    ScreenScaffold(title = "Coach settings") {
        SettingsCard(Icons.Filled.Info, "Provider") {
            AiProvider.entries.forEach { p ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // setProvider also reloads that provider's model and key flag, and clears the
                    // loaded model list.
                    RadioButton(selected = p == provider, onClick = { viewModel.setProvider(p) })
                    Text(p.displayName, color = Palette.textPrimary)
                }
            }
            if (provider == AiProvider.CUSTOM) {
                OutlinedTextField(url, { url = it }, label = { Text("Server base URL") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                // The typed URL is stored only when this button is tapped; setCustomBaseUrl trims
                // it.
                TextButton(onClick = { viewModel.setCustomBaseUrl(url) }) { Text("Save URL") }
                CustomAiAuthHeader.entries.forEach { h ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = h == authHeader, onClick = { viewModel.setCustomAuthHeader(h) })
                        Text(if (h == CustomAiAuthHeader.BEARER) "Authorization: Bearer" else "x-api-key", color = Palette.textPrimary)
                    }
                }
            }
            OutlinedTextField(key, { key = it }, label = { Text("API key") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            Text(if (hasKey) "A key is saved." else "No key saved.", style = MaterialTheme.typography.labelSmall, color = Palette.textTertiary)
            // The field is cleared after saving, so the key is not left on screen.
            TextButton(onClick = { viewModel.saveKey(key); key = "" }) { Text("Save key") }
            OutlinedTextField(modelText, { modelText = it }, label = { Text("Model") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            Row {
                TextButton(onClick = { viewModel.setModel(modelText) }) { Text("Use model") }
                TextButton(onClick = { viewModel.loadModels() }) { Text("Load models") }
            }
            // Each model from Load models becomes a button that selects it directly.
            models.forEach { m -> TextButton(onClick = { viewModel.setModel(m) }) { Text(m) } }
        }
        SettingsCard(Icons.Filled.Lock, "Data sharing") {
            SettingsToggleRow("Share my health data", "Sends your recent days with each question.", consent) { viewModel.setConsent(it) }
            SettingsToggleRow("Include signals", "Adds stress, workouts and lab markers.", signals.value, CoachSignalsToggle(context, signals))
        }
        SettingsCard(Icons.Filled.Schedule, "Daily brief") {
            SettingsFormRow("Coach", trailing = { CoachSwitch(context) })
            // The minutes are split into hours and minutes, so 450 reads "07:30".
            SettingsToggleRow("Daily brief", "A short brief at %02d:%02d".format(briefMinutes / 60, briefMinutes % 60), briefOn) {
                briefOn = it
                viewModel.briefSettings.enabled = it
                // Rescheduling right away replaces the planned work, or cancels it when the brief
                // is turned off.
                CoachBriefScheduler.reschedule(context)
            }
            Row {
                // Adding MINUTES_PER_DAY before subtracting keeps the value non-negative, so 0
                // wraps to MINUTES_PER_DAY − 30 instead of −30.
                TextButton(onClick = {
                    briefMinutes = (briefMinutes + CoachBriefSettings.MINUTES_PER_DAY - 30) % CoachBriefSettings.MINUTES_PER_DAY
                    viewModel.briefSettings.timeMinutes = briefMinutes
                    CoachBriefScheduler.reschedule(context)
                }) { Text("−30 min") }
                // The modulo wraps the last half-hour of the day back to 0.
                TextButton(onClick = {
                    briefMinutes = (briefMinutes + 30) % CoachBriefSettings.MINUTES_PER_DAY
                    viewModel.briefSettings.timeMinutes = briefMinutes
                    CoachBriefScheduler.reschedule(context)
                }) { Text("+30 min") }
            }
            // Disabled while a generation is running; any status text set during generation
            // appears below in the error color.
            TextButton(onClick = { viewModel.generateBrief() }, enabled = !briefGenerating) { Text("Generate brief now") }
            briefStatus?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
