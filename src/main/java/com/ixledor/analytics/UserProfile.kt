package com.ixledor.analytics

/**
 * User profile inputs.
 *
 * Defaults are generic adult placeholders (70 kg, 170 cm, 30 years, "nonbinary").
 * [stepTicksPerStep] defaults to 1.0 and [waistCm] defaults to 0.0.
 */
data class UserProfile(
    val weightKg: Double = 70.0,
    val heightCm: Double = 170.0,
    val age: Double = 30.0,
    val sex: String = "nonbinary",
    val stepTicksPerStep: Double = 1.0,
    val waistCm: Double = 0.0,
) {
    /**
     * Stable cache key built from the profile fields.
     * Rounds nothing — equality on the raw double bit-pattern is what we
     * want so any tiny edit (e.g. 70.0 → 70.1 kg) flips the key.
     */
    val cacheKey: String
        get() = "w=${java.lang.Double.doubleToRawLongBits(weightKg)}," +
                "h=${java.lang.Double.doubleToRawLongBits(heightCm)}," +
                "a=${java.lang.Double.doubleToRawLongBits(age)}," +
                "s=$sex," +
                "t=${java.lang.Double.doubleToRawLongBits(stepTicksPerStep)}," +
                "waist=${java.lang.Double.doubleToRawLongBits(waistCm)}"
}
