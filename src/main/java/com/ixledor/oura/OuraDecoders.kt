package com.ixledor.oura

/**
 * Decodes data records ([OuraFraming.parseRecord]: type, 32-bit ring timestamp in seconds,
 * payload) into [OuraEvent]s. Multi-byte fields are little-endian. Payload layouts by type:
 * - 0x42 time sync: u32 UTC seconds, s16 timezone offset in minutes
 * - 0x85 RTC beacon: u32 UTC seconds
 * - 0x60 IBI: channel code ([OuraIbiChannel]), then per beat u16 ms (+ u8 amplitude on IBI_AMPLITUDE)
 * - 0x61 HRV: per 5-minute pair u8 HR bpm, u8 RMSSD ms
 * - 0x62 SpO2: channel byte (0 percentage as u8 samples, 1 DC perfusion as u16 samples), 1 s apart
 * - 0x63 skin temperature: s16 hundredths of a degree Celsius
 * - 0x64 sleep phases: one [OuraSleepStage] code per 30 s epoch
 * - 0x65 sleep period: u16 HR, s16 HR trend, u16 mzci, u16 dzci, u16 breaths/min, u16 breath
 *   variability, u16 cv (all hundredths), u8 motion count, u8 sleep state
 * - 0x66 motion: u8 orientation, u8 motion seconds, s8 x, s8 y, s8 z, then optional u8 low and
 *   u8 high intensity
 * - 0x67 activity: u8 state, u16 MET in hundredths
 * - 0x68 steps: u16 fields, kept raw
 * - 0x69 state change: u8 code, then ASCII text
 * - Tier-B research records, kept raw: 0x71 green IBI + amplitude, 0x49 sleep window
 */
object OuraDecoders {
    const val TIME_SYNC = 0x42
    const val RTC_BEACON = 0x85
    const val IBI = 0x60
    const val HRV = 0x61
    const val SPO2 = 0x62
    const val TEMP = 0x63
    const val SLEEP_PHASE = 0x64
    const val SLEEP_PERIOD = 0x65
    const val MOTION = 0x66
    const val ACTIVITY = 0x67
    const val STEPS = 0x68
    const val STATE = 0x69

    /** Tier-B tags and the kind each is logged under. */
    val tierBKinds = mapOf(0x71 to "green_ibi_amp", 0x49 to "sleep_window")

    /** Events of one record; an unknown type or a payload too short for its layout gives none. */
    fun decode(r: OuraRecord): List<OuraEvent> {
        val p = r.payload
        val rt = r.ringTimestamp
        tierBKinds[r.type]?.let { return listOf(OuraEvent.TierB(OuraTierBSummary(r.type, rt, p, it))) }
        return when (r.type) {
            TIME_SYNC -> if (p.size < 6) emptyList() else
                listOf(OuraEvent.TimeSyncEvent(OuraTimeSync(rt, u32(p, 0) * 1000, s16(p, 4) * 60)))
            RTC_BEACON -> if (p.size < 4) emptyList() else listOf(OuraEvent.RtcBeaconEvent(OuraRtcBeacon(rt, u32(p, 0))))
            IBI -> {
                if (p.isEmpty()) return emptyList()
                val channel = OuraIbiChannel.fromCode(p[0])
                val step = if (channel == OuraIbiChannel.IBI_AMPLITUDE) 3 else 2
                (1..p.size - step step step).map { i ->
                    OuraEvent.Ibi(OuraIBI(rt, u16(p, i), if (step == 3) p[i + 2] and 0xff else null, channel))
                }
            }
            HRV -> (0 until p.size / 2).map { k ->
                OuraEvent.Hrv(OuraHRV(rt, k + 1, p[2 * k] and 0xff, p[2 * k + 1] and 0xff, p.size / 2))
            }
            SPO2 -> {
                if (p.isEmpty()) return emptyList()
                val perfusion = p[0] == 1
                val values = if (perfusion) (1..p.size - 2 step 2).map { u16(p, it) } else (1 until p.size).map { p[it] and 0xff }
                val unit = if (perfusion) OuraSpO2Channel.PERFUSION_UNIT else OuraSpO2Channel.PERCENTAGE_UNIT
                values.mapIndexed { i, v -> OuraEvent.Spo2(OuraSpO2(rt, v, unit, i, values.size)) }
            }
            TEMP -> if (p.size < 2) emptyList() else listOf(OuraEvent.Temp(OuraTemp(rt, s16(p, 0) / 100.0)))
            SLEEP_PHASE -> p.indices.mapNotNull { i ->
                OuraSleepStage.fromRaw(p[i] and 0xff)?.let { OuraEvent.SleepPhaseEvent(OuraSleepPhase(rt, i, it)) }
            }
            SLEEP_PERIOD -> if (p.size < 16) emptyList() else listOf(
                OuraEvent.SleepPeriodInfo(
                    OuraSleepPeriodInfo(
                        rt, u16(p, 0) / 100.0, s16(p, 2) / 100.0, u16(p, 4) / 100.0, u16(p, 6) / 100.0,
                        u16(p, 8) / 100.0, u16(p, 10) / 100.0, p[14] and 0xff, p[15] and 0xff, u16(p, 12) / 100.0,
                    )
                )
            )
            MOTION -> if (p.size < 5) emptyList() else listOf(
                OuraEvent.MotionVectorEvent(
                    OuraMotionVector(
                        rt, p[0] and 0xff, p[1] and 0xff, p[2].toByte().toInt(), p[3].toByte().toInt(), p[4].toByte().toInt(),
                        p.getOrNull(5)?.and(0xff), p.getOrNull(6)?.and(0xff),
                    )
                )
            )
            ACTIVITY -> if (p.size < 3) emptyList() else
                listOf(OuraEvent.ActivityInfo(OuraActivityInfo(rt, p[0] and 0xff, u16(p, 1) / 100.0)))
            STEPS -> listOf(OuraEvent.RealStepsFields(OuraRealStepsFields(r.type, rt, (0 until p.size / 2).map { u16(p, 2 * it) })))
            STATE -> if (p.isEmpty()) emptyList() else listOf(
                OuraEvent.StateEvent(
                    OuraState(rt, p[0] and 0xff, if (p.size > 1) String(ByteArray(p.size - 1) { p[it + 1].toByte() }, Charsets.US_ASCII) else null)
                )
            )
            else -> emptyList()
        }
    }

    /** One beat of a green IBI + amplitude record: its interval and amplitude byte. */
    data class GreenSample(val ms: Int, val ampByte: Int)

    /** A green IBI + amplitude record read as [shift] and four beats, the first without a predecessor. */
    data class GreenIbiAmpCandidate(val ringTimestamp: Long, val shift: Int, val samples: List<GreenSample>)

    /**
     * Candidate reading of a 0x71 payload: 14 bytes, byte 0 low nibble the shift (high nibble and
     * byte 1 reserved, zero), then four beats of u8 amplitude and u16 interval, the interval in
     * 2^-shift ms. Any other length or a set reserved bit gives null.
     */
    fun decodeGreenIBIAmpCandidate(raw: IntArray, ringTimestamp: Long): GreenIbiAmpCandidate? {
        if (raw.size != 14 || raw[0] and 0xf0 != 0 || raw[1] and 0xff != 0) return null
        val shift = raw[0] and 0x0f
        val samples = (0 until 4).map { k -> GreenSample(u16(raw, 3 + 3 * k) shr shift, raw[2 + 3 * k] and 0xff) }
        return GreenIbiAmpCandidate(ringTimestamp, shift, samples)
    }

    private fun u16(p: IntArray, i: Int): Int = (p[i] and 0xff) or ((p[i + 1] and 0xff) shl 8)
    private fun s16(p: IntArray, i: Int): Int = u16(p, i).toShort().toInt()
    private fun u32(p: IntArray, i: Int): Long = (0 until 4).fold(0L) { acc, k -> acc or ((p[i + k] and 0xff).toLong() shl (8 * k)) }
}
