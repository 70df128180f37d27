package com.ixledor.ble

import com.ixledor.testcentre.TestDomain
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// True once the buffered standard HR-Measurement samples (HR + RR + contact)
// reach the flush threshold of 30.
fun standardHrBufferReachedFlushThreshold(hrCount: Int, rrCount: Int, contactCount: Int): Boolean =
    hrCount + rrCount + contactCount >= 30

// WHOOP 4 set-alarm command body: `01`, the epoch as u32le, then four zero bytes.
fun whoop4AlarmPayload(epochSec: Long): ByteArray {
    // This keeps the low 32 bits. For example, 1_700_000_000 = 0x6553F100 gives 01 00 f1 53 65 00
    // 00 00 00.
    val e = epochSec.toInt()
    return byteArrayOf(
        0x01,
        (e and 0xFF).toByte(),
        ((e shr 8) and 0xFF).toByte(),
        ((e shr 16) and 0xFF).toByte(),
        ((e shr 24) and 0xFF).toByte(),
        0x00, 0x00, 0x00, 0x00,
    )
}

// Strips the 9-byte WHOOP 4.0 CommandResponse header and returns the trailing
// payload bytes up to the frame's declared length, or null.
fun whoop4CommandResponsePayload(frame: ByteArray): ByteArray? {
    if (frame.size < 3) return null
    // The declared length is a u16le exclusive end index into the whole frame, not a payload size.
    // Bytes past it are dropped.
    val length = (frame[1].toInt() and 0xFF) or ((frame[2].toInt() and 0xFF) shl 8)
    // A 9-byte header. For example, length 14 yields frame[9..13], a 5-byte payload. Because start
    // < length is required, a returned payload is never empty.
    val start = 5 + 1 + 3
    if (length <= frame.size && start < length) return frame.copyOfRange(start, length)
    return null
}

// Strips the 13-byte WHOOP 5.0 CommandResponse header and returns the trailing
// payload bytes up to the frame's declared length, or null.
fun whoop5CommandResponsePayload(frame: ByteArray): ByteArray? {
    if (frame.size < 4) return null
    // The WHOOP 5 length is a u16le at bytes 2-3 and counts from byte 8, so the payload ends
    // length + 8 - 4 bytes in, before the four-byte body checksum.
    val end = ((frame[2].toInt() and 0xFF) or ((frame[3].toInt() and 0xFF) shl 8)) + 4
    // A 13-byte header: the 8-byte frame header, the type byte and four more.
    val start = 8 + 1 + 4
    if (end <= frame.size && start < end) return frame.copyOfRange(start, end)
    return null
}

// Decodes the printable bytes of a WHOOP 5.0 CommandResponse payload as an
// advertising name, or null when no printable bytes follow.
fun advertisingNameFromWhoop5Response(frame: ByteArray): String? {
    val payload = whoop5CommandResponsePayload(frame) ?: return null
    // Bytes at or above 0x80 are negative and never pass, so the name is plain ASCII. Control
    // bytes in the middle are removed and the pieces are joined.
    val printable = payload.filter { it in 0x20..0x7E }.toByteArray()
    if (printable.isEmpty()) return null
    return String(printable, Charsets.UTF_8).trim().takeIf { it.isNotEmpty() }
}

// The WHOOP 4 alarm readback payload bytes (after the CommandResponse header)
// as space-separated two-digit lowercase hex (e.g. "01 29 73 e6 65"), or null
// if the frame is not a valid CommandResponse or the payload is empty.
fun whoop4AlarmReadbackPayloadHex(frame: ByteArray): String? {
    val payload = whoop4CommandResponsePayload(frame) ?: return null
    if (payload.isEmpty()) return null
    return payload.joinToString(" ") { "%02x".format(it) }
}

// A plausible alarm timestamp, 2017-07-14..2100-01-01.
fun isPlausibleAlarmEpoch(epoch: Long): Boolean = epoch in 1_500_000_000L until 4_102_444_801L

// LE u32 read at `at` in a CommandResponse payload; null when short.
private fun armedAlarmU32le(payload: ByteArray, at: Int): Long? {
    // The value is assembled as a Long so results at or above 2^31 stay positive.
    if (payload.size < at + 4) return null
    return (payload[at].toLong() and 0xFF) or
        ((payload[at + 1].toLong() and 0xFF) shl 8) or
        ((payload[at + 2].toLong() and 0xFF) shl 16) or
        ((payload[at + 3].toLong() and 0xFF) shl 24)
}

// Pull the armed alarm epoch out of a WHOOP 4 alarm readback frame, or null
// when disarmed / unparseable. Tries the 11B layout (`01` + pad + u32le at
// payload[2]), then `01` + u32le at [1] and a bare u32le at [0], keeping only
// plausible epochs.
fun whoop4ArmedAlarmEpoch(frame: ByteArray): Long? {
    val payload = whoop4CommandResponsePayload(frame) ?: return null
    // The 11-byte layout returns directly with no fallback, so its epoch at [2] is never read at
    // [1] or [0].
    if (payload.size == 11 && payload[0] == 0x01.toByte()) {
        return armedAlarmU32le(payload, 2)?.takeIf { isPlausibleAlarmEpoch(it) }
    }
    if (payload.isNotEmpty() && payload[0] == 0x01.toByte()) {
        // If no plausible epoch is found at [1], this falls through to the bare form at [0].
        armedAlarmU32le(payload, 1)?.takeIf { isPlausibleAlarmEpoch(it) }?.let { return it }
    }
    return armedAlarmU32le(payload, 0)?.takeIf { isPlausibleAlarmEpoch(it) }
}

// LE u32 at `at` in an alarm readback payload; null when short.
private fun readbackU32le(payload: ByteArray, at: Int): Long? {
    if (payload.size < at + 4) return null
    return (payload[at].toLong() and 0xFF) or
        ((payload[at + 1].toLong() and 0xFF) shl 8) or
        ((payload[at + 2].toLong() and 0xFF) shl 16) or
        ((payload[at + 3].toLong() and 0xFF) shl 24)
}

// True ONLY when the alarm readback payload positively reports a zero epoch
// (alarm off) at the position matching its layout.
fun whoop4ReadbackReportsNoAlarm(frame: ByteArray): Boolean {
    // An unparseable frame never counts as "no alarm".
    val payload = whoop4CommandResponsePayload(frame) ?: return false
    if (payload.size == 11 && payload[0] == 0x01.toByte()) {
        // A payload too short to read gives null, which is not 0L, so the result is false.
        return readbackU32le(payload, 2) == 0L
    }
    if (payload.isNotEmpty() && payload[0] == 0x01.toByte()) {
        // Unlike whoop4ArmedAlarmEpoch, this branch does not also try offset 0.
        return readbackU32le(payload, 1) == 0L
    }
    return readbackU32le(payload, 0) == 0L
}

// Formats an alarm epoch (seconds) in the device's current local zone for
// display, e.g. "Mon 07:30 EST".
fun alarmReadbackLocalTime(epochSec: Long): String =
    SimpleDateFormat("EEE HH:mm zzz", Locale.US).format(Date(epochSec * 1000L))

// Decodes a hex dump pair by pair and blanks every pair whose ASCII reading
// forms a serial-like run. Returns the input unchanged if any pair isn't hex.
fun redactHexDumpPii(hex: String): String {
    val bytes = ArrayList<Int>(hex.length / 2)
    var i = 0
    // An odd trailing hex digit is not decoded and stays unredacted in the output.
    while (i < hex.length - 1) {
        val b = hex.substring(i, i + 2).toIntOrNull(16) ?: return hex // non-hex span, bail rather than corrupt
        bytes.add(b)
        i += 2
    }
    val ascii = StringBuilder(bytes.size)
    for (b in bytes) {
        ascii.append(if (b in 0x20..0x7E) b.toChar() else '.')
    }
    var out = hex
    for (m in PII_SERIAL_IN_ASCII_RE.findAll(ascii.toString())) {
        // ASCII index k maps to hex chars 2k..2k+1. For example, a match over bytes 3..11 replaces
        // hex chars 6..23 with nine "••" pairs.
        val start = m.range.first * 2
        val end = (m.range.last + 1) * 2
        // The replacement has the same length as the slice it replaces, so later match offsets
        // computed on the ASCII reading still line up with `out`.
        out = out.substring(0, start) + "••".repeat(m.value.length) + out.substring(end)
    }
    return out
}

// Log-only device-name redaction: a name whose whitespace-separated tokens all
// match SAFE_DEVICE_NAME_TOKEN_RE is kept as is; otherwise the unsafe tokens
// are dropped and the result is `<name>` followed by any safe tokens.
// Null, blank or "unknown" names yield "unknown".
fun logSafeDeviceName(name: String?): String {
    val n = name?.trim() ?: ""
    if (n.isEmpty() || n == "unknown") return "unknown"
    val tokens = Regex("\\s+").split(n)
    val safe = tokens.filter { SAFE_DEVICE_NAME_TOKEN_RE.matches(it) }
    return when {
        // The trimmed name is kept with its inner whitespace as is.
        safe.size == tokens.size -> n
        safe.isEmpty() -> "<name>"
        else -> "<name> " + safe.joinToString(" ")
    }
}

// Redacts hex dumps, MACs, WHOOP serials, adopted ids and possessive device
// names from a strap log line. If redaction fails, the whole line is withheld.
fun redactStrapLogPii(s: String): String =
    try {
        // The "-noop" patterns must run before the plain ones, because `[A-Za-z0-9-]{3,}` would
        // otherwise swallow the "-noop" suffix. Any exception withholds the whole line rather than
        // leaking it unredacted.
        PII_HEX_DUMP_RE.replace(s) { m -> redactHexDumpPii(m.value) }
            .let { PII_MAC_RE.replace(it, "\$1:\u2022\u2022:\u2022\u2022:\u2022\u2022:\u2022\u2022:\$2") }
            .let { PII_WHOOP_SERIAL_RE.replace(it, "WHOOP <serial>") }
            .let { PII_ADOPTED_ID_NOOP_RE.replace(it, "whoop-\$1\u2026\$2") }
            .let { PII_ADOPTED_ID_RE.replace(it, "whoop-\$1\u2026") }
            .let { PII_OURA_ADOPTED_ID_NOOP_RE.replace(it, "oura-\$1\u2026\$2") }
            .let { PII_OURA_ADOPTED_ID_RE.replace(it, "oura-\$1\u2026") }
            .let { PII_DEVICE_NAME_RE.replace(it, "<name>\$1") }
    } catch (e: Throwable) {
        "[redaction error - line withheld]"
    }

// Prefixes a redacted log line with its test domain id, if any.
fun taggedStrapLogLine(redacted: String, domain: TestDomain?): String =
    if (domain == null) redacted else "[" + domain.id + "] " + redacted

// Log-redaction patterns used by [redactStrapLogPii].

private val PII_MAC_RE = Regex("""([0-9A-Fa-f]{2}):[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:[0-9A-Fa-f]{2}:([0-9A-Fa-f]{2})""")

/**
 * This needs six or more alphanumerics with at least one digit, so "WHOOP 4C0123456" is redacted
 * but "WHOOP connected" is not.
 */
private val PII_WHOOP_SERIAL_RE = Regex("""WHOOP (?=[0-9A-Za-z]{6,})[0-9A-Za-z]*[0-9][0-9A-Za-z]*""")

// A word directly before a possessive "'s whoop" (either apostrophe, any case).
private val PII_DEVICE_NAME_RE = Regex("""[\p{L}\p{N}_.\-]+(['’]s\s+(?i:whoop))""")

/**
 * For example, "whoop-abc123def-noop" becomes "whoop-abc…-noop". The "…" falls outside the later
 * pattern's character class, so the plain pattern does not match the result again.
 */
private val PII_ADOPTED_ID_NOOP_RE = Regex("""whoop-([A-Za-z0-9]{3})[A-Za-z0-9-]{3,}(-noop)""")
private val PII_ADOPTED_ID_RE = Regex("""whoop-([A-Za-z0-9]{3})[A-Za-z0-9-]{3,}""")

private val PII_OURA_ADOPTED_ID_NOOP_RE = Regex("""oura-([A-Za-z0-9]{3})[A-Za-z0-9-]{3,}(-noop)""")
private val PII_OURA_ADOPTED_ID_RE = Regex("""oura-([A-Za-z0-9]{3})[A-Za-z0-9-]{3,}""")

// Runs of 16+ hex digits, handed to [redactHexDumpPii].
private val PII_HEX_DUMP_RE = Regex("""[0-9a-fA-F]{16,}""")

// Serial-like run in the ASCII reading of a hex dump.
private val PII_SERIAL_IN_ASCII_RE = Regex("""[A-Za-z][0-9A-Za-z]{8,}""")

/* Detect truly-custom advertised names by presence or absence of allowlist tokens */
private val SAFE_DEVICE_NAME_TOKEN_RE = Regex(
    """(?i)(whoop|mg|polar|verity|sense|wahoo|tickr|garmin|hrm|""" +
    """forerunner|fenix|vantage|ignite|amazfit|huami|zepp|xiaomi|mi|""" +
    """band|coospo|magene|suunto|scosche|rhythm|kickr|tacx|elite|""" +
    """cateye|decathlon|""" +
    """kalenji|geonaute|h6|h7|h9|h10|h64|h808s|oh1|dual|""" +
    """\d+(\.\d+)?)"""
)
