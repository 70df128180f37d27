/*
 * Draws the settings screen for exporting push data to a self-hosted server. It has an endpoint
 * field and a token field, a save action, a connection test, a summary of the server's
 * capabilities, a clear-token button, Wi-Fi-only and master toggles, and an export-now button. All
 * screen state arrives as hoisted MutableState values, and settings holds what is persisted. After
 * each write, snapshot is re-read from settings so that labels and enabled flags follow what was
 * stored. capabilityProbeGeneration is a counter shared by all handlers that touch the probe.
 * Every edit or toggle that can make a probe result stale increments it, and the probe coroutine
 * applies its result only if the counter still holds the value it captured at launch.
 */
package com.ixledor.push

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixledor.BuildConfig
import com.ixledor.R
import com.ixledor.ui.NoopButton
import com.ixledor.ui.NoopButtonKind
import com.ixledor.ui.NoopType
import com.ixledor.ui.Palette
import com.ixledor.ui.SettingsToggleRow

import java.text.DateFormat
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * endpointValid and tokenAvailable only gate the save and test buttons; the click handlers still
 * run their own checks. validatedEndpoint is compared with the saved endpoint to decide whether
 * stored capabilities still describe what the user is looking at.
 */
@Composable
internal fun SelfHostedPushScreenContent(
    endpointValid: Boolean,
    tokenAvailable: Boolean,
    validatedEndpoint: PushEndpointPolicy.Result.Valid?,
    context: Context,
    endpoint: MutableState<String>,
    validationMessage: MutableState<String?>,
    capabilityProbe: MutableState<CapabilityProbeUi>,
    capabilityProbeGeneration: MutableState<Int>,
    token: MutableState<String>,
    snapshot: MutableState<SelfHostedPushSettings.Snapshot>,
    settings: SelfHostedPushSettings,
    scope: CoroutineScope,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = stringResource(R.string.push_one_way_warning),
            color = Palette.statusWarning,
            style = NoopType.footnote,
        )

        // Editing the endpoint clears any validation message. It also increments the generation,
        // so a probe still running for the old text discards its result, and it resets the probe
        // display to Idle.
        PushTextField(
            value = endpoint.value,
            onValueChange = remember {
                { value ->
                    endpoint.value = value
                    validationMessage.value = null
                    capabilityProbeGeneration.value += 1
                    capabilityProbe.value = CapabilityProbeUi.Idle
                }
            },
            label = stringResource(R.string.push_endpoint),
            secret = false,
        )
        // Editing the token invalidates a running probe in the same way as an endpoint edit.
        // Unlike an endpoint edit, it leaves the validation message in place.
        PushTextField(
            value = token.value,
            onValueChange = remember {
                { value ->
                    token.value = value
                    capabilityProbeGeneration.value += 1
                    capabilityProbe.value = CapabilityProbeUi.Idle
                }
            },
            label = if (snapshot.value.hasToken) {
                stringResource(R.string.push_token_saved)
            } else {
                stringResource(R.string.push_token)
            },
            secret = true,
        )
        validationMessage.value?.let { message ->
            Text(
                text = message,
                color = Palette.statusWarning,
                style = NoopType.footnote,
            )
        }
        // Saving runs in this order: a non-blank typed endpoint is validated again and saved. An
        // invalid one shows a message and returns before any token is saved. A blank endpoint
        // field is accepted only if an endpoint is already stored, which allows a token-only save.
        NoopButton(
            label = stringResource(R.string.push_save),
            kind = NoopButtonKind.Secondary,
            fullWidth = true,
            enabled = endpointValid && tokenAvailable,
            onClick = {
                val entered = endpoint.value
                val enteredToken = token.value.takeIf { it.isNotBlank() }
                if (entered.isNotBlank()) {
                    // allowLoopbackHttp is true only in debug builds, so the same text can pass
                    // validation in debug builds and fail in release builds.
                    when (val result = PushEndpointPolicy.validate(entered, allowLoopbackHttp = BuildConfig.DEBUG)) {
                        is PushEndpointPolicy.Result.Valid -> {
                            settings.saveEndpoint(result.endpoint)
                            validationMessage.value = null
                        }
                        is PushEndpointPolicy.Result.Invalid -> {
                            validationMessage.value = pushFailureMessage(
                                context,
                                PushFailure.InvalidEndpoint(result.reason),
                            )
                            // return@NoopButton leaves only the onClick lambda. The token save,
                            // the field clear and the snapshot refresh below are all skipped.
                            return@NoopButton
                        }
                    }
                } else if (snapshot.value.endpoint == null) {
                    // Both the field and the stored endpoint are empty, so there is nothing to
                    // save. Nothing is written.
                    validationMessage.value = context.getString(R.string.push_validation_endpoint_needed)
                    return@NoopButton
                }
                // An endpoint-only save keeps the current token.
                if (enteredToken != null) settings.saveToken(enteredToken)
                token.value = ""
                snapshot.value = settings.snapshot()
            },
        )
        // While a probe is running, the test button is disabled and relabelled. The handler
        // therefore never starts a second probe from this screen until the first one ends.
        val pushTesting = capabilityProbe.value == CapabilityProbeUi.Testing
        NoopButton(
            label = if (pushTesting) {
                stringResource(R.string.push_testing_connection)
            } else {
                stringResource(R.string.push_test_connection)
            },
            kind = NoopButtonKind.Secondary,
            fullWidth = true,
            enabled = endpointValid && tokenAvailable && !pushTesting,
            onClick = {
                val resources = context.applicationContext
                // A draft endpoint is only tested together with a typed token.
                val entered = endpoint.value.takeIf { it.isNotBlank() }
                val enteredToken = token.value.takeIf { it.isNotBlank() }
                if (entered != null && enteredToken == null) {
                    // A typed endpoint without a typed token is refused. The generation is
                    // incremented anyway, so a result from any earlier probe is dropped.
                    capabilityProbeGeneration.value += 1
                    capabilityProbe.value = CapabilityProbeUi.Idle
                    validationMessage.value = resources.getString(R.string.push_test_requires_typed_token)
                    return@NoopButton
                }
                val parsed = entered?.let {
                    // A cast to Valid turns any Invalid result into null. In that case the handler
                    // stops before the generation is incremented or a coroutine is launched.
                    // parsed stays null when the endpoint field is blank.
                    val valid = PushEndpointPolicy.validate(it, allowLoopbackHttp = BuildConfig.DEBUG) as? PushEndpointPolicy.Result.Valid
                    if (valid == null) {
                        validationMessage.value = resources.getString(R.string.push_validation_invalid_endpoint)
                        return@NoopButton
                    }
                    valid.endpoint
                }
                val generation = ++capabilityProbeGeneration.value
                capabilityProbe.value = CapabilityProbeUi.Testing
                scope.launch {
                    // The authorization is built off the main thread. parsed and enteredToken are
                    // passed as overrides and are null when their fields were blank. The
                    // generation was incremented and captured just before launch.
                    val request = withContext(Dispatchers.IO) {
                        settings.authenticatedCapabilityRequest(
                            endpointOverride = parsed,
                            tokenOverride = enteredToken,
                            allowLoopbackHttp = BuildConfig.DEBUG,
                        )
                    }
                    // Every authorization case is mapped to an OutboundPushExportClient.Result.
                    // Only Authenticated makes a network call; MissingToken and InvalidEndpoint
                    // become Failure values directly.
                    val result = withContext(Dispatchers.IO) {
                        when (val authenticated = request) {
                            is PushExportReadiness.CapabilityProbeAuthorization.Authenticated ->
                                PushExportClient().discoverCapabilities(
                                    endpoint = authenticated.request.endpoint,
                                    token = authenticated.request.token,
                                )
                            is PushExportReadiness.CapabilityProbeAuthorization.MissingToken ->
                                OutboundPushExportClient.Result.Failure(
                                    PushFailure.MissingToken(),
                                )
                            is PushExportReadiness.CapabilityProbeAuthorization.InvalidEndpoint ->
                                OutboundPushExportClient.Result.Failure(
                                    PushFailure.InvalidEndpoint(authenticated.reason),
                                )
                        }
                    }
                    // Apply the result only if nothing changed since the probe started.
                    if (request is PushExportReadiness.CapabilityProbeAuthorization.Authenticated &&
                        capabilityProbeGeneration.value == generation &&
                        settings.currentReadiness(
                            system = PushExportReadiness.SystemState.empty,
                            allowLoopbackHttp = BuildConfig.DEBUG,
                        ) == request.readyBaseline
                    ) {
                        // The result is applied only if three things hold: the request was
                        // Authenticated, no handler has changed the generation since launch, and
                        // the readiness recomputed from settings with an empty system state still
                        // equals the request's readyBaseline. On success, the streams are
                        // persisted and the check time is read back from the snapshot, with 0 when
                        // it is absent.
                        when (result) {
                            is OutboundPushExportClient.Result.Success -> {
                                settings.saveSupportedStreams(result.capabilities.wireNames)
                                capabilityProbe.value = CapabilityProbeUi.Success(
                                    streams = result.capabilities.wireNames,
                                    checkedAt = settings.snapshot().capabilitiesCheckedAt ?: 0L,
                                )
                                validationMessage.value = null
                            }
                            is OutboundPushExportClient.Result.Failure ->
                                capabilityProbe.value = CapabilityProbeUi.Failure(result.failure)
                        }
                    } else if (capabilityProbeGeneration.value == generation) {
                        // The probe is stale but nothing newer has taken over, so it returns to
                        // Idle. If the generation moved, the handler that moved it has already set
                        // the probe state, so it is left alone.
                        capabilityProbe.value = CapabilityProbeUi.Idle
                    }
                    // The snapshot is refreshed whenever a token is typed or a stored token
                    // exists. It is skipped only when both the field and the stored token are
                    // blank. For example, a blank field with a stored token gives true != false
                    // and triggers a refresh.
                    if (snapshot.value.token.isBlank() != token.value.isBlank() || token.value.isNotBlank()) {
                        snapshot.value = settings.snapshot()
                    }
                }
            },
        )
        Text(
            text = stringResource(R.string.push_test_connection_detail),
            color = Palette.textSecondary,
            style = NoopType.footnote,
        )
        // A successful probe in this session takes priority over stored data.
        val probeSuccess = capabilityProbe.value as? CapabilityProbeUi.Success
        // Saved capabilities are shown only while no new token is typed and the saved endpoint is the validated one.
        val savedEndpointMatches = token.value.isBlank() &&
            validatedEndpoint?.endpoint?.url == snapshot.value.endpoint?.url
        // Stored streams are used only under the savedEndpointMatches rule above. Otherwise
        // streams is null and the whole capability block is hidden.
        val streams = probeSuccess?.streams
            ?: snapshot.value.supportedStreams.takeIf { savedEndpointMatches }
        // checkedAt follows the same choice as streams, so the displayed time always belongs to
        // the displayed list.
        val checkedAt = if (probeSuccess != null) {
            probeSuccess.checkedAt
        } else {
            snapshot.value.capabilitiesCheckedAt.takeIf { savedEndpointMatches }
        }

        (capabilityProbe.value as? CapabilityProbeUi.Failure)?.let { probe ->
            Text(
                text = pushFailureMessage(context, probe.failure),
                color = Palette.statusWarning,
                style = NoopType.footnote,
            )
        } ?: if (capabilityProbe.value == CapabilityProbeUi.Testing) {
            // A progress bar is shown only while testing. In the empty else branch, Idle and
            // Success draw nothing here.
            androidx.compose.material3.LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = Palette.accent,
            )
        } else {
        }

        if (streams != null) {
            val streamValues = streams
            // The summary receives two numbers: the count of reported streams and the size of
            // PushCapabilities.ALL. For example, 2 reported names out of 5 gives (2, 5). An empty
            // list is shown in the warning colour.
            Text(
                text = stringResource(
                    R.string.push_capabilities_summary,
                    streamValues.size,
                    PushCapabilities.ALL.wireNames.size,
                ),
                color = if (streamValues.isEmpty()) Palette.statusWarning else Palette.textPrimary,
                style = NoopType.body,
            )
            if (checkedAt != null) {
                // checkedAt is read as milliseconds since the epoch and formatted with the default
                // locale, using a medium date style and a short time style.
                val formatted = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(Date(checkedAt))
                Text(
                    text = stringResource(R.string.push_capabilities_checked, formatted),
                    color = Palette.textSecondary,
                    style = NoopType.footnote,
                )
            }
            Text(
                text = if (streamValues.isEmpty()) {
                    stringResource(R.string.push_capabilities_none)
                } else {
                    // The stream wire names are joined with a middle dot between them, for example
                    // "a · b".
                    stringResource(
                        R.string.push_capabilities_streams,
                        streamValues.joinToString(" · "),
                    )
                },
                color = if (streamValues.isEmpty()) Palette.statusWarning else Palette.textSecondary,
                style = NoopType.footnote,
            )
        }

        // The clear button exists only while a token is stored. Clearing it also removes any
        // validation message.
        if (snapshot.value.hasToken) {
            NoopButton(
                label = stringResource(R.string.push_clear_token),
                kind = NoopButtonKind.Secondary,
                fullWidth = true,
                onClick = {
                    settings.clearToken()
                    validationMessage.value = null
                    snapshot.value = settings.snapshot()
                },
            )
        }

        // Turning Wi-Fi-only on goes through an evaluation that needs a Context. Turning it off
        // only stores false. Both paths then invalidate any probe.
        SettingsToggleRow(
            title = stringResource(R.string.push_wifi_only),
            subtitle = stringResource(R.string.push_wifi_only_detail),
            checked = snapshot.value.wifiOnly,
            onCheckedChange = { value ->
                if (value) settings.applyWifiOnlyAndEvaluate(
                    context = context,
                    allowLoopbackHttp = BuildConfig.DEBUG,
                ) else settings.saveWifiOnly(false)
                // Invalidate earlier capability results; slow probes check the generation before applying a result.
                capabilityProbeGeneration.value += 1
                capabilityProbe.value = CapabilityProbeUi.Idle
                snapshot.value = settings.snapshot()
            },
        )
        // The master switch always goes through the evaluating call, for both on and off. It does
        // not touch the probe generation.
        SettingsToggleRow(
            title = stringResource(R.string.push_enabled),
            subtitle = stringResource(R.string.push_enabled_detail),
            checked = snapshot.value.enabled,
            onCheckedChange = { value ->
                settings.applyMasterSwitchAndEvaluate(
                    context = context,
                    enabled = value,
                    allowLoopbackHttp = BuildConfig.DEBUG,
                )
                validationMessage.value = null
                snapshot.value = settings.snapshot()
            },
        )
        // The button is enabled only when the stored snapshot reports ready. The snapshot is
        // re-read after the export is triggered, so state written by that call can show.
        NoopButton(
            label = stringResource(R.string.push_export_now),
            kind = NoopButtonKind.Secondary,
            fullWidth = true,
            enabled = snapshot.value.ready,
            onClick = {
                PushExportCoordinator.exportNow(context, settings)
                snapshot.value = settings.snapshot()
            },
        )
        // The detail text sits below the export button.
        Text(
            text = stringResource(R.string.push_export_now_detail),
            color = Palette.textSecondary,
            style = NoopType.footnote,
        )
    }

}
