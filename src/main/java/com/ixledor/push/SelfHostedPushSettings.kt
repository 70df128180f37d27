package com.ixledor.push

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import com.ixledor.BuildConfig
import com.ixledor.R
import com.ixledor.data.SecurePrefs
import java.security.MessageDigest
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * The self-hosted push destination (endpoint URL, token), its switches, the streams the server
 * last said it accepts, the state of the latest run and the export pointer: the last day pushed to
 * this destination. The token is kept in the app's secure store, the rest in plain preferences.
 */
class SelfHostedPushSettings private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("self_hosted_push", Context.MODE_PRIVATE)
    private val secure: SharedPreferences = SecurePrefs.of(context, "self_hosted_push_secure")

    enum class RunState(@StringRes private val label: Int) {
        IDLE(R.string.push_state_idle),
        QUEUED(R.string.push_state_queued),
        RUNNING(R.string.push_state_running),
        CONTINUING(R.string.push_state_continuing),
        RETRYING(R.string.push_state_retrying),
        SUCCEEDED(R.string.push_state_succeeded),
        FAILED(R.string.push_state_failed);

        @StringRes
        fun labelRes(): Int = label
    }

    data class Snapshot(
        val endpoint: PushEndpointPolicy.Endpoint?,
        val token: String,
        val enabled: Boolean,
        val wifiOnly: Boolean,
        val runState: RunState,
        val supportedStreams: List<String>?,
        val capabilitiesCheckedAt: Long?,
        val ready: Boolean,
    ) {
        val hasToken: Boolean get() = token.isNotBlank()
        val destinationConfigured: Boolean get() = endpoint != null && hasToken
    }

    sealed interface PreparationResult {
        /** A run over [rangeStart]..[rangeEnd] (yyyy-MM-dd) to store as pending; [pointer] is the last day pushed. */
        data class StorePending(
            val runId: String,
            val now: Long,
            val rangeStart: String,
            val rangeEnd: String,
            val pointer: String?,
        ) : PreparationResult
        /** No complete destination (endpoint and token) is saved. */
        data object Failed : PreparationResult
    }

    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_ENABLED, value).apply()

    var wifiOnly: Boolean
        get() = prefs.getBoolean(KEY_WIFI_ONLY, false)
        set(value) = prefs.edit().putBoolean(KEY_WIFI_ONLY, value).apply()

    var runState: RunState
        get() = prefs.getString(KEY_RUN_STATE, null)?.let { runCatching { RunState.valueOf(it) }.getOrNull() } ?: RunState.IDLE
        set(value) = prefs.edit().putString(KEY_RUN_STATE, value.name).apply()

    fun endpointText(): String = prefs.getString(KEY_ENDPOINT, null).orEmpty()

    fun token(): String? = secure.getString(KEY_TOKEN, null)?.takeIf { it.isNotBlank() }

    fun snapshot(): Snapshot {
        val readiness = currentReadiness(PushExportReadiness.SystemState.empty, BuildConfig.DEBUG)
        return Snapshot(
            endpoint = readiness.endpoint,
            token = token().orEmpty(),
            enabled = readiness.enabled,
            wifiOnly = readiness.wifiOnly,
            runState = runState,
            supportedStreams = prefs.getString(KEY_STREAMS, null)?.let { json ->
                JSONArray(json).let { array -> List(array.length()) { array.getString(it) } }
            },
            capabilitiesCheckedAt = prefs.getLong(KEY_CHECKED_AT, 0L).takeIf { it > 0L },
            ready = readiness.ready,
        )
    }

    /** Saves [text] when the policy accepts it; the result says why not otherwise. */
    fun saveEndpoint(text: String): PushEndpointPolicy.Result {
        val result = PushEndpointPolicy.validate(text)
        if (result is PushEndpointPolicy.Result.Valid) saveEndpoint(result.endpoint)
        return result
    }

    fun saveEndpoint(endpoint: PushEndpointPolicy.Endpoint) {
        val editor = prefs.edit().putString(KEY_ENDPOINT, endpoint.url)
        // Capabilities belong to the server that reported them.
        if (endpoint.url != endpointText()) editor.remove(KEY_STREAMS).remove(KEY_CHECKED_AT)
        editor.apply()
    }

    /** A blank token removes the saved one. Throws when the secure store can't keep it. */
    fun saveToken(token: String) {
        val editor = secure.edit()
        if (token.isBlank()) editor.remove(KEY_TOKEN) else editor.putString(KEY_TOKEN, token.trim())
        check(editor.commit()) { "secure storage unavailable" }
    }

    fun clearToken() = saveToken("")

    /**
     * Saves the endpoint and the token given (or clears it). With [authorizeConfigOnly] only the
     * destination is saved; otherwise push is switched on for it as well.
     */
    fun saveConfiguration(endpoint: String, token: String?, clearToken: Boolean, authorizeConfigOnly: Boolean) {
        val valid = PushEndpointPolicy.validate(endpoint) as? PushEndpointPolicy.Result.Valid
        require(valid != null && !valid.requiresTls) { "endpoint refused by policy" }
        saveEndpoint(valid.endpoint)
        if (clearToken) clearToken() else token?.let(::saveToken)
        if (!authorizeConfigOnly) enabled = true
    }

    fun saveWifiOnly(value: Boolean) {
        wifiOnly = value
    }

    fun recordCapabilities(endpoint: PushEndpointPolicy.Endpoint, capabilities: PushCapabilities, checkedAtMillis: Long) {
        if (endpoint.url != endpointText()) return
        prefs.edit()
            .putString(KEY_STREAMS, JSONArray(capabilities.wireNames).toString())
            .putLong(KEY_CHECKED_AT, checkedAtMillis)
            .apply()
    }

    fun saveSupportedStreams(wireNames: List<String>) {
        val endpoint = snapshot().endpoint ?: return
        recordCapabilities(endpoint, PushCapabilities(wireNames), System.currentTimeMillis())
    }

    /**
     * Asks [endpoint] what it accepts. With [authorizeConfigOnly] nothing is stored; otherwise a
     * server that answers has its streams recorded as the saved capabilities.
     */
    suspend fun probeCapabilities(
        endpoint: PushEndpointPolicy.Result.Valid,
        explicitToken: String?,
        authorizeConfigOnly: Boolean,
    ): SelfHostedPhoneApi.Result<SelfHostedPhoneApi.Capabilities> {
        val result = withContext(Dispatchers.IO) { SelfHostedPhoneApi(endpoint.endpoint, explicitToken).capabilities() }
        if (!authorizeConfigOnly && result is SelfHostedPhoneApi.Result.Available) {
            recordCapabilities(
                endpoint.endpoint,
                PushCapabilities.fromServer(result.value.body.streams),
                System.currentTimeMillis(),
            )
        }
        return result
    }

    fun currentReadiness(system: PushExportReadiness.SystemState, allowLoopbackHttp: Boolean): PushExportReadiness {
        val valid = PushEndpointPolicy.validate(endpointText(), allowLoopbackHttp) as? PushEndpointPolicy.Result.Valid
        return PushExportReadiness(
            endpoint = valid?.takeIf { !it.requiresTls }?.endpoint,
            hasToken = token() != null,
            enabled = enabled,
            wifiOnly = wifiOnly,
            networkAvailable = system.networkAvailable,
        )
    }

    /** The endpoint and token a capability probe should use: the overrides, else the saved ones. */
    fun authenticatedCapabilityRequest(
        endpointOverride: PushEndpointPolicy.Endpoint?,
        tokenOverride: String?,
        allowLoopbackHttp: Boolean,
    ): PushExportReadiness.CapabilityProbeAuthorization {
        val endpoint = endpointOverride ?: when (val saved = PushEndpointPolicy.validate(endpointText(), allowLoopbackHttp)) {
            is PushEndpointPolicy.Result.Valid ->
                if (saved.requiresTls) {
                    return PushExportReadiness.CapabilityProbeAuthorization.InvalidEndpoint(
                        PushEndpointPolicy.Problem.CLEARTEXT_NOT_ALLOWED,
                    )
                } else saved.endpoint
            is PushEndpointPolicy.Result.Invalid ->
                return PushExportReadiness.CapabilityProbeAuthorization.InvalidEndpoint(saved.reason)
        }
        val token = tokenOverride?.takeIf { it.isNotBlank() } ?: token()
            ?: return PushExportReadiness.CapabilityProbeAuthorization.MissingToken
        return PushExportReadiness.CapabilityProbeAuthorization.Authenticated(
            request = PushExportReadiness.CapabilityRequest(endpoint, token),
            readyBaseline = currentReadiness(PushExportReadiness.SystemState.empty, allowLoopbackHttp),
        )
    }

    fun applyWifiOnlyAndEvaluate(context: Context, allowLoopbackHttp: Boolean) {
        wifiOnly = true
        evaluate(context, allowLoopbackHttp)
    }

    fun applyMasterSwitchAndEvaluate(context: Context, enabled: Boolean, allowLoopbackHttp: Boolean) {
        this.enabled = enabled
        evaluate(context, allowLoopbackHttp)
    }

    /** Keeps the periodic export scheduled exactly while the settings are ready for it. */
    internal fun evaluate(context: Context, allowLoopbackHttp: Boolean) {
        if (currentReadiness(PushExportReadiness.SystemState.empty, allowLoopbackHttp).ready) {
            SelfHostedPushScheduler.schedule(context)
        } else {
            SelfHostedPushScheduler.cancel(context)
        }
    }

    /** Identifies the saved destination (its URL), or null when none is saved. */
    fun destinationFingerprint(): String? {
        val endpoint = snapshot().endpoint ?: return null
        val digest = MessageDigest.getInstance("SHA-256").digest(endpoint.url.toByteArray())
        return digest.take(16).joinToString("") { "%02x".format(it) }
    }

    /** A run from the day after the pointer (or the backfill window's start) through today. */
    fun prepareManualSession(): PreparationResult {
        val fingerprint = destinationFingerprint() ?: return PreparationResult.Failed
        if (token() == null) return PreparationResult.Failed
        val today = LocalDate.now()
        val pointer = pointer(fingerprint)
        val start = pointer?.let { minOf(LocalDate.parse(it).plusDays(1), today) }
            ?: today.minusDays(BACKFILL_DAYS - 1)
        return PreparationResult.StorePending(
            runId = UUID.randomUUID().toString(),
            now = System.currentTimeMillis(),
            rangeStart = start.toString(),
            rangeEnd = today.toString(),
            pointer = pointer,
        )
    }

    /** The last day pushed to the destination with [fingerprint]. */
    internal fun pointer(fingerprint: String): String? =
        prefs.getString(KEY_POINTER, null)?.takeIf { prefs.getString(KEY_POINTER_DESTINATION, null) == fingerprint }

    /** Moves the pointer to [next] unless another run moved it since [expected] was read. */
    internal fun advancePointer(fingerprint: String, expected: String?, next: String) {
        if (pointer(fingerprint) != expected) return
        prefs.edit().putString(KEY_POINTER, next).putString(KEY_POINTER_DESTINATION, fingerprint).apply()
    }

    companion object {
        /** How far back the first run to a destination reaches, today included. */
        private const val BACKFILL_DAYS = 30L
        private const val KEY_ENDPOINT = "endpoint"
        private const val KEY_TOKEN = "token"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_WIFI_ONLY = "wifi_only"
        private const val KEY_RUN_STATE = "run_state"
        private const val KEY_STREAMS = "supported_streams"
        private const val KEY_CHECKED_AT = "capabilities_checked_at"
        private const val KEY_POINTER = "pointer"
        private const val KEY_POINTER_DESTINATION = "pointer_destination"

        fun from(context: Context) = SelfHostedPushSettings(context)
    }
}
