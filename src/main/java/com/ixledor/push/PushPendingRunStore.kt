package com.ixledor.push

import android.content.Context
import org.json.JSONObject

/** A push run that was prepared and not yet finished; days are yyyy-MM-dd, both ends included. */
data class PendingPushRun(
    val runId: String,
    val destinationFingerprint: String,
    val operationId: String?,
    val reservationId: String?,
    val startSentAtEpochMs: Long,
    val rangeStartDayInclusive: String,
    val rangeEndDayInclusive: String,
    val createdAtEpochMillis: Long,
)

/**
 * Keeps the one pending run, with the export pointer (last day pushed) it was prepared from, so a
 * worker that is stopped can continue the same run on the server.
 */
class PushPendingRunStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("self_hosted_push_run", Context.MODE_PRIVATE)

    fun store(run: PendingPushRun, pointer: String?) {
        val json = JSONObject()
            .put("runId", run.runId)
            .put("destinationFingerprint", run.destinationFingerprint)
            .put("operationId", run.operationId ?: JSONObject.NULL)
            .put("reservationId", run.reservationId ?: JSONObject.NULL)
            .put("startSentAtEpochMs", run.startSentAtEpochMs)
            .put("rangeStart", run.rangeStartDayInclusive)
            .put("rangeEnd", run.rangeEndDayInclusive)
            .put("createdAtEpochMillis", run.createdAtEpochMillis)
            .put("pointer", pointer ?: JSONObject.NULL)
        check(prefs.edit().putString(KEY, json.toString()).commit()) { "pending push run not stored" }
    }

    /** The pending run and its pointer, or null when there is none. */
    fun load(): Pair<PendingPushRun, String?>? {
        val json = prefs.getString(KEY, null)?.let(::JSONObject) ?: return null
        fun text(name: String) = if (json.isNull(name)) null else json.getString(name)
        return PendingPushRun(
            runId = json.getString("runId"),
            destinationFingerprint = json.getString("destinationFingerprint"),
            operationId = text("operationId"),
            reservationId = text("reservationId"),
            startSentAtEpochMs = json.getLong("startSentAtEpochMs"),
            rangeStartDayInclusive = json.getString("rangeStart"),
            rangeEndDayInclusive = json.getString("rangeEnd"),
            createdAtEpochMillis = json.getLong("createdAtEpochMillis"),
        ) to text("pointer")
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "pending"
    }
}
