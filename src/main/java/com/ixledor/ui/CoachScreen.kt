/*
 * Draws the coach chat from CoachViewModel's flows and sends user actions back as view model
 * calls. The History button swaps the transcript list for the conversation library and refreshes
 * it each time it opens. The local states reading, rename, title and remove are shared with the
 * library rows and with the two dialogs at the bottom, which appear while rename or remove holds a
 * conversation.
 */
package com.ixledor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.launch
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/** The coach chat: today's transcript, the conversation history, and the question field. */
@Composable
fun CoachScreen(openCoachSettings: () -> Unit, viewModel: CoachViewModel = viewModel()) {
    val messages by viewModel.messages.collectAsState()
    // Kept as a State rather than delegated, so the same object can be handed to the library rows.
    val sending = viewModel._sending.collectAsState()
    val error by viewModel._error.collectAsState()
    val keyRejected by viewModel._keyRejected.collectAsState()
    val provider by viewModel._provider.collectAsState()
    val model by viewModel._model.collectAsState()
    val history by viewModel._history.collectAsState()
    // Toggles between the transcript and the history list; unlike input, it is not saved across
    // configuration changes.
    val open = remember { mutableStateOf(false) }
    val reading = remember { mutableStateOf<HealthYantraConversation?>(null) }
    val rename = remember { mutableStateOf<HealthYantraConversation?>(null) }
    val title = remember { mutableStateOf("") }
    val remove = remember { mutableStateOf<HealthYantraConversation?>(null) }
    val context = LocalContext.current
    // A question handed over from another screen (Today's "Ask the coach", a library's draft) waits here for review before it is sent.
    var input by rememberSaveable { mutableStateOf(CoachHandoff.consume().orEmpty()) }
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // Keyed on open.value, so the history reloads each time the list opens, not on every
    // recomposition.
    LaunchedEffect(open.value) { if (open.value) viewModel.refreshHistory() }

    Column(Modifier.fillMaxSize().background(Palette.surfaceBase).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("AI coach", style = MaterialTheme.typography.titleLarge, color = Palette.textPrimary)
                // A blank model, such as CUSTOM's default, shows as "no model".
                Text("${provider.displayName} · ${model.ifBlank { "no model" }}", style = MaterialTheme.typography.labelSmall, color = Palette.textTertiary)
            }
            TextButton(onClick = { open.value = !open.value }) { Text("History") }
            // Clears the transcript and the reading title; the button is disabled while a reply is
            // pending.
            TextButton(onClick = { viewModel.newConversation(); reading.value = null }, enabled = !sending.value) { Text("New") }
            TextButton(onClick = openCoachSettings) { Text("Settings") }
        }
        reading.value?.let { r ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(r.title, Modifier.weight(1f), style = MaterialTheme.typography.labelMedium, color = Palette.textSecondary)
                TextButton(onClick = DismissReadingAction(reading)) { Text("Close") }
            }
        }
        if (open.value) {
            // Both lists take the remaining height with weight(1f), which keeps the error line and
            // the input row below them.
            LazyColumn(Modifier.weight(1f)) {
                if (history.isEmpty()) item { Text("No conversations yet.", color = Palette.textTertiary) }
                // Rows are keyed by conversation id, so Compose keeps each row's state across
                // reorders and deletions.
                items(history, key = { it.id }) { c ->
                    ConversationDetailContent(c, viewModel, reading, open, sending, rename, title, remove)()
                }
            }
        } else {
            LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (messages.isEmpty()) item { Text("Ask about your sleep, recovery or training.", color = Palette.textTertiary) }
                items(messages, key = { it.id }) { m ->
                    NoopCard(Modifier.fillMaxWidth(), containerColor = if (m.role == "user") Palette.accentMuted else null) {
                        // Empty text is the placeholder that send() adds before the reply arrives,
                        // and it shows as "…".
                        Text(m.text.ifEmpty { "…" }, color = Palette.textPrimary)
                        // Only assistant messages with text offer saving, so the empty placeholder
                        // never can. The entry is filed under today's ISO date string, and the
                        // toast shows on tap without waiting for the launched save.
                        if (m.role != "user" && m.text.isNotBlank()) TextButton(onClick = {
                            scope.launch { saveAdviceToJournal(context.applicationContext as android.app.Application, java.time.LocalDate.now().toString(), m.text) }
                            android.widget.Toast.makeText(context, "Saved to journal.", android.widget.Toast.LENGTH_SHORT).show()
                        }) { Text("Save to journal") }
                    }
                }
            }
        }
        error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            // While keyRejected is set, the error also offers a way to the settings screen;
            // saveKey clears the flag.
            if (keyRejected) TextButton(onClick = openCoachSettings) { Text("Open Coach settings") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = input, onValueChange = { input = it }, label = { Text("Message") }, modifier = Modifier.weight(1f))
            // The field clears on tap. send() trims the text again and ignores blank text, and the
            // button is off while sending or when the input is blank.
            TextButton(
                onClick = { viewModel.send(input); input = "" },
                enabled = !sending.value && input.isNotBlank(),
            ) { Text(if (sending.value) "…" else "Send") }
        }
    }

    // title holds the edited text. Save hands it, with the conversation, to RenameConfirmAction,
    // while dismissing or Cancel goes through DismissRenameAction.
    rename.value?.let {
        AlertDialog(
            onDismissRequest = DismissRenameAction(rename),
            title = { Text("Rename") },
            text = { OutlinedTextField(value = title.value, onValueChange = { title.value = it }, label = { Text("Title") }) },
            confirmButton = { TextButton(onClick = RenameConfirmAction(viewModel, it, title, rename)) { Text("Save") } },
            dismissButton = { TextButton(onClick = DismissRenameAction(rename)) { Text("Cancel") } },
        )
    }
    // The delete dialog shows the conversation's title and appears only while remove holds one.
    remove.value?.let {
        AlertDialog(
            onDismissRequest = DismissRemoveAction(remove),
            title = { Text("Delete \"${it.title}\"?") },
            confirmButton = { TextButton(onClick = DeleteConfirmAction(viewModel, it, remove)) { Text("Delete") } },
            dismissButton = { TextButton(onClick = DismissRemoveAction(remove)) { Text("Cancel") } },
        )
    }
}
