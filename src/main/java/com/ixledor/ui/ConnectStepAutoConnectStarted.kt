/*
 * Sets up the connect step's state: it collects the view model's live connection state, reads the
 * selected model, and keeps a saveable auto-connect flag that starts false.
 */
package com.ixledor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun ConnectStep(
    model: AppViewModel,
    onConnectionChanged: (Boolean) -> Unit,
    onSkip: () -> Unit,
    onSetUpLater: () -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so live
    // updates pause while the screen is in the background.
    val live by model.live.collectAsStateWithLifecycle()
    val selectedModel = model.selectedModel
    /** Whether auto-connect has been started; kept across recreation. */
    val autoConnectStarted = rememberSaveable { mutableStateOf(false) }
}
