package com.ixledor.data

/**
 * V18 aux slot table.
 *
 * [index] is the slot's position in [V18AuxRow.slotValues], [width] is the
 * slot's byte width, and [decoderKey] is the slot's decoder key.
 */
enum class V18AuxSlot(val index: Int, val width: Int, val decoderKey: String) {
    /**
     * Indices run 0..16 with no gaps and match [V18AuxRow.slotValues] order. The widths total 27
     * bytes: 4+1+1+1+1+2+1+1+2+2+2+1+1+1+1+1+4.
     */
    RECORD_INDEX(0, 4, "record_index"),

    RR_COUNT(1, 1, "rr_count"),

    CARDIAC_FLAGS(2, 1, "cardiac_flags"),

    HR_QUALITY_FLAGS(3, 1, "hr_quality_flags"),

    HEART_RATE_ALT(4, 1, "heart_rate_alt"),

    RR_PACKED(5, 2, "rr_packed"),

    CARDIAC_STATUS(6, 1, "cardiac_status"),

    STEP_CADENCE(7, 1, "step_cadence"),

    STATUS_WORD(8, 2, "status_word"),

    STATUS_WORD_1(9, 2, "status_word_1"),

    STATUS_WORD_2(10, 2, "status_word_2"),

    AUX_BYTE_82(11, 1, "aux_byte_82"),

    OPTICAL_BASELINE_A(12, 1, "optical_baseline_a"),

    OPTICAL_BASELINE_B(13, 1, "optical_baseline_b"),

    OPTICAL_AMP_A(14, 1, "optical_amp_a"),

    OPTICAL_AMP_B(15, 1, "optical_amp_b"),

    /**
     * Slot 16 — `unknown_f32_113`: the raw value is the IEEE-754 bit pattern
     * of a Float32 (see [V18AuxRow.unknownF32At113]).
     */
    UNKNOWN_F32_113(16, 4, "unknown_f32_113");
}
