/*
 * Tests the push connection from the settings screen. It validates the typed endpoint, picks the
 * typed or saved token, checks the network, then probes the server in a coroutine. A generation
 * counter shared with the field-change handlers lets stale results be ignored. A successful probe
 * is recorded in settings only when it used the saved endpoint and the saved token.
 */
package com.ixledor.push

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixledor.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class TestConnection(
    private val settings: SelfHostedPushSettings,
    private val context: Context,
    private val scope: CoroutineScope,
    private val endpoint: MutableState<String>,
    private val token: MutableState<String>,
    private val validationMessage: MutableState<String?>,
    private val snapshot: MutableState<SelfHostedPushSettings.Snapshot>,
    private val capabilityProbeGeneration: MutableState<Int>,
    private val capabilityProbe: MutableState<CapabilityProbeUi>,
) : () -> Unit {
    override fun invoke() {
        val endpointResult = PushEndpointPolicy.validate(endpoint.value)
        val resolvedEndpoint = (endpointResult as? PushEndpointPolicy.Result.Valid)?.endpoint
        // A typed token wins after trimming. Whitespace-only input falls back to settings.token(),
        // and null from both means there is no token.
        val testToken = token.value.trim().ifEmpty { null } ?: settings.token()
        if (resolvedEndpoint == null || testToken == null) {
            validationMessage.value = context.getString(R.string.push_config_required)
            return
        }
        // Endpoint and token are already present here, so only the network check can fail, and
        // that check honours the wifi-only setting.
        if (
            !canStartPushConnectionTest(
                networkAvailable = isPushNetworkAvailable(context, snapshot.value.wifiOnly),
                endpointValid = true,
                hasToken = true,
            )
        ) {
            validationMessage.value = context.getString(R.string.push_test_network_required)
            return
        }
        // Incrementing before launch invalidates any earlier probe. Later field edits bump it
        // again.
        val generation = capabilityProbeGeneration.value + 1
        capabilityProbeGeneration.value = generation
        // Only a probe against the saved endpoint with the saved token is recorded.
        val anchorsWithSavedTokenOnly = token.value.isBlank() && resolvedEndpoint.url == snapshot.value.endpoint?.url
        capabilityProbe.value = CapabilityProbeUi.Testing
        scope.launch {
            val result = PushConnectionTester().test(resolvedEndpoint, testToken)
            // If a newer test or field edit has changed the generation, the result is dropped
            // without touching the UI.
            if (capabilityProbeGeneration.value != generation) return@launch
            // The outcome replaces Testing. A rejection with no failure detail is reported as
            // NETWORK_IO.
            capabilityProbe.value =
                when (result) {
                    is PushCapabilitiesResult.Available -> {
                        val verifiedAt = System.currentTimeMillis()
                        if (anchorsWithSavedTokenOnly) {
                            // A failure while recording is swallowed, so success is still shown.
                            runCatching {
                                settings.recordCapabilities(
                                    endpoint = resolvedEndpoint,
                                    capabilities = result.capabilities,
                                    checkedAtMillis = verifiedAt,
                                )
                            }
                        }
                        snapshot.value = settings.snapshot()
                        CapabilityProbeUi.Success(result.capabilities.wireNames, verifiedAt)
                    }
                    is PushCapabilitiesResult.Rejected ->
                        CapabilityProbeUi.Failure(
                            result.failure ?: PushFailure(PushFailureCode.NETWORK_IO),
                        )
                }
        }
    }
}
