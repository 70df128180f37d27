/*
 * Renders the settings screen for a self-hosted push destination, covering endpoint validation, a
 * server capability check and a manual export trigger. SelfHostedPushScreen keeps the endpoint,
 * token, stored-state snapshot, validation message, probe state and a probe generation counter as
 * remembered state. It passes those holders to SelfHostedPushScreenContent and reads the same
 * values itself to draw its status text and buttons. A polling effect re-reads the stored snapshot
 * every 750 ms. The capability check runs in a coroutine and uses the generation counter to
 * discard stale results. Manual export prepares a session, stores a PendingPushRun, and only then
 * enqueues SelfHostedPushWorker.
 */
package com.ixledor.push

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.ixledor.R
import com.ixledor.ui.NoopPrimaryButton
import com.ixledor.ui.NoopSecondaryButton
import com.ixledor.ui.NoopType
import com.ixledor.ui.Palette
import com.ixledor.ui.ScreenScaffold
import com.ixledor.ui.SettingsCard
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Each value below is kept both as a MutableState holder and as a delegated var. The holder is
 * handed to the content composable and the var is read here, so a write through either side
 * triggers recomposition of both.
 */
@Composable
fun SelfHostedPushScreen() {
    val context = LocalContext.current
    // remember has no keys, so SelfHostedPushSettings.from runs once for this composition. The
    // endpoint and snapshot initial values below are also read only once.
    val settings = remember { SelfHostedPushSettings.from(context) }
    val endpointState = remember { mutableStateOf(settings.endpointText()) }
    var endpoint by endpointState
    // The token field always starts empty. A stored token still counts through snapshot.hasToken
    // in canSaveToken and through settings.token() when probing.
    val tokenState = remember { mutableStateOf("") }
    var token by tokenState
    val snapshotState = remember { mutableStateOf(settings.snapshot()) }
    var snapshot by snapshotState
    val validationMessageState = remember { mutableStateOf<String?>(null) }
    var validationMessage by validationMessageState
    val capabilityProbeState = remember { mutableStateOf<CapabilityProbeUi>(CapabilityProbeUi.Idle) }
    var capabilityProbe by capabilityProbeState
    // Incremented on every probe launch. A probe coroutine applies its result only if the counter
    // still equals the value it captured.
    val capabilityProbeGenerationState = remember { mutableStateOf(0) }
    var capabilityProbeGeneration by capabilityProbeGenerationState
    val scope = rememberCoroutineScope()

    // Poll the stored push state while the screen is shown.
    LaunchedEffect(settings) {
        // settings is remembered, so this effect starts once. The loop ends when the effect is
        // cancelled on leaving composition, either at the isActive check or inside delay.
        while (isActive) {
            snapshot = settings.snapshot()
            delay(750)
        }
    }

    // Recomputed on every recomposition, so typing in the endpoint field immediately changes valid
    // and the enabled state of the check button.
    val validationResult = PushEndpointPolicy.validate(endpoint)
    val valid = validationResult as? PushEndpointPolicy.Result.Valid
    val endpointValid = valid != null
    // True when a token is typed (not blank) or one is already stored. For example, an empty field
    // plus hasToken = true still gives true.
    val canSaveToken = token.isNotBlank() || snapshot.hasToken
    // Queued, running, continuing and retrying runs block a manual export below. Any other run
    // state, including FAILED, leaves the export button enabled if a destination is configured.
    val active = snapshot.runState in setOf(
        SelfHostedPushSettings.RunState.QUEUED,
        SelfHostedPushSettings.RunState.RUNNING,
        SelfHostedPushSettings.RunState.CONTINUING,
        SelfHostedPushSettings.RunState.RETRYING
    )

    ScreenScaffold(
        stringResource(R.string.push_title),
        stringResource(R.string.push_subtitle)
    ) {
        SettingsCard(
            Icons.Filled.CloudUpload,
            stringResource(R.string.push_destination_title),
            stringResource(R.string.push_disclosure)
        ) {
            // The destination form, with the Wi-Fi rule, the push switch and Export now.
            SelfHostedPushScreenContent(
                endpointValid = endpointValid, tokenAvailable = canSaveToken, validatedEndpoint = valid, context = context,
                endpoint = endpointState, validationMessage = validationMessageState, capabilityProbe = capabilityProbeState,
                capabilityProbeGeneration = capabilityProbeGenerationState, token = tokenState, snapshot = snapshotState,
                settings = settings, scope = scope,
            )
            // Blank, Invalid and Valid each map to one caption. Only the Valid case gets the
            // accent colour, via endpointValid.
            Text(
                text = when (PushEndpointPolicy.validate(endpoint)) {
                    PushEndpointPolicy.Result.Blank -> stringResource(R.string.push_endpoint_blank)
                    is PushEndpointPolicy.Result.Invalid -> stringResource(R.string.push_endpoint_invalid)
                    is PushEndpointPolicy.Result.Valid -> stringResource(R.string.push_endpoint_ok)
                },
                style = NoopType.caption2,
                color = if (endpointValid) Palette.accent else Palette.textTertiary
            )
            Text(
                text = stringResource(R.string.push_capability_title),
                style = NoopType.caption2,
                modifier = Modifier.padding(top = 8.dp)
            )
            Text(
                text = stringResource(R.string.push_capability_action_note),
                style = NoopType.caption2,
                color = Palette.textTertiary
            )
            // Testing reuses the checking caption. Success shows how many streams were returned
            // out of every known wire name; for example, 3 streams with 5 wire names formats with
            // 3 and 5.
            Text(
                text = when (val probe = capabilityProbe) {
                    CapabilityProbeUi.Idle -> stringResource(R.string.push_capability_idle)
                    CapabilityProbeUi.Checking -> stringResource(R.string.push_capability_checking)
                    is CapabilityProbeUi.Ready -> stringResource(
                        R.string.push_capability_version,
                        probe.version,
                        stringResource(R.string.push_capability_backfill, probe.maxBackfillDays)
                    )
                    is CapabilityProbeUi.PairingRequired -> stringResource(
                        R.string.push_capability_pairing,
                        probe.pairingUri
                    )
                    CapabilityProbeUi.Failed -> stringResource(R.string.push_capability_failed)
                    CapabilityProbeUi.Testing -> stringResource(R.string.push_capability_checking)
                    is CapabilityProbeUi.Success -> stringResource(
                        R.string.push_capabilities_summary,
                        probe.streams.size,
                        PushCapabilities.ALL.wireNames.size
                    )
                    is CapabilityProbeUi.Failure -> pushFailureMessage(context, probe.failure)
                },
                style = NoopType.caption2,
                color = Palette.textSecondary
            )
            // The check needs a Valid endpoint and no probe already in the Checking state. Without
            // a Valid result the state becomes Failed and nothing is launched.
            NoopSecondaryButton(
                onClick = {
                    val checked = valid ?: run {
                        capabilityProbe = CapabilityProbeUi.Failed
                        return@NoopSecondaryButton
                    }
                    val generation = capabilityProbeGeneration + 1
                    capabilityProbeGeneration = generation
                    capabilityProbe = CapabilityProbeUi.Checking
                    scope.launch {
                        // A non-blank typed token wins over the stored one, so an unsaved token
                        // can be checked before it is saved.
                        val destinationToken = token.takeIf { it.isNotBlank() }
                            ?: settings.token()
                        val result = settings.probeCapabilities(
                            endpoint = checked,
                            explicitToken = destinationToken,
                            authorizeConfigOnly = true
                        )
                        // A newer probe was started meanwhile; drop this result.
                        if (capabilityProbeGeneration != generation) return@launch
                        // Conflict and Failed both collapse to the single Failed caption. Only
                        // Available and PairingRequired carry data into the UI.
                        capabilityProbe = when (result) {
                            is SelfHostedPhoneApi.Result.Available ->
                                CapabilityProbeUi.Ready(
                                    version = result.value.body.version,
                                    maxBackfillDays = result.value.body.maxBackfillDays
                                )
                            is SelfHostedPhoneApi.Result.PairingRequired ->
                                CapabilityProbeUi.PairingRequired(result.pairingUri)
                            is SelfHostedPhoneApi.Result.Conflict,
                            is SelfHostedPhoneApi.Result.Failed ->
                                CapabilityProbeUi.Failed
                        }
                    }
                },
                enabled = endpointValid && capabilityProbe != CapabilityProbeUi.Checking,
                textRes = R.string.push_capability_check,
                modifier = Modifier.fillMaxWidth()
            )
        }

        SettingsCard(
            Icons.Filled.CloudUpload,
            stringResource(R.string.push_status_title),
            stringResource(R.string.push_status_detail)
        ) {
            // Context and coroutine scope captured inside this card. The export coroutine runs in
            // statusScope, which is tied to this card's composition.
            val statusContext = LocalContext.current
            val statusScope = rememberCoroutineScope()
            Text(
                text = stringResource(R.string.push_destination_configured, snapshot.destinationConfigured.toString()),
                style = NoopType.caption2
            )
            Text(
                text = stringResource(R.string.push_last_state, stringResource(snapshot.runState.labelRes())),
                style = NoopType.caption2,
                color = if (snapshot.runState == SelfHostedPushSettings.RunState.FAILED) Palette.statusCritical else Palette.textSecondary
            )
            NoopPrimaryButton(
                onClick = {
                    statusScope.launch {
                        // A fresh settings instance is built from the context here rather than
                        // reusing the remembered one.
                        val pushSettings = SelfHostedPushSettings.from(statusContext)
                        // An exception from prepareManualSession and a null result are both
                        // treated alike: the coroutine ends with no feedback.
                        val plan = runCatching { pushSettings.prepareManualSession() }
                            .getOrNull() ?: return@launch
                        when (plan) {
                            is SelfHostedPushSettings.PreparationResult.StorePending -> {
                                // Building and storing the pending run are wrapped together. If
                                // either throws, onSuccess is skipped and no worker is enqueued.
                                runCatching {
                                    // A new run starts with no operation or reservation id. Both
                                    // the start-sent and created timestamps take plan.now, and a
                                    // missing destination fingerprint is stored as an empty
                                    // string.
                                    val pending = PendingPushRun(
                                        runId = plan.runId,
                                        destinationFingerprint = pushSettings.destinationFingerprint().orEmpty(),
                                        operationId = null,
                                        reservationId = null,
                                        startSentAtEpochMs = plan.now,
                                        rangeStartDayInclusive = plan.rangeStart,
                                        rangeEndDayInclusive = plan.rangeEnd,
                                        createdAtEpochMillis = plan.now
                                    )
                                    // The pending run is persisted together with plan.pointer
                                    // before the worker is enqueued with the same runId.
                                    PushPendingRunStore(statusContext).store(pending, plan.pointer)
                                    pending
                                }.onSuccess {
                                    SelfHostedPushWorker.enqueue(statusContext, it.runId)
                                    // Refreshes the snapshot right away so the status text and the
                                    // disabled button reflect the queued run without waiting up to
                                    // 750 ms for the next poll.
                                    snapshot = pushSettings.snapshot()
                                }
                            }
                            is SelfHostedPushSettings.PreparationResult.Failed -> Unit
                        }
                    }
                },
                enabled = snapshot.destinationConfigured && !active,
                textRes = R.string.push_refresh,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Probe state for the capability check. Checking disables the check button, and edits to either
 * field reset the state to Idle. Testing, Success and Failure are the connection test's states.
 */
internal sealed interface CapabilityProbeUi {
    /**
     * Initial state, shown before any check has run.
     */
    data object Idle : CapabilityProbeUi
    data object Checking : CapabilityProbeUi
    /**
     * Filled from an Available probe result. maxBackfillDays is formatted into a nested string
     * inside the version caption.
     */
    data class Ready(
        val version: String,
        val maxBackfillDays: Int
    ) : CapabilityProbeUi
    /**
     * Carries the pairingUri returned by the server so it can be shown to the user.
     */
    data class PairingRequired(val pairingUri: String) : CapabilityProbeUi
    data object Failed : CapabilityProbeUi
    data object Testing : CapabilityProbeUi
    /**
     * streams.size is compared against PushCapabilities.ALL.wireNames.size in the caption.
     * checkedAt is not read by this screen.
     */
    data class Success(val streams: List<String>, val checkedAt: Long) : CapabilityProbeUi
    /**
     * Rendered through pushFailureMessage with the screen's context.
     */
    data class Failure(val failure: PushFailure) : CapabilityProbeUi
}

/**
 * Shared single-line outlined field styled with the screen's palette and a monospace 13-point
 * font.
 */
@Composable
internal fun PushTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    secret: Boolean
) {
    // When secret is true, PasswordVisualTransformation masks what is shown, while value and
    // onValueChange still carry the plain text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = NoopType.mono(13f),
        label = { Text(label) },
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Palette.textPrimary,
            unfocusedTextColor = Palette.textPrimary,
            focusedContainerColor = Palette.surfaceInset,
            unfocusedContainerColor = Palette.surfaceInset,
            cursorColor = Palette.accent,
            focusedBorderColor = Palette.accent,
            unfocusedBorderColor = Palette.hairline
        )
    )
}
