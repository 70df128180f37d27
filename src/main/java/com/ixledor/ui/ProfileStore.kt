package com.ixledor.ui

import android.content.Context
import android.content.SharedPreferences
import kotlin.math.roundToInt

/**
 * The body profile and its calibrations, in the "noop_profile" preferences file (the portable
 * backup reads the same file). Unset values read as the generic adult of
 * [com.ixledor.analytics.UserProfile]: 30 years, 70 kg, 170 cm, no waist reading.
 */
class ProfileStore(private val prefs: SharedPreferences) {

    var age: Int
        get() = prefs.getInt(KEY_AGE, 30)
        set(value) = prefs.edit().putInt(KEY_AGE, value).apply()

    /** The option tag, e.g. "female" or "male". */
    var sex: String
        get() = prefs.getString(KEY_SEX, null) ?: "nonbinary"
        set(value) = prefs.edit().putString(KEY_SEX, value).apply()

    var weightKg: Double
        get() = double(KEY_WEIGHT_KG, 70.0)
        set(value) = putDouble(KEY_WEIGHT_KG, value)

    var heightCm: Double
        get() = double(KEY_HEIGHT_CM, 170.0)
        set(value) = putDouble(KEY_HEIGHT_CM, value)

    /** 0.0 means no reading. */
    var waistCm: Double
        get() = double(KEY_WAIST_CM, 0.0)
        set(value) = putDouble(KEY_WAIST_CM, value)

    /**
     * The max heart rate set by hand; until one is set it reads as the age estimate (Tanaka,
     * 208 - 0.7 x age), so a step up or down starts from the value shown.
     */
    var hrMaxOverride: Int
        get() = prefs.getInt(KEY_HR_MAX_OVERRIDE, 0).takeIf { it > 0 } ?: (208 - 0.7 * age).roundToInt()
        set(value) = prefs.edit().putInt(KEY_HR_MAX_OVERRIDE, value).apply()

    /** The max heart rate in use: the one set by hand, else the age estimate. */
    val hrMax: Int get() = hrMaxOverride

    var hasCustomHrZones: Boolean
        get() = prefs.getBoolean(KEY_CUSTOM_HR_ZONES, false)
        set(value) = prefs.edit().putBoolean(KEY_CUSTOM_HR_ZONES, value).apply()

    /** Each zone's lower bound in bpm, or null when none are stored. */
    var hrZoneThresholds: List<Int>?
        get() = prefs.getString(KEY_HR_ZONE_THRESHOLDS, null)?.split(',')?.map { it.toInt() }
        set(value) = prefs.edit().putString(KEY_HR_ZONE_THRESHOLDS, value?.joinToString(",")).apply()

    var useHealthConnectWeight: Boolean
        get() = prefs.getBoolean(KEY_USE_HC_WEIGHT, false)
        set(value) = prefs.edit().putBoolean(KEY_USE_HC_WEIGHT, value).apply()

    /** The day ("yyyy-MM-dd") of the Health Connect reading held in [weightKg], or null. */
    var healthConnectWeightDay: String?
        get() = prefs.getString(KEY_HC_WEIGHT_DAY, null)
        set(value) = prefs.edit().putString(KEY_HC_WEIGHT_DAY, value).apply()

    /** A coefficient set by hand; 0.0 means none, and the learned one applies. */
    var stepsManualCoefficient: Double
        get() = double(KEY_STEPS_MANUAL_COEFFICIENT, 0.0)
        set(value) = putDouble(KEY_STEPS_MANUAL_COEFFICIENT, value)

    /** The learned calibration; a coefficient of 0.0 means not calibrated. */
    var stepsCalibrationCoefficient: Double
        get() = double(KEY_STEPS_COEFFICIENT, 0.0)
        set(value) = putDouble(KEY_STEPS_COEFFICIENT, value)

    var stepsCalibrationSampleDays: Int
        get() = prefs.getInt(KEY_STEPS_SAMPLE_DAYS, 0)
        set(value) = prefs.edit().putInt(KEY_STEPS_SAMPLE_DAYS, value).apply()

    var stepsCalibrationConfidence: Double
        get() = double(KEY_STEPS_CONFIDENCE, 0.0)
        set(value) = putDouble(KEY_STEPS_CONFIDENCE, value)

    var stepsCalibrationManual: Boolean
        get() = prefs.getBoolean(KEY_STEPS_MANUAL, false)
        set(value) = prefs.edit().putBoolean(KEY_STEPS_MANUAL, value).apply()

    // Doubles are kept as their raw bits, so no precision is lost.
    private fun double(key: String, default: Double): Double =
        if (prefs.contains(key)) Double.fromBits(prefs.getLong(key, 0L)) else default

    private fun putDouble(key: String, value: Double) = prefs.edit().putLong(key, value.toRawBits()).apply()

    companion object {
        private const val FILE = "noop_profile"
        private const val KEY_AGE = "age"
        private const val KEY_SEX = "sex"
        private const val KEY_WEIGHT_KG = "weight_kg"
        private const val KEY_HEIGHT_CM = "height_cm"
        private const val KEY_WAIST_CM = "waist_cm"
        private const val KEY_HR_MAX_OVERRIDE = "hr_max_override"
        private const val KEY_CUSTOM_HR_ZONES = "custom_hr_zones"
        private const val KEY_HR_ZONE_THRESHOLDS = "hr_zone_thresholds"
        private const val KEY_USE_HC_WEIGHT = "use_health_connect_weight"
        private const val KEY_HC_WEIGHT_DAY = "health_connect_weight_day"
        private const val KEY_STEPS_MANUAL_COEFFICIENT = "steps_manual_coefficient"
        private const val KEY_STEPS_COEFFICIENT = "steps_calibration_coefficient"
        private const val KEY_STEPS_SAMPLE_DAYS = "steps_calibration_sample_days"
        private const val KEY_STEPS_CONFIDENCE = "steps_calibration_confidence"
        private const val KEY_STEPS_MANUAL = "steps_calibration_manual"

        fun from(context: Context): ProfileStore =
            ProfileStore(context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE))
    }
}
