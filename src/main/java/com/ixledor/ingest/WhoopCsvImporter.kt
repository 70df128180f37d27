package com.ixledor.ingest

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Full read of this stream, throwing if it exceeds [cap] bytes, so an oversized
 * input cannot be materialised in memory.
 */
internal fun InputStream.readAllCapped(cap: Long): ByteArray {
    val buf = ByteArrayOutputStream(64 * 1024)
    val tmp = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        val n = read(tmp)
        if (n < 0) break
        total += n
        // Checked before the write, so the buffer never holds more than cap bytes; an input of
        // exactly cap bytes is accepted.
        if (total > cap) throw IllegalStateException("Input exceeds $cap bytes")
        buf.write(tmp, 0, n)
    }
    return buf.toByteArray()
}

/** Drain of the current ZIP entry, returning null once it exceeds [cap]. */
private fun ZipInputStream.readEntryCapped(cap: Long): ByteArray? {
    val buf = ByteArrayOutputStream(64 * 1024)
    val tmp = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        val n = read(tmp)
        if (n < 0) return buf.toByteArray()
        total += n
        // Unlike readAllCapped, an oversized entry yields null instead of throwing.
        if (total > cap) return null // entry too big
        buf.write(tmp, 0, n)
    }
}
