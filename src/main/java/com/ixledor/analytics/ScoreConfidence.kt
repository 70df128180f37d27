package com.ixledor.analytics

/** How far a score can be trusted, from the data that fed it. */
enum class ScoreConfidence {
    HIGH, MEDIUM, LOW;

    companion object {
        /** Null without a score; LOW while the HRV baseline calibrates, MEDIUM while it is young or stale. */
        fun forCharge(recovery: Double?, hrvBaseline: BaselineState?): ScoreConfidence? = when {
            recovery == null -> null
            hrvBaseline == null || hrvBaseline.status == BaselineState.Status.CALIBRATING -> LOW
            !hrvBaseline.usable || hrvBaseline.nValid < Baselines.YOUNG_NIGHTS -> MEDIUM
            else -> HIGH
        }

        /** Null without a score; by how much of the day HR covers (samples are about 1 s apart). */
        fun forEffort(strain: Double?, hrSamples: Int): ScoreConfidence? = when {
            strain == null -> null
            hrSamples >= 12 * 3600 -> HIGH
            hrSamples >= 4 * 3600 -> MEDIUM
            else -> LOW
        }

        /**
         * Null without sleep. LOW without stages, with no efficiency or a holed hypnogram
         * ([HypnogramCoverage.minCoverage]); MEDIUM when motion was sparse, the sleep shorter than
         * three hours or deep + REM an implausible share of it.
         */
        fun forRest(
            hasSleep: Boolean,
            hasStages: Boolean,
            asleepS: Double,
            restorativeS: Double,
            efficiency: Double,
            gravitySparse: Boolean,
            coverage: Double?,
        ): ScoreConfidence? = when {
            !hasSleep -> null
            !hasStages || efficiency <= 0.0 || coverage == null || coverage < HypnogramCoverage.minCoverage -> LOW
            gravitySparse || asleepS < 3 * 3600.0 || restorativeS > 0.75 * asleepS -> MEDIUM
            else -> HIGH
        }
    }
}
