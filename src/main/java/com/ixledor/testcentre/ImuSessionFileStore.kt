package com.ixledor.testcentre

import android.content.Context
import java.io.File

/**
 * Realtime IMU bytes captured during ground-truth sessions: one file per captured segment,
 * filesDir/ground_truth_imu/<session id>/<startTs>-<endTs>.bin, with times in epoch seconds.
 */
class ImuSessionFileStore(context: Context) {
    private val root = File(context.applicationContext.filesDir, "ground_truth_imu")

    /** One captured segment and the file that holds its raw packets. */
    data class ExportSegment(val startTs: Long, val endTs: Long, val file: File)

    /** Stores one finished segment of raw packet bytes for [sessionId]. */
    fun writeSegment(sessionId: String, startTs: Long, endTs: Long, data: ByteArray) {
        val dir = File(root, sessionId).apply { mkdirs() }
        File(dir, "$startTs-$endTs.bin").writeBytes(data)
    }

    /** The session's segments, oldest first. */
    fun segments(sessionId: String): List<ExportSegment> =
        File(root, sessionId).listFiles().orEmpty()
            .mapNotNull { file ->
                val range = file.name.removeSuffix(".bin").split('-')
                val start = range.getOrNull(0)?.toLongOrNull()
                val end = range.getOrNull(1)?.toLongOrNull()
                if (range.size == 2 && start != null && end != null) ExportSegment(start, end, file) else null
            }
            .sortedWith(SegmentStartComparator())

    fun delete(sessionId: String) {
        File(root, sessionId).deleteRecursively()
    }
}
