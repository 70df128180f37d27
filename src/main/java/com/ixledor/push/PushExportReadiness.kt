package com.ixledor.push

/**
 * Whether the saved settings let an export run, and on what. Two readings are equal only when
 * nothing that decides an export (destination, token, switches, network) has changed in between.
 */
data class PushExportReadiness(
    val endpoint: PushEndpointPolicy.Endpoint?,
    val hasToken: Boolean,
    val enabled: Boolean,
    val wifiOnly: Boolean,
    val networkAvailable: Boolean?,
) {
    val ready: Boolean
        get() = endpoint != null && hasToken && enabled && networkAvailable != false

    /** Facts from outside the settings; a null one isn't known and doesn't block. */
    data class SystemState(val networkAvailable: Boolean?) {
        companion object {
            val empty = SystemState(networkAvailable = null)
        }
    }

    data class CapabilityRequest(val endpoint: PushEndpointPolicy.Endpoint, val token: String)

    sealed interface CapabilityProbeAuthorization {
        data class Authenticated(
            val request: CapabilityRequest,
            val readyBaseline: PushExportReadiness,
        ) : CapabilityProbeAuthorization
        data object MissingToken : CapabilityProbeAuthorization
        data class InvalidEndpoint(val reason: PushEndpointPolicy.Problem) : CapabilityProbeAuthorization
    }
}
