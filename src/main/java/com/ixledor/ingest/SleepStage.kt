/*
 * Turns raw sleep-stage labels into a fixed enum, accepting three spellings for each stage: a
 * short name, a long HKCategoryValueSleepAnalysis-prefixed name, or a digit code.
 */
package com.ixledor.ingest

enum class SleepStage {
    IN_BED,
    ASLEEP_UNSPECIFIED,
    ASLEEP_CORE,
    ASLEEP_DEEP,
    ASLEEP_REM,
    AWAKE,
    UNKNOWN,
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive, so any unlisted text yields UNKNOWN, for example
         * "asleepcore", "6" or an empty string; plain "Asleep" maps to ASLEEP_UNSPECIFIED.
         */
        fun from(raw: String): SleepStage = when (raw) {
            "AsleepCore", "HKCategoryValueSleepAnalysisAsleepCore", "3" -> ASLEEP_CORE
            "AsleepDeep", "HKCategoryValueSleepAnalysisAsleepDeep", "4" -> ASLEEP_DEEP
            "AsleepREM", "HKCategoryValueSleepAnalysisAsleepREM", "5" -> ASLEEP_REM
            "Awake", "HKCategoryValueSleepAnalysisAwake", "2" -> AWAKE
            "InBed", "HKCategoryValueSleepAnalysisInBed", "0" -> IN_BED
            "Asleep", "HKCategoryValueSleepAnalysisAsleep", "HKCategoryValueSleepAnalysisAsleepUnspecified", "1" -> ASLEEP_UNSPECIFIED
            else -> UNKNOWN
        }
    }
}
