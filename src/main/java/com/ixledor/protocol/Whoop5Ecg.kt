package com.ixledor.protocol

/**
 * WHOOP 5 Labrador ECG: command payloads and frames, the 17-byte ECG status header, R17 ECG
 * records and realtime raw-data records.
 */
object Whoop5Ecg {

    // Labrador command bytes.
    const val MAIN_CONTROL_ECG_DATA_GENERATION_CMD = 0x7c
    const val SELECT_WRIST_CMD = 0x7b
    const val TOGGLE_SAVE_RAW_ECG_CMD = 0x7d
    const val TOGGLE_REALTIME_FILTERED_ECG_CMD = 0x8b

    // Realtime raw record shape: fixed-length frame, type byte at offset 8, waveform of signed
    // 16-bit little-endian samples from offset 34. Command payloads lead with revision 0x01.
    const val RAW_TYPE_OFFSET = 8
    const val RAW_RECORD_LENGTH = 240
    const val RAW_RECORD_TYPE = 0x2b
    const val STORED_RECORD_TYPE = 0x2f
    const val RAW_WAVEFORM_START = 34
    const val SAMPLES_PER_RAW_RECORD = 101
    const val COMMAND_REVISION = 0x01
    const val PUFFIN_PAYLOAD_START = 11
    const val DEFAULT_MAX_PADDING = 3

    fun selectWristPayload(wrist: WristSelection): List<Int> = commandPayload(wrist.raw)

    /** Command payload: the revision byte followed by the argument. */
    fun commandPayload(arg: Int): List<Int> = listOf(COMMAND_REVISION, arg)

    /**
     * true sends 1 and false sends 0, after the revision byte.
     */
    fun togglePayload(on: Boolean): List<Int> = commandPayload(if (on) 1 else 0)

    fun controlPayload(signal: ControlSignal): List<Int> = commandPayload(signal.raw)

    fun selectWristFrame(wrist: WristSelection, seq: Int): ByteArray =
        commandFrame(SELECT_WRIST_CMD, wrist.raw, seq)

    fun toggleRealtimeFilteredEcgFrame(on: Boolean, seq: Int): ByteArray =
        commandFrame(TOGGLE_REALTIME_FILTERED_ECG_CMD, if (on) 1 else 0, seq)

    fun toggleSaveRawEcgFrame(on: Boolean, seq: Int): ByteArray =
        commandFrame(TOGGLE_SAVE_RAW_ECG_CMD, if (on) 1 else 0, seq)

    fun mainControlEcgDataGenerationFrame(signal: ControlSignal, seq: Int): ByteArray =
        commandFrame(MAIN_CONTROL_ECG_DATA_GENERATION_CMD, signal.raw, seq)

    /** Whether an outbound Labrador write steps this accessory onto a real-time stream. */
    fun requestsRealtimeData(cmd: Int, arg: Int): Boolean = when (cmd) {
        // Only START counts here; STOP or any other argument does not.
        MAIN_CONTROL_ECG_DATA_GENERATION_CMD -> arg == ControlSignal.START.raw
        // Any non-zero argument turns the filtered stream on. Save-raw and wrist commands never
        // count.
        TOGGLE_REALTIME_FILTERED_ECG_CMD -> arg != 0
        else -> false
    }

    /**
     * The payload is always [COMMAND_REVISION, arg], with each value cut to its low byte.
     */
    fun commandFrame(cmd: Int, arg: Int, seq: Int): ByteArray =
        Framing.puffinCommandFrame(cmd, seq, commandPayload(arg).map { it.toByte() }.toByteArray())

    /**
     * True for a realtime raw record: exactly [RAW_RECORD_LENGTH] bytes with
     * [PacketType.REALTIME_RAW_DATA] at [RAW_TYPE_OFFSET].
     */
    fun isRealtimeRawRecord(frame: ByteArray): Boolean =
        frame.size == RAW_RECORD_LENGTH &&
            (frame[RAW_TYPE_OFFSET].toInt() and 0xFF) == PacketType.REALTIME_RAW_DATA.rawValue

    /**
     * Decodes the 101 signed 16-bit little-endian samples of a realtime raw record, or null when
     * [frame] is not one.
     */
    fun realtimeRawSamples(frame: ByteArray): IntArray? {
        if (!isRealtimeRawRecord(frame)) return null
        val samples = IntArray(SAMPLES_PER_RAW_RECORD)
        var n = 0
        var off = RAW_WAVEFORM_START
        // Offsets run 34, 36, …, 234, which gives exactly 101 samples and ends before byte 236.
        // Any change to RAW_WAVEFORM_START or RAW_BODY_END must keep that count at
        // SAMPLES_PER_RAW_RECORD, or samples[n] runs out of bounds.
        while (off + 1 < RAW_BODY_END) {
            var v = (frame[off].toInt() and 0xFF) or ((frame[off + 1].toInt() and 0xFF) shl 8)
            // Sign-extends the little-endian pair, so bytes 0xFE 0xFF become 0xFFFE, which is -2.
            if (v >= 0x8000) v -= 0x10000
            samples[n] = v
            n++
            off += 2
        }
        return samples
    }

    // A record body with at most 20 non-zero bytes counts as carrying no signal.
    const val RAW_BODY_START = 24
    const val RAW_BODY_END = 236
    const val RAW_BODY_ACTIVE_NONZERO_BYTES = 20

    /**
     * Non-zero bytes in the 212-byte body of a realtime raw record, or null when [frame] is not one.
     */
    fun realtimeRawBodyNonZeroBytes(frame: ByteArray): Int? {
        if (!isRealtimeRawRecord(frame)) return null
        var nonZero = 0
        // The body is bytes 24..235 (212 bytes). It takes in the ten bytes before the waveform and
        // leaves out the last four bytes of the 240-byte record.
        for (i in RAW_BODY_START until RAW_BODY_END) if (frame[i].toInt() != 0) nonZero++
        return nonZero
    }

    /**
     * Whether the body has more than [RAW_BODY_ACTIVE_NONZERO_BYTES] non-zero bytes; null when
     * [frame] is not a realtime raw record.
     */
    fun realtimeRawSignalPresent(frame: ByteArray): Boolean? =
        realtimeRawBodyNonZeroBytes(frame)?.let { it > RAW_BODY_ACTIVE_NONZERO_BYTES }

    // R17 record layout and ECG status-header length.
    const val R17_SAMPLE_START = 26
    const val R17_FIXED_LENGTH = 0x1a
    const val HEADER_LENGTH = 17
    const val R17_REVISION = 0x11
    const val R17_VARIABILITY_UNAVAILABLE = 0xffff
    const val R17_MAX_SAMPLES = 100

    /**
     * Decodes the 17-byte ECG status header that leads a Labrador ECG payload, or null when the
     * payload is shorter or one of those bytes is not a byte value.
     */
    fun decodeHeader(payload: List<Int>): EcgStatusHeader? {
        // Lengths beyond 17 are allowed; the decoded fields use bytes 0..16 only.
        if (payload.size < HEADER_LENGTH) return null
        if (payload.subList(0, HEADER_LENGTH).any { it !in 0..0xff }) return null
        // Two-byte fields are little-endian; bytes 12 = 0x48 and 13 = 0x00 give 72 bpm. An
        // unmatched quality byte maps to UNKNOWN, and the raw value is kept.
        return EcgStatusHeader(
            signalQuality = EcgSignalQuality.from(payload[0]) ?: EcgSignalQuality.UNKNOWN,
            signalQualityRaw = payload[0],
            currentAlgorithmVersion = payload[1],
            isHeartKeyOn = payload[2] != 0,
            isAFibAlgoTelemetryOn = payload[3] != 0,
            isArrhythmiaResultTelemetryOn = payload[4] != 0,
            isHighHRLowHRNotificationsOn = payload[5] != 0,
            arrhythmiaCheckResult = EcgArrhythmiaCheckResult.from(payload[6]),
            arrhythmiaCheckResultRaw = payload[6],
            arrhythmiaCheckStatus = EcgArrhythmiaCheckStatus.from(payload[7]),
            arrhythmiaCheckStatusRaw = payload[7],
            heartKeyProgress = EcgHeartKeyProgress(payload[8]),
            skipInitialEcgCount = payload[9],
            beatsProcessed = payload[10],
            beatsCorrectlyProcessed = payload[11],
            heartRateBPM = payload[12] or (payload[13] shl 8),
            heartRateReliability = payload[14],
            hrvMs = payload[15] or (payload[16] shl 8),
        )
    }

    /**
     * Decodes a type-43 (0x2b) or, when [allowStored], a type-47 (0x2f) Labrador R17 ECG record.
     * Returns null unless the fixed bytes and sample bytes are byte values, the revision is 17 and
     * the sample count is at most [R17_MAX_SAMPLES]. The bytes past the samples are kept opaque.
     */
    fun parseR17(inner: List<Int>, allowStored: Boolean = false): LabradorR17? {
        if (inner.size < R17_SAMPLE_START) return null

        // Sample count at 0x18; samples from 0x1a; an optional trailing field after them.
        val length = inner.size
        // u16le and u32le combine values without masking, so every fixed byte must be in 0..255
        // before decoding.
        if (inner.subList(0, R17_SAMPLE_START).any { it !in 0..0xff }) return null
        val fc = inner[0]
        // Type 0x2f is accepted only when allowStored is set. The type byte also becomes
        // frameCounter.
        val isStored = allowStored && fc == 0x2f
        if (fc != 0x2b && !isStored) return null
        if (inner[1] != R17_REVISION) return null
        val numberOfSamples = u16le(inner, 0x18)
        // At most 100 samples, so the sample bytes end by offset 226.
        if (numberOfSamples > R17_MAX_SAMPLES) return null
        // With 3 samples, endOfSamples is 26 + 6 = 32.
        val endOfSamples = R17_SAMPLE_START + numberOfSamples * 2
        if (endOfSamples > length) return null
        // Bytes past endOfSamples are not range-checked; they are copied as they are into
        // trailingRaw.
        if (inner.subList(R17_SAMPLE_START, endOfSamples).any { it !in 0..0xff }) return null
        val samples = ArrayList<Int>(numberOfSamples)
        for (i in 0 until numberOfSamples) {
            val raw = u16le(inner, R17_SAMPLE_START + i * 2)
            // Wire is signed 16-bit little-endian.
            samples.add(if (raw >= 0x8000) raw - 0x10000 else raw)
        }
        // toList copies the subList view, so the record does not keep a view into inner.
        val trailingRaw = inner.subList(endOfSamples, length).toList()
        return LabradorR17(
            packetType = fc,
            headerSecondary = inner[2],
            sequence = u32le(inner, 3),
            strapSeconds = u32le(inner, 7),
            subseconds = u16le(inner, 0x0b),
            signalQuality = EcgSignalQuality.entries.firstOrNull { it.raw == inner[0x0d] } ?: EcgSignalQuality.UNKNOWN,
            signalQualityRaw = inner[0x0d],
            flags = EcgLabradorFlags(inner[0x0e]),
            arrhythmiaCheckResult = EcgArrhythmiaCheckResult.entries.firstOrNull { it.raw == inner[0x0f] },
            arrhythmiaCheckResultRaw = inner[0x0f],
            classifierState = inner[0x10],
            progress = EcgHeartKeyProgress(inner[0x11]),
            unreadable = EcgUnreadableMask(inner[0x12]),
            averageHR = inner[0x13],
            liveHR = inner[0x14],
            variabilityRaw = u16le(inner, 0x15).takeIf { it != R17_VARIABILITY_UNAVAILABLE },
            reserved = inner[0x17],
            sampleCount = numberOfSamples,
            samples = samples,
            tail = trailingRaw,
        )
    }

    private fun u16le(b: List<Int>, i: Int): Int = b[i] or (b[i + 1] shl 8)
    /**
     * Returns a Long so that a top byte of 0x80 or more stays positive.
     */
    private fun u32le(b: List<Int>, i: Int): Long =
        b[i].toLong() or (b[i + 1].toLong() shl 8) or (b[i + 2].toLong() shl 16) or
            (b[i + 3].toLong() shl 24)

    /** Convenience: unwrap a WHOOP 5 frame from its type byte on and decode the R17 record, or null. */
    fun r17FromFrame(frame: ByteArray, allowStored: Boolean = false): LabradorR17? =
        innerPayload(frame, RAW_TYPE_OFFSET)?.let { parseR17(it, allowStored) }

    /**
     * Splits a raw Labrador payload into the status header, a raw block of
     * numberOfECGSamples * [bytesPerSample] bytes, the leads-off I/Q words and trailing padding.
     */
    fun decodeRaw(payload: List<Int>, bytesPerSample: Int): RawLabradorPacket? {
        if (bytesPerSample <= 0) return null
        val header = decodeHeader(payload) ?: return null
        // Multiplies as Long so that a large sample count times the width cannot wrap Int before
        // the bound check.
        val blockLength = header.numberOfECGSamples.toLong() * bytesPerSample
        if (blockLength > Int.MAX_VALUE - HEADER_LENGTH.toLong()) return null
        val blockEnd = HEADER_LENGTH + blockLength.toInt()
        // Uses >= because at least one byte must follow the raw block to hold the leads-off count.
        if (blockEnd < HEADER_LENGTH || blockEnd >= payload.size) return null

        val loCount = payload[blockEnd]
        // Only the 17 header bytes are range-checked, so the count byte is checked here.
        if (loCount !in 0..0xff) return null
        val iStart = blockEnd + 1
        val qStart = iStart + 2 * loCount
        val end = qStart + 2 * loCount
        if (end > payload.size) return null

        return RawLabradorPacket(
            header = header,
            rawECGDataRaw = payload.subList(HEADER_LENGTH, blockEnd).toList(),
            numberOfLeadsOffSamples = loCount,
            leadsOffIRaw = (0 until loCount).map { i ->
                (payload[iStart + 2 * i + 1] shl 8) or payload[iStart + 2 * i]
            },
            leadsOffQRaw = (0 until loCount).map { i ->
                (payload[qStart + 2 * i + 1] shl 8) or payload[qStart + 2 * i]
            },
            padding = payload.subList(end, payload.size).toList(),
        )
    }

    /**
     * Keeps each width whose decode succeeds and leaves at most maxPadding trailing bytes.
     */
    fun rawBytesPerSampleCandidates(
        payload: List<Int>,
        widths: List<Int> = listOf(1, 2, 3, 4),
        maxPadding: Int = DEFAULT_MAX_PADDING,
    ): List<Int> = widths.filter {
        val packet = decodeRaw(payload, it)
        packet != null && packet.padding.size <= maxPadding
    }

    fun decodeRaw(
        payload: List<Int>,
        widths: List<Int> = listOf(1, 2, 3, 4),
        maxPadding: Int = DEFAULT_MAX_PADDING,
    ): RawLabradorPacket? {
        val valid = rawBytesPerSampleCandidates(payload, widths, maxPadding)
        // Strict: when several widths decode the payload, none is chosen.
        return if (valid.size == 1) decodeRaw(payload, valid.first()) else null
    }

    fun decodeRawFrame(
        frame: ByteArray,
        bytesPerSample: Int,
        payloadStart: Int = PUFFIN_PAYLOAD_START,
    ): RawLabradorPacket? = innerPayload(frame, payloadStart)?.let { decodeRaw(it, bytesPerSample) }

    /**
     * The frame bytes from [payloadStart] up to the payload end as unsigned values, or null when the
     * CRC fails or the range is empty.
     */
    fun innerPayload(frame: ByteArray, payloadStart: Int = PUFFIN_PAYLOAD_START): List<Int>? {
        if (!Framing.frameCrcOk(frame, DeviceFamily.WHOOP5)) return null
        // The declared length is little-endian at frame bytes 2..3.
        val declaredLength = (frame[2].toInt() and 0xFF) or ((frame[3].toInt() and 0xFF) shl 8)
        // Declared length counts from byte 8; the last 4 bytes are not payload.
        val payloadEnd = declaredLength + 8 - 4
        // A negative start, a start past the payload end, or an empty range gives null.
        if (payloadStart < 0 || payloadStart >= payloadEnd) return null
        return (payloadStart until payloadEnd).map { frame[it].toInt() and 0xFF }
    }

    // --- value enums: `.raw` is the command argument byte ---
    enum class WristSelection(val raw: Int, val token: String) {
        RIGHT(0x01, "right"),
        LEFT(0x02, "left"),
    }

    enum class ControlSignal(val raw: Int, val token: String) {
        STOP(0x01, "stop"),
        START(0x02, "start"),
    }
}
