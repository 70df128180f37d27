package com.ixledor.analytics

import java.util.Locale

/**
 * Self-contained CSV export of the nightly rhythm read, carrying the same
 * wellness-screen safety boundary as the UI.
 */
object RhythmExport {

    /** The shared boundary, stated in plain language. */
    const val disclaimer: String =
        "NOOP Rhythm export — experimental wellness visualization, NOT a diagnosis. " +
        "Not an ECG and not a medical device; it cannot detect any heart condition. " +
        "Beat-to-beat variation has many ordinary, benign causes (breathing, movement, " +
        "an imperfect optical reading, or the occasional extra or skipped beat most " +
        "healthy people have). Everything was computed on your device. Share with a " +
        "qualified professional if you wish; in an emergency, contact your local " +
        "emergency service."

    /**
     * Defined CSV rendering. Metadata lines start with `#`; the per-window table
     * follows with a fixed header.
     */
    fun csv(
        summary: RhythmScreener.NightRhythmSummary,
        windows: List<RhythmScreener.WindowResult>,
    ): String {
        val sb = StringBuilder()
        // Each disclaimer line gets a "# " prefix so CSV readers can treat it as metadata. The
        // current text holds no newline, so it becomes a single line.
        for (line in disclaimer.split("\n")) sb.append("# ").append(line).append('\n')
        sb.append("#\n")
        sb.append("# summary: readableWindows=${summary.readableWindows}")
        sb.append(" steady=${summary.steadyWindows}")
        sb.append(" occasional=${summary.occasionalWindows}")
        sb.append(" varied=${summary.variedWindows}")
        sb.append(" overall=${summary.overall.raw}")
        sb.append(" variationRecurred=${summary.variationRecurred}\n")
        sb.append("#\n")
        // The column order here must match the cell order written for each window below.
        sb.append(header).append('\n')
        // Window numbers are 1-based list positions. With no windows, the output ends at the
        // header.
        windows.forEachIndexed { i, w ->
            sb.append(
                listOf(
                    "${i + 1}", "${w.nBeats}",
                    w.sd1.num(), w.sd2.num(), w.sd1sd2.num(), w.normRmssd.num(),
                    w.turningPointRate.num(), w.ectopicFraction.num(),
                    w.label.raw, w.confidence.raw,
                ).joinToString(",")
            ).append('\n')
        }
        // Drops the final newline, so the text never ends in an empty line.
        return sb.toString().trimEnd('\n')
    }

    /** Fixed header of the per-window table. */
    const val header: String =
        "window,beats,sd1_ms,sd2_ms,sd1_sd2,norm_rmssd,turning_point_rate," +
        "ectopic_fraction,label,confidence"

    // Rounded to three decimals before formatting; null renders as an empty cell.
    private fun Double?.num(): String =
        this?.let { "%.3f".format(Locale.US, Math.round(it * 1000.0) / 1000.0) } ?: ""
}
