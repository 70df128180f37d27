package com.ixledor.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Local backup: one zip holding the Room database file and the portable extras document
 * ([HealthyantraPortableExtras.ENTRY_NAME]). Importing replaces everything on this device; the
 * database is rebuilt through [CrossPlatformDatabaseRestore], so a backup written by another
 * platform or an older schema restores into the current one.
 */
object DataBackup {
    private const val DB_NAME = "noop_whoop.db"
    /** A database above this size restores only after the user confirms (allowOversize). */
    private const val USUAL_MAX_DB_BYTES = 512L * 1024 * 1024

    sealed class ImportResult {
        /** The data is in place; the app must be fully closed and reopened to read it. */
        data object NeedsRestart : ImportResult()
        data class Failed(val message: String) : ImportResult()
        data class TooLarge(val message: String) : ImportResult()
    }

    /** Writes the database and the portable extras to [uri]; throws when it can't. */
    fun exportTo(ctx: Context, uri: Uri) {
        val db = ctx.getDatabasePath(DB_NAME)
        // A fresh install gets its empty schema, so every backup holds a database.
        if (!db.exists()) WhoopDatabase.get(ctx).openHelper.writableDatabase
        // Moves committed WAL pages into the main file, which is what the archive copies.
        SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READWRITE).use { raw ->
            raw.rawQuery("PRAGMA wal_checkpoint(FULL)", null).use { it.moveToFirst() }
        }
        val out = ctx.contentResolver.openOutputStream(uri) ?: error("Can't write to the chosen file.")
        ZipOutputStream(out.buffered()).use { zip ->
            zip.putNextEntry(ZipEntry(DB_NAME))
            db.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()
            zip.putNextEntry(ZipEntry(HealthyantraPortableExtras.ENTRY_NAME))
            zip.write(HealthyantraPortableExtras.snapshot(ctx))
            zip.closeEntry()
        }
    }

    /**
     * Replaces the database and extras with the backup at [uri]. Nothing on the device changes
     * unless the whole backup reads, converts and validates.
     */
    fun importFrom(ctx: Context, uri: Uri, allowOversize: Boolean = false): ImportResult {
        val db = ctx.getDatabasePath(DB_NAME)
        val incoming = File(db.parentFile, "$DB_NAME.incoming")
        val converted = File(db.parentFile, "$DB_NAME.converted")
        return try {
            db.parentFile?.mkdirs()
            SQLiteDatabase.deleteDatabase(incoming); SQLiteDatabase.deleteDatabase(converted)
            var extras: ByteArray? = null
            var found = false
            val input = ctx.contentResolver.openInputStream(uri) ?: return ImportResult.Failed("Can't read the chosen file.")
            ZipInputStream(input.buffered()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    when (entry.name) {
                        DB_NAME -> {
                            found = true
                            incoming.outputStream().use { out ->
                                val buffer = ByteArray(64 * 1024); var total = 0L
                                while (true) {
                                    val n = zip.read(buffer); if (n < 0) break
                                    total += n
                                    if (!allowOversize && total > USUAL_MAX_DB_BYTES) return ImportResult.TooLarge(
                                        "This backup's database is larger than ${USUAL_MAX_DB_BYTES / (1024 * 1024)} MB. Restoring it can take a long time and a lot of storage.",
                                    )
                                    out.write(buffer, 0, n)
                                }
                            }
                        }
                        HealthyantraPortableExtras.ENTRY_NAME -> extras = zip.readBytes()
                    }
                }
            }
            if (!found) return ImportResult.Failed("This file is not a backup: it holds no database.")
            extras?.let { HealthyantraPortableExtras.validate(it) }
            CrossPlatformDatabaseRestore.convert(ctx, incoming, converted)
            WhoopDatabase.get(ctx).let { if (it.isOpen) it.close() }
            retireCurrent(db)
            check(converted.renameTo(db)) { "Could not put the restored database in place." }
            extras?.let { HealthyantraPortableExtras.apply(ctx, it) }
            ImportResult.NeedsRestart
        } catch (e: Exception) {
            ImportResult.Failed(e.message ?: "Import failed. Local data is unchanged.")
        } finally {
            SQLiteDatabase.deleteDatabase(incoming); SQLiteDatabase.deleteDatabase(converted)
        }
    }

    /** Deletes the database being replaced, or quarantines it with its sidecars when it is corrupt. */
    private fun retireCurrent(db: File) {
        if (!db.exists()) return
        val healthy = runCatching {
            SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { raw ->
                raw.rawQuery("PRAGMA quick_check", null).use { it.moveToFirst() && it.getString(0) == "ok" }
            }
        }.getOrDefault(false)
        if (healthy) { SQLiteDatabase.deleteDatabase(db); return }
        val dir = db.parentFile ?: return
        val existing = dir.list().orEmpty().filter { it.startsWith("$DB_NAME.corrupt.") && SIDECARS.none(it::endsWith) }
        val plan = planCorruptQuarantine(DB_NAME, existing, System.currentTimeMillis())
        for (suffix in listOf("") + SIDECARS) {
            moveSidecarBesideQuarantine("${db.path}$suffix", File(dir, plan.newQuarantineName + suffix).path)
        }
        plan.namesToDelete.forEach { name -> SQLiteDatabase.deleteDatabase(File(dir, name)) }
    }

    private val SIDECARS = listOf("-wal", "-shm", "-journal")
}

/** Number of corrupt-DB snapshots kept by default. */
internal const val MAX_CORRUPT_QUARANTINES = 3

internal data class CorruptQuarantinePlan(
    val newQuarantineName: String,
    val namesToDelete: List<String>,
)

/**
 * Plans a new corrupt-DB quarantine name and which existing quarantines to delete, keeping the
 * newest [keep] by the epoch suffix. The new quarantine itself is never scheduled for deletion.
 */
internal fun planCorruptQuarantine(
    dbName: String,
    existing: List<String>,
    nowMillis: Long,
    keep: Int = MAX_CORRUPT_QUARANTINES,
): CorruptQuarantinePlan {
    val newName = "$dbName.corrupt.$nowMillis"
    /**
     * The new name joins the sort so it counts toward keep; distinct stops it counting twice. Keep
     * 3, epochs 100/200/300, now 400: only 100 is deleted.
     */
    val stale = (existing + newName)
        .distinct()
        .sortedByDescending { it.epochOf() }
        .drop(keep.coerceAtLeast(0))
        .filter { it != newName }
    return CorruptQuarantinePlan(newQuarantineName = newName, namesToDelete = stale)
}

// Names without a parsable epoch suffix sort as oldest.
private fun String.epochOf(): Long = substringAfterLast(".corrupt.").toLongOrNull() ?: 0L

/** Rename, then copy+delete fallback. */
internal fun moveSidecarBesideQuarantine(fromPath: String, toPath: String) {
    val f = File(fromPath)
    if (!f.exists()) return
    val renamed = runCatching { f.renameTo(File(toPath)) }.getOrDefault(false)
    if (!renamed) {
        runCatching { f.copyTo(File(toPath), overwrite = true) }
        runCatching { f.delete() }
    }
}
