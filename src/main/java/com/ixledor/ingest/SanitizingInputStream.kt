package com.ixledor.ingest

import java.io.FilterInputStream
import java.io.InputStream

/**
 * Streaming UTF-8 scrubber. Valid UTF-8 passes through byte-for-byte. Each byte that starts an
 * invalid sequence (invalid lead/continuation, overlong, surrogate, >U+10FFFF, or truncated at
 * EOF) is replaced with one U+FFFD. Raw C0 control bytes other than tab/LF/CR are dropped.
 *
 * A multi-byte sequence can straddle a read chunk boundary, so a trailing incomplete sequence is
 * held back and rolled into the next refill. At EOF a still-held tail is flushed with
 * replacements. The source is not closed at EOF.
 */
internal class SanitizingInputStream(
    source: InputStream,
    private val chunkSize: Int = 64 * 1024,
) : FilterInputStream(source) {

    /**
     * Held bytes are at most the start of one multi-byte sequence, so this never exceeds 3 bytes
     * between refills.
     */
    private var carry = ByteArray(0)     // unconsumed raw bytes (possible partial sequence) awaiting more input
    private var out: ByteArray = ByteArray(0) // scrubbed, ready-to-serve bytes
    private var outOffset = 0
    private var sourceEof = false
    /**
     * True while consecutive input bytes are being replaced or dropped, so a run of bad bytes
     * counts once in scrubbedRunCount.
     */
    private var inScrubRun = false
    /** Number of contiguous runs of scrubbed bytes so far (diagnostics only). */
    var scrubbedRunCount = 0
        private set

    override fun read(): Int {
        if (!ensureOutput()) return -1
        val b = out[outOffset].toInt() and 0xFF
        outOffset++
        compactIfDrained()
        return b
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        if (!ensureOutput()) return -1
        val n = minOf(len, out.size - outOffset)
        System.arraycopy(out, outOffset, b, off, n)
        outOffset += n
        compactIfDrained()
        return n
    }

    /**
     * Counts only bytes already scrubbed, not bytes still waiting in the source or in carry.
     */
    override fun available(): Int = out.size - outOffset

    /**
     * Buffers are swapped on every refill, so mark/reset cannot be honoured; without this override
     * FilterInputStream would report the source's mark support.
     */
    override fun markSupported(): Boolean = false

    /** Fill `out` with scrubbed bytes; false only once the source is drained AND every held byte
     *  has been emitted. Refills one chunk per step via a loop. */
    private fun ensureOutput(): Boolean {
        while (outOffset >= out.size) {
            if (sourceEof) {
                if (carry.isNotEmpty()) {
                    // One held lead byte always yields at least one replacement, so this normally
                    // produces output.
                    scrub(false)        // final drain: never hold
                    if (outOffset < out.size) return true
                }
                return false
            }
            refill()
        }
        return true
    }

    private fun compactIfDrained() {
        // Drops the served buffer so a fully read chunk is not kept alive.
        if (outOffset >= out.size) { out = ByteArray(0); outOffset = 0 }
    }

    /** Read one chunk, roll over any held tail, and scrub it into `out`. At EOF does NOT close
     *  the source (leaves that to the caller). */
    private fun refill() {
        val chunk = ByteArray(chunkSize)
        // May return fewer than chunkSize bytes; a return of 0 is also taken as end of input.
        val n = `in`.read(chunk, 0, chunkSize)
        if (n <= 0) {
            sourceEof = true
            return  // ensureOutput's tail branch flushes the held carry; source left OPEN
        }
        // Prepending the held tail lets a sequence split across chunks be validated whole, e.g.
        // held E2 plus next chunk 82 AC.
        carry = if (carry.isEmpty()) chunk.copyOf(n) else carry + chunk.copyOf(n)
        scrub(true)
    }

    /** Scrub `carry` into `out`. With [holdIncompleteTail], a trailing may-complete-later
     *  sequence stays in carry (rolls into the next chunk); otherwise every byte emits now. */
    private fun scrub(holdIncompleteTail: Boolean) {
        val input = carry
        val len = input.size
        val sink = ArrayList<Byte>(out.size - outOffset + len)
        // Unserved bytes from the previous buffer go first, so replacing `out` loses nothing and
        // keeps byte order.
        for (idx in outOffset until out.size) sink.add(out[idx])

        fun noteScrub() {
            if (!inScrubRun) { scrubbedRunCount++; inScrubRun = true }
        }

        fun replacement() {
            // U+FFFD encoded in UTF-8.
            sink.add(0xEF.toByte()); sink.add(0xBF.toByte()); sink.add(0xBD.toByte())
            noteScrub()
        }

        var i = 0
        loop@ while (i < len) {
            val b = input[i].toInt() and 0xFF
            if (b < 0x80) {
                if (b < 0x20 && b != 0x09 && b != 0x0A && b != 0x0D) {
                    // Raw C0 control byte other than tab/LF/CR (incl. NUL): dropped, only counted.
                    noteScrub()
                } else {
                    sink.add(b.toByte())
                    // Any passed-through byte ends the current scrub run.
                    inScrubRun = false
                }
                i++; continue
            }

            val seqLen = when {
                // C0/C1 and F5..F7 are classified here but rejected by isValidUtf8Sequence.
                b and 0xE0 == 0xC0 -> 2
                b and 0xF0 == 0xE0 -> 3
                b and 0xF8 == 0xF0 -> 4
                else -> 0   // stray continuation / invalid lead
            }
            if (seqLen == 0) {
                replacement()
                i++
                continue
            }
            // At EOF only the lead byte is replaced; each trailing continuation then gets its own
            // replacement, e.g. E2 82 yields two U+FFFD.
            if (i + seqLen > len) {
                if (holdIncompleteTail) break@loop   // may still complete next refill
                replacement()
                i++
                continue
            }
            if (isValidUtf8Sequence(input, i, seqLen)) {
                for (j in 0 until seqLen) sink.add(input[i + j])
                i += seqLen
                inScrubRun = false
            } else {
                replacement()
                // Advance one byte so a valid sequence starting inside the bad one is still
                // recognised.
                i++
            }
        }
        carry = if (i >= len) ByteArray(0) else input.copyOfRange(i, len)
        out = ByteArray(sink.size) { sink[it] }
        outOffset = 0
    }

    /** RFC 3629 strict check incl. the E0/ED/F0/F4 second-byte bounds (no overlongs,
     *  surrogate halves, or >U+10FFFF). */
    private fun isValidUtf8Sequence(bytes: ByteArray, start: Int, length: Int): Boolean {
        val b0 = bytes[start].toInt() and 0xFF
        fun cont(b: Byte) = b.toInt() and 0xC0 == 0x80
        return when (length) {
            // C0 and C1 would be overlong encodings of ASCII.
            2 -> b0 >= 0xC2 && cont(bytes[start + 1])
            3 -> {
                val b1 = bytes[start + 1].toInt() and 0xFF
                cont(bytes[start + 2]) && when (b0) {
                    // Lower second bytes would be overlong.
                    0xE0 -> b1 in 0xA0..0xBF
                    // A0..BF here would encode surrogates U+D800..U+DFFF.
                    0xED -> b1 in 0x80..0x9F
                    else -> cont(bytes[start + 1])
                }
            }
            4 -> {
                val b1 = bytes[start + 1].toInt() and 0xFF
                cont(bytes[start + 2]) && cont(bytes[start + 3]) && when (b0) {
                    // Below 90 would be overlong.
                    0xF0 -> b1 in 0x90..0xBF
                    // Above 8F would exceed U+10FFFF.
                    0xF4 -> b1 in 0x80..0x8F
                    else -> b0 in 0xF1..0xF3 && cont(bytes[start + 1])
                }
            }
            else -> false
        }
    }
}
