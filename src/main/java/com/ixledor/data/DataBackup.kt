package com.ixledor.data

import java.io.File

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
