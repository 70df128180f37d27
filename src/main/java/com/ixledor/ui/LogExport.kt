package com.ixledor.ui

import android.content.Context
import com.ixledor.ingest.shareFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Writes the app's logs as text files and shares them; keeps the scheduled daily exports. */
object LogExport {
    private fun stamp(ms: Long = System.currentTimeMillis()) = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date(ms))

    private fun write(dir: File, name: String, text: String): File =
        File(dir.apply { mkdirs() }, name).apply { writeText(text) }

    /** Scheduled exports live in the cache, so they can be shared through the file provider too. */
    fun scheduledDir(context: Context) = File(context.cacheDir, "debug_exports")

    fun shareStrapLog(context: Context, text: String) =
        shareFile(context, write(File(context.cacheDir, "logs"), "strap-log-${stamp()}.txt", text), "text/plain")

    /** The detailed capture: each strap notification as hex, one line each, while the switch is on. */
    private fun captureFile(context: Context) = File(File(context.cacheDir, "logs"), "capture.txt")

    fun appendCapture(context: Context, bytes: ByteArray) {
        val file = captureFile(context).apply { parentFile?.mkdirs() }
        file.appendText("${System.currentTimeMillis()} ${bytes.joinToString("") { "%02x".format(it) }}\n")
    }

    fun shareCaptureLog(context: Context) {
        val file = captureFile(context)
        if (file.exists()) shareFile(context, file, "text/plain")
        else snackToast(context, "Nothing captured yet. Turn on detailed capture and connect first.")
    }

    /** The strap log with the link state it was taken in, for a raw-data bug report. */
    fun shareRawAndLog(context: Context, logText: String, whoop5Detected: Boolean, encryptedBond: Boolean) {
        val header = "whoop5Detected=$whoop5Detected encryptedBond=$encryptedBond\n"
        shareFile(context, write(File(context.cacheDir, "logs"), "raw-and-log-${stamp()}.txt", header + logText), "text/plain")
    }

    /** The passive raw capture with the link state it was taken in. */
    fun shareWhoop5Capture(context: Context, whoop5Detected: Boolean, encryptedBond: Boolean) {
        val csv = ProtocolShare.exportCsv(context)
            ?: return snackToast(context, "Nothing captured yet. Turn on the recorder and sync first.")
        val header = "# whoop5Detected=$whoop5Detected encryptedBond=$encryptedBond\n"
        shareFile(context, write(File(context.cacheDir, "logs"), "whoop5-capture-${stamp()}.csv", header + csv.readText()), "text/csv")
    }

    /** Writes one scheduled export and keeps only the newest [DebugExportSettings.keepCount]. */
    fun writeScheduledExport(context: Context, text: String): File {
        val now = System.currentTimeMillis()
        val file = write(scheduledDir(context), "debug-export-${stamp(now)}.txt", "NoOp debug export ${Date(now)}\n$text")
        val keep = DebugExportSettings.from(context).keepCount
        scheduledDir(context).listFiles().orEmpty().sortedByDescending { it.name }.drop(keep).forEach { it.delete() }
        return file
    }

    fun clearScheduledExports(context: Context) {
        scheduledDir(context).listFiles().orEmpty().forEach { it.delete() }
    }
}
