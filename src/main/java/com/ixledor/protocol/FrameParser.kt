package com.ixledor.protocol

import com.ixledor.ble.UNPARSABLE_TYPE_NAME

/**
 * The body layouts of the strap frames, after the [Framing] header (all numbers little-endian):
 * - command: type ([PacketType.COMMAND], [PacketType.PUFFIN_COMMAND] on WHOOP 5), sequence, command, payload;
 * - command response: type, sequence, command, u16 result (0 = done), payload. The payload of
 *   [CommandNumber.HELLO] is a length-prefixed serial then the firmware text (on WHOOP 4 the serial is the
 *   fixed field of [Whoop4HelloSerial], the firmware text after it); of
 *   [CommandNumber.GET_BATTERY_LEVEL] u16 tenths of a percent, u16 millivolts, u8 charging; of
 *   [CommandNumber.SEND_HISTORICAL_DATA] the u32 count of records the strap will send, then its page
 *   ring for [DataRange.pagesBehind] (u32 written page at payload byte 9, u32 sent page at 13, u32
 *   ring size at 21); that command's own payload is the u32 cursor to resume from, if any;
 * - realtime and historical data: type, u32 strap time, u8 heart rate, u8 R-R count, that many u16
 *   R-R intervals in ms, u8 worn, then optionally u16 SpO2 red, u16 SpO2 infrared, u16 skin temperature and
 *   u16 respiration (raw) and three s16 gravity axes in mg;
 * - event: type, u32 time, u8 event code ([EVENT_NAMES]), then for a battery event u16 tenths of a percent;
 * - metadata: type, u8 [MetadataType], u32 value.
 */
object FrameParser {

    /** Event codes and the names [extractStreams] and the client read. */
    val EVENT_NAMES = mapOf(
        1 to "WRIST_ON", 2 to "WRIST_OFF", 3 to "BATTERY_LEVEL",
        4 to "CHARGING_ON", 5 to "CHARGING_OFF", 6 to "DOUBLE_TAP",
    )

    /** A command frame of [family] carrying [cmd] with [payload]. */
    fun command(family: DeviceFamily, cmd: CommandNumber, seq: Int, payload: ByteArray = ByteArray(0)): ByteArray =
        if (family == DeviceFamily.WHOOP5) Framing.puffinCommandFrame(cmd.rawValue, seq, payload)
        else Framing.frame(family, byteArrayOf(PacketType.COMMAND.rawValue.toByte(), seq.toByte(), cmd.rawValue.toByte()) + payload)

    /** Parses one whole frame of [family] into its type name and fields. */
    fun parse(frame: ByteArray, family: DeviceFamily): ParsedFrame {
        if (frame.size < FrameLimits.minimumFrameBytes(family)) {
            return ParsedFrame(UNPARSABLE_TYPE_NAME, false, rejectReason = FrameRejectReason.BELOW_MINIMUM_LENGTH)
        }
        if (!Framing.frameCrcOk(frame, family)) {
            return ParsedFrame(UNPARSABLE_TYPE_NAME, false, crcOk = false, rejectReason = FrameRejectReason.PAYLOAD_CHECKSUM_MISMATCH)
        }
        val b = Framing.headerBytes(family)
        val end = frame.size - Framing.TRAILER_BYTES
        val type = PacketType.fromRaw(frame[b].toInt() and 0xFF)
            ?: return ParsedFrame(UNPARSABLE_TYPE_NAME, false, crcOk = true, rejectReason = FrameRejectReason.UNKNOWN_PACKET_TYPE)
        val r = Reader(frame, b + 1, end)
        val p = runCatching {
            when (type) {
                PacketType.COMMAND, PacketType.PUFFIN_COMMAND ->
                    mapOf("seq" to r.u8(), "command" to r.u8(), "payload" to r.rest())
                PacketType.COMMAND_RESPONSE, PacketType.PUFFIN_COMMAND_RESPONSE -> response(r, family)
                PacketType.REALTIME_DATA, PacketType.HISTORICAL_DATA -> {
                    val out = mutableMapOf<String, Any?>("timestamp" to r.u32().toInt(), "heart_rate" to r.u8())
                    out["rr_intervals"] = List(r.u8()) { r.u16() }
                    out["worn"] = r.u8() != 0
                    if (r.left() >= 14) {
                        out["spo2_red"] = r.u16(); out["spo2_ir"] = r.u16(); out["skin_temp_raw"] = r.u16(); out["resp_raw"] = r.u16()
                        out["gravity"] = List(3) { r.u16().toShort() / 1000.0 }
                    }
                    out
                }
                PacketType.EVENT -> {
                    val out = mutableMapOf<String, Any?>("event_timestamp" to r.u32().toInt())
                    val code = r.u8()
                    out["event"] = EVENT_NAMES[code] ?: "UNKNOWN_$code"
                    if (code == 3) out["battery_pct"] = r.u16() / 10.0
                    out
                }
                PacketType.METADATA -> mapOf("metadata" to MetadataType.fromRaw(r.u8())?.name, "value" to r.u32())
                else -> mapOf("payload" to r.rest())
            }
        }.getOrNull()
            ?: return ParsedFrame(type.name, false, crcOk = true, rejectReason = FrameRejectReason.BELOW_MINIMUM_LENGTH)
        return ParsedFrame(type.name, true, p, crcOk = true)
    }

    private fun response(r: Reader, family: DeviceFamily): Map<String, Any?> {
        val out = mutableMapOf<String, Any?>("seq" to r.u8())
        val cmd = r.u8()
        out["command"] = CommandNumber.fromRaw(cmd)?.name ?: cmd.toString()
        out["result"] = r.u16()
        when (CommandNumber.fromRaw(cmd)) {
            CommandNumber.HELLO -> if (family == DeviceFamily.WHOOP4) {
                val payload = r.rest()
                out["serial"] = Whoop4HelloSerial.decode(payload)
                out["firmware"] = String(payload.drop(Whoop4HelloSerial.SERIAL_OFFSET + Whoop4HelloSerial.SERIAL_LENGTH).toByteArray(), Charsets.US_ASCII)
            } else {
                out["serial"] = String(r.bytes(r.u8()), Charsets.US_ASCII)
                out["firmware"] = String(r.rest(), Charsets.US_ASCII)
            }
            CommandNumber.GET_BATTERY_LEVEL -> {
                out["battery_pct"] = r.u16() / 10.0
                out["battery_mV"] = r.u16()
                out["battery_charging"] = r.u8()
            }
            CommandNumber.SEND_HISTORICAL_DATA -> out["pending_records"] = r.u32()
            else -> out["payload"] = r.rest()
        }
        return out
    }

    /** Reads the body between [at] and [end]; a read past the end throws, which rejects the frame. */
    private class Reader(val f: ByteArray, var at: Int, val end: Int) {
        fun bytes(n: Int): ByteArray {
            require(at + n <= end)
            return f.copyOfRange(at, at + n).also { at += n }
        }
        fun u8(): Int = bytes(1)[0].toInt() and 0xFF
        fun u16(): Int = u8() or (u8() shl 8)
        fun u32(): Long = u16().toLong() or (u16().toLong() shl 16)
        fun rest(): ByteArray = bytes(end - at)
        fun left(): Int = end - at
    }
}
