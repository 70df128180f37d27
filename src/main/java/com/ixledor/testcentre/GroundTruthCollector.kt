package com.ixledor.testcentre

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.ixledor.data.WhoopRepository
import java.io.File
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Ground-truth sessions: a window of time, tied to a strap, with markers the user sets for what
 * happened when. Each session is one JSON-lines file, filesDir/ground_truth/<id>.jsonl: a "session"
 * row, then one "marker" row per marker. Export zips the rows with the strap's heart rate and the
 * IMU bytes captured in the window.
 */
class GroundTruthCollector(context: Context) {
    private val context = context.applicationContext
    private val dir = File(this.context.filesDir, "ground_truth")
    private val imu = ImuSessionFileStore(this.context)

    data class Marker(val id: String, val atMs: Long, val type: String, val text: String)

    data class SessionSummary(
        val id: String,
        val strapId: String,
        val startedAtMs: Long,
        /** End of the window; null while recording. */
        val endedAtMs: Long?,
        /** When recording stopped; null for a session entered afterwards. */
        val capturedEndedAtMs: Long?,
        val comment: String,
        /** In time order. */
        val markers: List<Marker>,
    ) {
        val active: Boolean get() = endedAtMs == null
    }

    /** The session being recorded, if any. */
    data class Snapshot(val sessionId: String?)

    /** IMU bytes stored for a session and the seconds of its window that they cover. */
    data class CaptureStats(val bytes: Long, val coveredSeconds: Long, val windowSeconds: Long)

    /** Newest first. */
    fun sessions(): List<SessionSummary> =
        dir.listFiles().orEmpty()
            .filter { it.name.endsWith(".jsonl") }
            .mapNotNull { summary(readRows(it)) }
            .sortedWith(SessionStartedDescComparator())

    fun snapshot(): Snapshot = Snapshot(sessions().firstOrNull { it.active }?.id)

    /** Starts recording for [strapId]; a session already recording is kept. */
    fun start(strapId: String): Snapshot {
        snapshot().sessionId?.let { return Snapshot(it) }
        val id = UUID.randomUUID().toString()
        writeRows(id, listOf(sessionRow(id, strapId, System.currentTimeMillis(), null)))
        return Snapshot(id)
    }

    fun stop(): Snapshot {
        val id = snapshot().sessionId ?: return Snapshot(null)
        val now = System.currentTimeMillis()
        editSessionRow(id) {
            put("ended_at_ms", now)
            put("captured_ended_at_ms", now)
        }
        return Snapshot(null)
    }

    /** A finished session for a window in the past, to mark up data already synced. */
    fun createHistoricalSession(strapId: String, startedAtMs: Long, endedAtMs: Long) {
        val id = UUID.randomUUID().toString()
        writeRows(id, listOf(sessionRow(id, strapId, startedAtMs, endedAtMs)))
    }

    fun setSessionRange(sessionId: String, startedAtMs: Long, endedAtMs: Long) {
        editSessionRow(sessionId) {
            put("started_at_ms", startedAtMs)
            put("ended_at_ms", endedAtMs)
        }
    }

    fun setComment(sessionId: String, comment: String) {
        editSessionRow(sessionId) { put("comment", comment) }
    }

    fun deleteSession(sessionId: String) {
        rowsFile(sessionId).delete()
        imu.delete(sessionId)
    }

    fun deleteAllSessions() {
        sessions().forEach { deleteSession(it.id) }
    }

    fun addMarker(sessionId: String, atMs: Long, type: String, text: String) {
        val rows = readRows(rowsFile(sessionId))
        val session = summary(rows) ?: return
        val row = JSONObject()
            .put("kind", "marker")
            .put("marker_id", UUID.randomUUID().toString())
            .put("at_ms", atMs)
        // The new row then takes the same limits as an edited marker.
        val marker = Marker(row.getString("marker_id"), atMs, type, text)
        writeRows(sessionId, UpdateMarkerRows(marker, session, windowEnd(session))(rows + row))
    }

    fun updateMarker(sessionId: String, marker: Marker) {
        val rows = readRows(rowsFile(sessionId))
        val session = summary(rows) ?: return
        writeRows(sessionId, UpdateMarkerRows(marker, session, windowEnd(session))(rows))
    }

    /** A marker not yet saved ([markerId] null) has nothing stored to delete. */
    fun deleteMarker(sessionId: String, markerId: String?) {
        markerId ?: return
        writeRows(sessionId, DeleteMarkerFilter(markerId)(readRows(rowsFile(sessionId))))
    }

    fun captureStats(session: SessionSummary, nowMs: Long): CaptureStats {
        val fromTs = session.startedAtMs / 1000L
        val toTs = (session.endedAtMs ?: nowMs) / 1000L
        val segments = imu.segments(session.id)
        val covered = segments.sumOf { (minOf(it.endTs, toTs) - maxOf(it.startTs, fromTs)).coerceAtLeast(0L) }
        return CaptureStats(segments.sumOf { it.file.length() }, covered, (toTs - fromTs).coerceAtLeast(0L))
    }

    /**
     * Writes the session's zip to the cache: session.jsonl (its rows, session first, markers in
     * time order), hr.csv (the strap's heart rate in the window) and imu/<startTs>-<endTs>.bin.
     */
    suspend fun export(repo: WhoopRepository, sessionId: String): File {
        val rows = withContext(Dispatchers.IO) { readRows(rowsFile(sessionId)) }
        val session = requireNotNull(summary(rows)) { "No ground-truth session $sessionId" }
        val fromTs = session.startedAtMs / 1000L
        val toTs = windowEnd(session) / 1000L
        val hr = repo.hrSamplesForDevice(session.strapId, fromTs, toTs, HR_EXPORT_LIMIT)
        return withContext(Dispatchers.IO) {
            val out = File(File(context.cacheDir, "ground_truth_export").apply { mkdirs() }, "ground-truth-$sessionId.zip")
            ZipOutputStream(out.outputStream().buffered()).use { zip ->
                zip.putNextEntry(ZipEntry("session.jsonl"))
                BufferedWriterNoClose(zip, Charsets.UTF_8).use { w ->
                    rows.sortedWith(PublicEventTimeComparator()).forEach { w.append(RowContentText(it)).append('\n') }
                }
                zip.putNextEntry(ZipEntry("hr.csv"))
                BufferedWriterNoClose(zip, Charsets.UTF_8).use { w ->
                    w.write("ts,bpm\n")
                    hr.forEach { w.write("${it.ts},${it.bpm}\n") }
                }
                imu.segments(sessionId).forEach { segment ->
                    zip.putNextEntry(ZipEntry("imu/" + segment.file.name))
                    segment.file.inputStream().use { it.copyTo(zip) }
                }
            }
            out
        }
    }

    /** Opens the system share sheet for an exported [file]. */
    fun share(file: File) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".files", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType("application/zip")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, file.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun rowsFile(sessionId: String) = File(dir, "$sessionId.jsonl")

    private fun readRows(file: File): List<JSONObject> =
        if (file.exists()) file.readLines().filter(NonBlankLine).map(JsonRowParser) else emptyList()

    private fun writeRows(sessionId: String, rows: List<JSONObject>) {
        dir.mkdirs()
        rowsFile(sessionId).writeText(rows.joinToString("\n", postfix = "\n", transform = RowContentText))
    }

    private fun editSessionRow(sessionId: String, change: JSONObject.() -> Unit) {
        val rows = readRows(rowsFile(sessionId))
        rows.firstOrNull { it.optString("kind") == "session" }?.change() ?: return
        writeRows(sessionId, rows)
    }

    private fun sessionRow(id: String, strapId: String, startedAtMs: Long, endedAtMs: Long?) =
        JSONObject()
            .put("kind", "session")
            .put("session_id", id)
            .put("strap_id", strapId)
            .put("started_at_ms", startedAtMs)
            .put("ended_at_ms", endedAtMs)

    private fun summary(rows: List<JSONObject>): SessionSummary? {
        val head = rows.firstOrNull { it.optString("kind") == "session" } ?: return null
        return SessionSummary(
            id = head.getString("session_id"),
            strapId = head.optString("strap_id"),
            startedAtMs = head.getLong("started_at_ms"),
            endedAtMs = head.optLongOrNull("ended_at_ms"),
            capturedEndedAtMs = head.optLongOrNull("captured_ended_at_ms"),
            comment = head.optString("comment"),
            markers = rows.filter { it.optString("kind") == "marker" }
                .map { Marker(it.getString("marker_id"), it.getLong("at_ms"), it.optString("marker_type"), it.optString("text")) }
                .sortedWith(MarkerAtMsComparator()),
        )
    }

    private fun windowEnd(session: SessionSummary) = session.endedAtMs ?: System.currentTimeMillis()

    private fun JSONObject.optLongOrNull(key: String): Long? = if (has(key)) getLong(key) else null

    private companion object {
        const val HR_EXPORT_LIMIT = 500_000
    }
}
