package com.ixledor.ui

import android.content.Context
import com.ixledor.ble.LiveState
import com.ixledor.ble.WhoopConnectionService
import com.ixledor.ble.WhoopModel
import java.io.File
import java.util.Date

/**
 * The passive raw capture (frames that arrive during a history sync while the recorder is on, one
 * CSV line each) and the protocol investigation log, written for sharing.
 */
object ProtocolShare {
    private fun dir(context: Context) = File(context.cacheDir, "protocol").apply { mkdirs() }
    private fun captureFile(context: Context) = File(dir(context), "raw-capture.csv")

    /** Appends one frame: the time it arrived, its type and its bytes as hex. */
    fun record(context: Context, typeName: String, frame: ByteArray) {
        val file = captureFile(context)
        if (!file.exists()) file.writeText("received_ms,type,hex\n")
        file.appendText("${System.currentTimeMillis()},$typeName,${frame.joinToString("") { "%02x".format(it) }}\n")
    }

    /** A copy of the capture to share, or null when nothing has been captured yet. */
    fun exportCsv(context: Context): File? {
        val file = captureFile(context)
        if (!file.exists() || file.readLines().size < 2) return null
        return file.copyTo(File(dir(context), "raw-capture-${System.currentTimeMillis()}.csv"), overwrite = true)
    }

    /** The link state it was taken in, then the strap log. */
    fun exportInvestigationLog(context: Context, generation: WhoopModel?, live: LiveState): File {
        val text = buildString {
            appendLine("Protocol investigation log, written ${Date()}")
            appendLine("Strap: ${generation?.displayName ?: "none chosen"}, firmware ${live.strapFirmware ?: "-"}")
            appendLine("connected=${live.connected} bonded=${live.bonded} encryptedBond=${live.encryptedBond} worn=${live.worn}")
            appendLine("deepPacketsThisSession=${live.deepPacketsThisSession} r22FlagsAccepted=${live.r22FlagsAccepted}")
            append(WhoopConnectionService.client(context).exportLogText())
        }
        return File(dir(context), "investigation-${System.currentTimeMillis()}.txt").apply { writeText(text) }
    }

    fun shareFile(context: Context, file: File) =
        com.ixledor.ingest.shareFile(context, file, if (file.name.endsWith(".csv")) "text/csv" else "text/plain")
}
