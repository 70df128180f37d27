package com.ixledor.push

import android.content.Context
import com.ixledor.R

enum class PushFailureCode {
    INVALID_ENDPOINT, MISSING_TOKEN, UNAUTHORIZED, PAIRING_REQUIRED, CONFLICT, SERVER_ERROR,
    BAD_RESPONSE, NETWORK_IO,
}

/** Why a request to the push destination failed; the subclasses carry what their message needs. */
open class PushFailure(val code: PushFailureCode) {
    class MissingToken : PushFailure(PushFailureCode.MISSING_TOKEN)
    class InvalidEndpoint(val reason: PushEndpointPolicy.Problem) : PushFailure(PushFailureCode.INVALID_ENDPOINT)

    /** Worth another attempt later: the server or the network may recover. */
    val retryable: Boolean
        get() = code == PushFailureCode.NETWORK_IO || code == PushFailureCode.SERVER_ERROR ||
            code == PushFailureCode.CONFLICT
}

fun pushFailureMessage(context: Context, failure: PushFailure): String =
    if (failure is PushFailure.InvalidEndpoint) {
        context.pushEndpointProblemMessage(failure.reason)
    } else {
        context.getString(
            when (failure.code) {
                PushFailureCode.INVALID_ENDPOINT -> R.string.push_endpoint_invalid
                PushFailureCode.MISSING_TOKEN -> R.string.push_config_required
                PushFailureCode.UNAUTHORIZED -> R.string.push_failure_unauthorized
                PushFailureCode.PAIRING_REQUIRED -> R.string.push_failure_pairing
                PushFailureCode.CONFLICT -> R.string.push_failure_conflict
                PushFailureCode.SERVER_ERROR -> R.string.push_failure_server
                PushFailureCode.BAD_RESPONSE -> R.string.push_failure_bad_response
                PushFailureCode.NETWORK_IO -> R.string.push_capability_failed
            }
        )
    }
