package com.ixledor.ui

/**
 * Sections of the SLEEP screen. [raw] is the stable key looked up by [fromRaw];
 * [title] is the display label.
 */
enum class SleepSection(val raw: String, val title: String) {
    /**
     * Raw keys must stay unique and unchanged, since fromRaw returns the first exact match.
     */
    SLEEP_MARKS("sleepMarks", "Sleep marks"),
    STAGES("stages", "Stages"),
    BODY_CLOCK("bodyClock", "Body clock"),
    NIGHT_DETAIL("nightDetail", "Night detail"),
    SLEEP_DEBT("sleepDebt", "Sleep-debt ledger"),
    STAGES_VS_TYPICAL("stagesVsTypical", "Stages vs typical"),
    ASLEEP_DURATION("asleepDuration", "Asleep duration"),
    HOURS_VS_NEEDED("hoursVsNeeded", "Hours vs Needed"),
    CONSISTENCY("consistency", "Consistency");

    companion object {
        /**
         * Null, unknown or differently cased keys give null.
         */
        fun fromRaw(raw: String?): SleepSection? = entries.firstOrNull { it.raw == raw }

        /** Order used when no custom order applies. */
        val defaultOrder: List<SleepSection> = listOf(
            SLEEP_MARKS,
            STAGES, BODY_CLOCK, NIGHT_DETAIL, SLEEP_DEBT,
            STAGES_VS_TYPICAL, ASLEEP_DURATION, HOURS_VS_NEEDED, CONSISTENCY,
        )
    }
}
