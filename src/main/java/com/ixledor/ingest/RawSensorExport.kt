package com.ixledor.ingest

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.ixledor.data.WhoopRepository
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Exports a device's raw heart-rate and RR samples of the last [DAYS] days as CSVs in one zip, and shares it. */
object RawSensorExport {
    const val DAYS = 7
    private const val CAP = 500_000

    /** Writes the zip into the cache (the file provider's "exports" path) and opens the share sheet; returns the file. */
    suspend fun export(context: Context, repo: WhoopRepository, deviceId: String): File {
        val to = System.currentTimeMillis() / 1000L
        val from = to - DAYS * 86_400L
        val hr = repo.dao.rawHrSamples(deviceId, from, to, CAP)
        val rr = repo.dao.rrIntervals(deviceId, from, to, CAP)
        val file = withContext(Dispatchers.IO) {
            val out = File(File(context.cacheDir, "raw_export").apply { mkdirs() }, "raw-sensors-$deviceId-$to.zip")
            ZipOutputStream(out.outputStream().buffered()).use { zip ->
                zip.putNextEntry(ZipEntry("hr.csv"))
                zip.write(("ts,bpm\n" + hr.joinToString("") { "${it.ts},${it.bpm}\n" }).toByteArray())
                zip.putNextEntry(ZipEntry("rr.csv"))
                zip.write(("ts,rr_ms,seq\n" + rr.joinToString("") { "${it.ts},${it.rrMs},${it.seq}\n" }).toByteArray())
            }
            out
        }
        shareFile(context, file, "application/zip")
        return file
    }
}

/** Opens the share sheet for a file under the cache, through the app's file provider. */
fun shareFile(context: Context, file: File, type: String) {
    val uri = FileProvider.getUriForFile(context, context.packageName + ".files", file)
    val send = Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, file.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
