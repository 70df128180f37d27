/*
 * Presents account sign-in and cloud-sync controls in Compose, and keeps the main content behind a
 * sign-in gate. HealthyantraStartupGate first validates any saved session through
 * HealthyantraAccountApi and shows a spinner until that finishes. It then shows either its content
 * or a sign-in screen built around HealthyantraAccountCard. The card reads the secure
 * "healthyantra_account" preferences for a token and profile, and drives Google sign-in, two-step
 * email sign-in and sign-out. When signed in outside the gate, it also runs
 * HealthyantraCloudSnapshots checks, uploads and restores, and renders their shared state. Both
 * composables treat a non-blank "token" in that store as the signed-in marker.
 */
package com.ixledor.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixledor.data.HealthyantraCloudSnapshots
import com.ixledor.data.SecurePrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onAuthenticated also acts as a mode switch. When it is null, the card runs the cloud check and
 * upload after sign-in. When it is set, as the startup gate does, those steps are skipped and the
 * callback runs after each successful Google or email sign-in. All state is remembered locally, so
 * it starts fresh whenever the card re-enters composition.
 */
@Composable
fun HealthyantraAccountCard(onAuthenticated: (() -> Unit)? = null) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // cloud mirrors the shared HealthyantraCloudSnapshots state, so the busy, message, restart,
    // available and decision values written by its suspend calls recompose this card.
    val cloud by HealthyantraCloudSnapshots.state.collectAsState()
    // signedIn starts false and is corrected only by the preferences read below, so the signed-out
    // layout can show briefly on first composition.
    var signedIn by remember { mutableStateOf(false) }
    var displayName by remember { mutableStateOf("") }
    var membership by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    // challenge holds the value returned by startEmailSignIn. Null means no code has been
    // requested yet; non-null means the card is waiting for the user to enter a code.
    var challenge by remember { mutableStateOf<String?>(null) }
    var code by remember { mutableStateOf("") }
    // busy covers only this card's own sign-in and sign-out calls; cloud operations are gated by
    // cloud.busy instead.
    var busy by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf("Sign in to your AROGYANTRA account.") }
    var confirmRestore by remember { mutableStateOf(false) }
    // Runs once while the card stays composed. The read happens on Dispatchers.IO, and any
    // exception from the secure store ends in onFailure, leaving signedIn false. Null getString
    // results become empty strings so that the blank fallbacks in the UI apply.
    LaunchedEffect(Unit) {
        runCatching {
            withContext(Dispatchers.IO) {
                val prefs =
                    SecurePrefs.of(context, "healthyantra_account")
                Triple(
                    !prefs.getString("token", null).isNullOrBlank(),
                    prefs.getString("displayName", "") ?: "",
                    prefs.getString("subscription", "") ?: ""
                )
            }
        }.onSuccess { (present, name, subscription) ->
            signedIn = present
            displayName = name
            membership = subscription
            // Only a saved token changes the status line; without one, the default sign-in prompt
            // stays.
            if (present) {
                status =
                    "Account saved on this device. Membership below was last confirmed at sign-in."
            }
        }.onFailure {
                status =
                    "Secure account storage is unavailable. Please try again."
            }
    }
    // Keyed on signedIn, so it reruns on each sign-in or sign-out, and a rerun cancels a check
    // still in flight. state.value is read right after checkCloud returns, so it reflects that
    // check's outcome. With decision and restart both false, local data is uploaded; for example,
    // decision=false with restart=true skips the upload and leaves the retry button for the user.
    LaunchedEffect(signedIn) {
        if (signedIn && onAuthenticated == null) {
            HealthyantraCloudSnapshots.checkCloud(context)
            if (
                !HealthyantraCloudSnapshots.state.value.decision &&
                !HealthyantraCloudSnapshots.state.value.restart
            ) {
                HealthyantraCloudSnapshots.upload(context)
            }
        }
    }
    // This dialog is the only place stageRestore is started; both the Fetch account and Retry
    // cloud check buttons just raise confirmRestore.
    if (confirmRestore) {
        AlertDialog(
            onDismissRequest = { confirmRestore = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmRestore = false
                        scope.launch {
                            HealthyantraCloudSnapshots
                                .stageRestore(context)
                        }
                    }
                ) { Text("Fetch account") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        confirmRestore = false
                    }
                ) { Text("Cancel") }
            },
            title = { Text("Fetch this account?") },
            text = {
                Text(
                    "Fetching merges the account history stored online with local history on this device. Existing local and online data are preserved."
                )
            }
        )
    }
    NoopCard {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                "AROGYANTRA account",
                color = Palette.textPrimary,
                style = NoopType.subhead
            )
            // When signed in, this line shows the name or a fallback. When signed out, it carries
            // the status message, which is why status is not repeated later in that branch.
            Text(
                if (signedIn)
                    displayName.ifBlank {
                        "Google account connected"
                    }
                else
                    status,
                color = Palette.textSecondary
            )
            if (signedIn) {
                Text(
                    membership.ifBlank {
                        "Membership status is unavailable."
                    },
                    color = Palette.textSecondary
                )
                Text(
                    status, color = Palette.textSecondary
                )
                Text(
                    cloud.message,
                    color = Palette.textSecondary
                )
                // restart splits the controls. With restart set, only the retry button shows;
                // otherwise the check button, the optional fetch and the decision-dependent button
                // appear. Every one of them is disabled while cloud.busy is true.
                if (cloud.restart) {
                    TextButton(
                        onClick = {
                            confirmRestore = true
                        },
                        enabled = !cloud.busy
                    ) { Text("Retry cloud check") }
                }
                if (!cloud.restart) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        TextButton(
                            onClick = {
                                scope.launch {
                                    HealthyantraCloudSnapshots
                                        .checkCloud(
                                            context
                                        )
                                }
                            },
                            enabled = !cloud.busy
                        ) { Text("Check cloud") }
                        if (cloud.available) {
                            TextButton(
                                onClick = {
                                    confirmRestore = true
                                },
                                enabled = !cloud.busy
                            ) { Text("Fetch account") }
                        }
                    }
                    // decision selects between Unlink, which calls keepLocal, and Sign in, which
                    // calls signInWhenTrusted with a lambda returning true.
                    if (cloud.decision) {
                        TextButton(
                            onClick = {
                                scope.launch {
                                    HealthyantraCloudSnapshots
                                        .keepLocal(context)
                                }
                            },
                            enabled = !cloud.busy
                        ) {
                            Text("Unlink")
                        }
                    } else {
                        Button(
                            onClick = {
                                scope.launch {
                                    HealthyantraCloudSnapshots
                                        .signInWhenTrusted(
                                            context
                                        ) {
                                            true
                                        }
                                }
                            },
                            enabled = !cloud.busy
                        ) {
                            Text("Sign in")
                        }
                    }
                }
                // The in-memory profile is cleared only after signOut succeeds; on failure, the
                // card stays signed in and shows a retry message. busy is reset after either
                // outcome because runCatching keeps exceptions from ending the coroutine early.
                TextButton(
                    onClick = {
                        busy = true
                        status = "Signing out..."
                        scope.launch {
                            runCatching {
                                HealthyantraAccountApi.signOut(
                                    context
                                )
                            }.onSuccess {
                                    signedIn = false
                                    displayName = ""
                                    membership = ""
                                    status =
                                        "Signed out from this app."
                                }.onFailure {
                                    status =
                                        "Could not sign out right now. Please try again online."
                                }
                            busy = false
                        }
                    },
                    enabled = !busy
                ) {
                    Text("Sign out")
                }
            } else {
                // The busy check inside onClick catches a second tap that lands before
                // recomposition has disabled the button.
                Button(
                    onClick = {
                        if (busy) return@Button
                        busy = true
                        status =
                            "Opening Google sign-in..."
                        scope.launch {
                            // Each step must succeed for the chain to continue. A missing hosting
                            // Activity, a failed token request or a blank returned token all
                            // throw, end in the onFailure message and leave signedIn false.
                            runCatching {
                                val activity =
                                    context
                                        .accountActivity()
                                        ?: error(
                                            "Google sign-in is unavailable here."
                                        )
                                val idToken =
                                    HealthyantraGoogleSignIn
                                        .requestIdToken(
                                            activity
                                        )
                                val account =
                                    HealthyantraAccountApi
                                        .submitGoogleIdToken(
                                            context,
                                            idToken
                                        )
                                // check turns an empty session token into a failure, so signedIn
                                // is never set for an account without a token.
                                check(
                                    account.token.isNotBlank()
                                ) {
                                    "Sign-in did not return a token."
                                }
                                account
                            }.onSuccess {
                                    signedIn = true
                                    displayName = it.name
                                    membership = it.status
                                    // The callback runs before the status update. In the startup
                                    // gate, it flips authenticated and swaps this card out for the
                                    // app content.
                                    onAuthenticated?.invoke()

                                    status =
                                        "Signed in. A new account on this device starts or receives the 60-day trial."
                                }.onFailure {
                                    status =
                                        "Google sign-in was not completed. You can try again."
                                }
                            busy = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy
                ) {
                    Text(
                        if (busy)
                            "Opening..."
                        else
                            ""
                    )
                }
                // The email field locks once a challenge exists, so the code is verified against
                // the same address it was requested for; Start over unlocks it.
                OutlinedTextField(
                    value = email,
                    onValueChange = {

                        email = it
                    },
                    enabled = !busy && challenge == null,
                    label = { Text("") },
                    singleLine = true
                )
                if (challenge != null) {
                    // Input is trimmed on every change, so a pasted " 123456 " is stored as
                    // "123456", and leading or trailing spaces never reach verifyEmailSignIn.
                    OutlinedTextField(
                        value = code,
                        onValueChange = {

                            code = it.trim()
                        },
                        enabled = !busy,
                        label = { Text("") },
                        singleLine = true
                    )
                }
                Button(
                    onClick = {
                        if (busy) return@Button
                        busy = true
                        status =
                            if (challenge == null)
                                "Starting sign-in..."
                            else
                                "Verifying..."
                        scope.launch {
                            runCatching {
                                if (challenge == null) {
                                    HealthyantraAccountApi
                                        .startEmailSignIn(
                                            context,
                                            email
                                        ).also {
                                            challenge =
                                                it
                                        }
                                    status =
                                        "Code sent. Enter the latest code and other codes stop working."
                                } else {
                                    // challenge!! cannot be null here. The branch was chosen on a
                                    // non-null challenge, and Start over, the only control in this
                                    // layout that clears it, is disabled while busy.
                                    val account =
                                        HealthyantraAccountApi
                                            .verifyEmailSignIn(
                                                context,
                                                email,
                                                code,
                                                challenge!!
                                            )
                                    // On success, every email-flow field is reset, so a later
                                    // sign-out returns to a blank first step.
                                    signedIn = true
                                    displayName = account.name
                                    membership = account.status
                                    challenge = null
                                    email = ""
                                    code = ""
                                    onAuthenticated?.invoke()

                                    status =
                                        "Signed in. A new account on this device starts or receives the 60-day trial."
                                }
                            }.onFailure {
                                    status =
                                        "Sign-in could not be completed. Check the code and try again."
                                }
                            busy = false
                        }
                    },
                    enabled = !busy && email.isNotBlank()
                        && (challenge == null || code.isNotBlank())
                ) { Text(if (challenge == null) "Send sign-in code" else "Verify code and sign in") }
                // Start over drops the pending challenge and the typed code but keeps the email,
                // returning the shared button to its sending step.
                if (challenge != null) {
                    TextButton(
                        onClick = {
                            challenge = null
                            code = ""
                        },
                        enabled = !busy
                    ) {
                        Text(
                            "Start over"
                        )
                    }
                }
                Text(
                    "New verified accounts receive a 60-day trial. Returning accounts keep their membership. Uploads remain a separate choice.",
                    color = Palette.textSecondary
                )
                Text(
                    "60 days free, then 100 USDT per year. Membership is confirmed by the service.",
                    color = Palette.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Content is withheld until validateSaved has answered. After that, the token listener keeps
 * authenticated in step with later writes to the token key, so a write that leaves the token blank
 * returns to the sign-in screen.
 */
@Composable
fun HealthyantraStartupGate(content: @Composable () -> Unit) {
    val context = LocalContext.current
    var restored by remember { mutableStateOf(false) }
    var authenticated by remember { mutableStateOf(false) }
    // Keyed on context, so the listener is re-registered against the store of a new context and
    // always unregistered on dispose. Only changes reported for "token" are handled; other keys,
    // including null, fall through the when.
    DisposableEffect(context) {
        val prefs =
            SecurePrefs.of(
                context,
                "healthyantra_account"
            )
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { saved, key ->
            when (key) {

                "token" ->
                    authenticated = !saved.getString("token", null).isNullOrBlank()
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose {
            prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
    // Any exception from validateSaved counts as not authenticated. The assignment also overwrites
    // anything the listener set in the meantime, and restored flips only afterward, so the spinner
    // covers the whole check.
    LaunchedEffect(Unit) {
        authenticated = runCatching {
            HealthyantraAccountApi.validateSaved(context)
        }.getOrDefault(false)
        restored = true
    }
    if (!restored) {
        Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else if (authenticated) {
        content()
    } else {
        Column(
            Modifier.fillMaxSize().verticalScroll(
                rememberScrollState()
            ).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                "AROGYANTRA",
                color = Palette.textPrimary,
                style = MaterialTheme.typography.headlineLarge
            )
            Text(
                "by Example Studio",
                color = Palette.textSecondary
            )
            // Passing a callback puts the card in gate mode. It skips its own cloud check and
            // upload, and opens the content once sign-in succeeds.
            HealthyantraAccountCard {

                authenticated = true
            }
        }
    }
}

// Walks the ContextWrapper chain to the hosting Activity; stops if a wrapper is its own base.
internal tailrec fun Context.accountActivity(): Activity? =
    when (this) {

        is Activity ->
            this

        is ContextWrapper ->
            if (baseContext === this) null else baseContext.accountActivity()

        else ->
            null
    }
