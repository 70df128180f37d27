package com.ixledor.push

import android.content.Context
import com.ixledor.BuildConfig
import com.ixledor.R
import java.net.InetAddress
import java.net.URI

/**
 * Which URLs may receive pushed health data: HTTPS anywhere; plain HTTP only to this device
 * (loopback), and only where [allowLoopbackHttp] is set (debug builds). Elsewhere loopback HTTP is
 * valid as a URL but [Result.Valid.requiresTls]; HTTP to any other host is refused.
 */
object PushEndpointPolicy {
    enum class Problem { BLANK, MALFORMED, UNSUPPORTED_SCHEME, CLEARTEXT_NOT_ALLOWED }

    data class Endpoint(val url: String)

    sealed interface Result {
        open class Invalid(val reason: Problem) : Result
        data object Blank : Invalid(Problem.BLANK)
        data class Valid(val endpoint: Endpoint, val requiresTls: Boolean) : Result
    }

    fun validate(text: String, allowLoopbackHttp: Boolean = BuildConfig.DEBUG): Result {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return Result.Blank
        val uri = runCatching { URI(trimmed) }.getOrNull()
        val host = uri?.host
        if (uri == null || host.isNullOrEmpty() || uri.userInfo != null || uri.fragment != null) {
            return Result.Invalid(Problem.MALFORMED)
        }
        val endpoint = Endpoint(trimmed.trimEnd('/'))
        return when (uri.scheme?.lowercase()) {
            "https" -> Result.Valid(endpoint, requiresTls = false)
            "http" ->
                if (!isLoopback(host)) Result.Invalid(Problem.CLEARTEXT_NOT_ALLOWED)
                else Result.Valid(endpoint, requiresTls = !allowLoopbackHttp)
            else -> Result.Invalid(Problem.UNSUPPORTED_SCHEME)
        }
    }

    /** Loopback by name or literal address only; no name is looked up on the network. */
    private fun isLoopback(host: String): Boolean {
        val bare = host.removePrefix("[").removeSuffix("]")
        if (bare.equals("localhost", ignoreCase = true)) return true
        val literal = bare.all { it.isDigit() || it == '.' } || bare.contains(':')
        return literal && runCatching { InetAddress.getByName(bare).isLoopbackAddress }.getOrDefault(false)
    }
}

fun Context.pushEndpointProblemMessage(problem: PushEndpointPolicy.Problem): String = getString(
    when (problem) {
        PushEndpointPolicy.Problem.BLANK -> R.string.push_endpoint_blank
        PushEndpointPolicy.Problem.MALFORMED -> R.string.push_endpoint_invalid
        PushEndpointPolicy.Problem.UNSUPPORTED_SCHEME -> R.string.push_endpoint_scheme
        PushEndpointPolicy.Problem.CLEARTEXT_NOT_ALLOWED -> R.string.push_tls_required
    }
)
