package com.ixledor.analytics

/**
 * How much to trust a window's variation.
 *
 *  - [CALIBRATING] — not enough to judge yet.
 *  - [BUILDING] — too few beats or too imperfect a window to judge variation;
 *    still accumulating. Not evidence of anything.
 *  - [SOLID]    — a clean window we can read variation in.
 */
enum class RhythmConfidence(val raw: String) {
    /**
     * Each raw value is independent of the constant name, so renaming a constant keeps its string.
     */
    CALIBRATING("calibrating"),
    BUILDING("building"),
    SOLID("solid"),
}
