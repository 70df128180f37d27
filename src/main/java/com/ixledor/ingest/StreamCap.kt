package com.ixledor.ingest

import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Read the entire stream into a byte array, but abort as soon as more than [cap] bytes have
 * been read. The size check accumulates the actual bytes read rather than trusting any
 * declared length. Throws [IllegalStateException] when the cap is exceeded.
 */
internal fun InputStream.readCapped(cap: Long, what: String = "Input"): ByteArray {
    val buffer = ByteArrayOutputStream(64 * 1024)
    val chunk = ByteArray(64 * 1024)
    // Long total cannot overflow for large caps; empty input returns an empty array.
    var total = 0L
    while (true) {
        val n = read(chunk)
        if (n < 0) break
        total += n
        // Checked before writing, so the buffer never holds more than cap bytes; the stream is
        // left open on throw.
        check(total <= cap) { "$what exceeds $cap bytes" }
        buffer.write(chunk, 0, n)
    }
    return buffer.toByteArray()
}
