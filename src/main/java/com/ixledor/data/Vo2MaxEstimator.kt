package com.ixledor.data

/** VO₂max estimator, identified by its provenance id. */
enum class Vo2MaxEstimator(val provenanceId: String) {
    NES("nes"),

    UTH("uth");

    companion object {
        /** Parse an estimator from its provenance id; null when none matches. */
        fun fromProvenanceId(value: String?): Vo2MaxEstimator? =
            entries.firstOrNull { it.provenanceId == value }

        /**
         * NES when a positive waist measurement is given, UTH otherwise.
         */
        fun forWaistCm(waistCm: Double): Vo2MaxEstimator = when {
            // A zero, negative or NaN waist fails this test, so it falls through to UTH.
            waistCm > 0.0 -> NES
            else -> UTH
        }
    }
}
