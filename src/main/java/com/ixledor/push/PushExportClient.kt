package com.ixledor.push

/** What the export asks of a destination before it sends: which streams it takes. */
interface OutboundPushExportClient {
    sealed interface Result {
        data class Success(val capabilities: PushCapabilities) : Result
        data class Failure(val failure: PushFailure) : Result
    }

    fun discoverCapabilities(endpoint: PushEndpointPolicy.Endpoint, token: String? = null): Result
}

/** Reads the capabilities over [SelfHostedPhoneApi]. Blocking. */
class PushExportClient : OutboundPushExportClient {
    override fun discoverCapabilities(
        endpoint: PushEndpointPolicy.Endpoint,
        token: String?,
    ): OutboundPushExportClient.Result =
        when (val result = SelfHostedPhoneApi(endpoint, token).capabilities()) {
            is SelfHostedPhoneApi.Result.Available ->
                OutboundPushExportClient.Result.Success(PushCapabilities.fromServer(result.value.body.streams))
            is SelfHostedPhoneApi.Result.PairingRequired ->
                OutboundPushExportClient.Result.Failure(PushFailure(PushFailureCode.PAIRING_REQUIRED))
            is SelfHostedPhoneApi.Result.Conflict ->
                OutboundPushExportClient.Result.Failure(PushFailure(PushFailureCode.CONFLICT))
            is SelfHostedPhoneApi.Result.Failed -> OutboundPushExportClient.Result.Failure(result.failure)
        }
}
