/*
 * Wraps one private preferences file in typed getters and setters, so callers never handle keys or
 * value types themselves. Boolean switches go through the shared flag and setFlag helpers, which
 * default to false unless a caller passes another default. Enum choices are written as the
 * constant's name and read back through named, which falls back to a fixed default when the stored
 * text matches no constant. Every write ends in apply, so a getter called right after a setter
 * already sees the new value while the disk write finishes later.
 */
package com.ixledor.ui

import android.content.Context
import android.content.SharedPreferences
import com.ixledor.analytics.SkinTempDisplay
import com.ixledor.ble.WhoopModel
import com.ixledor.ble.firmwarePrefKey

/**
 * The app's general settings, one SharedPreferences file ("noop_prefs") shared by the screens,
 * the services and the portable backup. Keys are "noop." names; callers that write a raw key use
 * the same file through [of].
 */
object NoopPrefs {
    /**
     * The file name picks which stored file opens, so a different name would start from empty
     * settings and lose every saved value.
     */
    private const val FILE = "noop_prefs"
    private const val KEY_SHOW_DAY_CYCLE_BACKGROUND = "noop.showDayCycleBackground"
    private const val KEY_SKY_BEHIND_CARDS = "noop.skyBehindCards"
    /**
     * Stored as an Int; cardOpacityPercent reads it back with 100 as the default.
     */
    private const val KEY_CARD_OPACITY_PERCENT = "noop.cardOpacityPercent"
    // QuietMotionMonitor reads this key raw.
    private const val KEY_QUIET_MOTION = "noop.quietMotion"
    private const val KEY_TODAY_RING_GAUGES = "noop.todayRingGauges"
    private const val KEY_COACH_ENABLED = "noop.coachEnabled"
    private const val KEY_COACH_SIGNALS = "noop.coachSignals"
    private const val KEY_STRESS_PERSONAL_BASELINE = "noop.stressPersonalBaseline"
    private const val KEY_JOURNAL_REMINDER = "noop.journalReminderEnabled"
    private const val KEY_AUTO_DETECT_WORKOUTS = "noop.autoDetectWorkouts"
    private const val KEY_HYDRATION_TRACKING = "noop.hydrationTracking"
    /**
     * Holds a day string; the getter turns a missing entry into "", the same value the setter
     * documents as forcing re-analysis.
     */
    private const val KEY_ANALYZE_WATERMARK = "noop.analyzeWatermark"
    private const val KEY_TEMPERATURE_UNIT = "noop.temperatureUnit"
    private const val KEY_BANISTER_EFFORT = "noop.banisterEffort"
    private const val KEY_ILLNESS_WATCH = "noop.illnessWatch"
    private const val KEY_OURA_ONSET_KEYING = "noop.ouraOnsetKeying"
    private const val KEY_OURA_NOTIFY_MASK_FULL = "noop.ouraNotifyMaskFull"
    private const val KEY_POLAR_DEBUG_LOGGING = "noop.polarDebugLogging"
    private const val KEY_STEPS_MOTION_CACHE = "noop.stepsMotionCache"
    // The legacy global value; per-device values sit under firmwarePrefKey.
    private const val KEY_LAST_FIRMWARE = "noop.lastFirmware"
    private const val KEY_UNIT_SYSTEM = "noop.unitSystem"
    private const val KEY_DISTANCE_SYSTEM = "noop.distanceSystem"
    private const val KEY_EFFORT_SCALE = "noop.effortScale"
    private const val KEY_SKIN_TEMP_DISPLAY = "noop.skinTempDisplay"
    private const val KEY_LAST_DEVICE_ADDRESS = "noop.lastDeviceAddress"
    private const val KEY_LAST_DEVICE_MODEL = "noop.lastDeviceModel"
    private const val KEY_ZONE_COACHING = "noop.zoneCoaching"
    private const val KEY_ZONE_COACH_RECOVERY = "noop.zoneCoachRecovery"
    private const val KEY_BATTERY_ALERTS = "noop.batteryAlerts"
    private const val KEY_PREDICTIVE_BATTERY_ALERTS = "noop.predictiveBatteryAlerts"

    /**
     * Going through applicationContext means an activity, service or application context all reach
     * the same named file; MODE_PRIVATE limits it to this app.
     */
    fun of(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * A missing key yields the default; a key already stored as another type makes getBoolean
     * throw ClassCastException rather than return the default.
     */
    private fun flag(ctx: Context, key: String, default: Boolean = false) = of(ctx).getBoolean(key, default)
    /**
     * Opens a fresh editor per call, so each switch is committed on its own.
     */
    private fun setFlag(ctx: Context, key: String, value: Boolean) = of(ctx).edit().putBoolean(key, value).apply()

    fun showDayCycleBackground(ctx: Context): Boolean = flag(ctx, KEY_SHOW_DAY_CYCLE_BACKGROUND)
    fun setShowDayCycleBackground(ctx: Context, value: Boolean) = setFlag(ctx, KEY_SHOW_DAY_CYCLE_BACKGROUND, value)

    fun skyBehindCards(ctx: Context): Boolean = flag(ctx, KEY_SKY_BEHIND_CARDS)
    fun setSkyBehindCards(ctx: Context, value: Boolean) = setFlag(ctx, KEY_SKY_BEHIND_CARDS, value)

    /** Card opacity as a whole percent, 100 being opaque. */
    fun setCardOpacityPercent(ctx: Context, percent: Int) =
        of(ctx).edit().putInt(KEY_CARD_OPACITY_PERCENT, percent).apply()

    fun setQuietMotion(ctx: Context, value: Boolean) = setFlag(ctx, KEY_QUIET_MOTION, value)

    fun todayRingGauges(ctx: Context): Boolean = flag(ctx, KEY_TODAY_RING_GAUGES)
    fun setTodayRingGauges(ctx: Context, value: Boolean) = setFlag(ctx, KEY_TODAY_RING_GAUGES, value)

    /** Coach briefs are on until turned off. */
    fun coachEnabled(ctx: Context): Boolean = flag(ctx, KEY_COACH_ENABLED, true)
    fun setCoachEnabled(ctx: Context, value: Boolean) = setFlag(ctx, KEY_COACH_ENABLED, value)

    fun coachSignals(ctx: Context): Boolean = flag(ctx, KEY_COACH_SIGNALS)
    fun setCoachSignals(ctx: Context, value: Boolean) = setFlag(ctx, KEY_COACH_SIGNALS, value)

    fun stressPersonalBaseline(ctx: Context): Boolean = flag(ctx, KEY_STRESS_PERSONAL_BASELINE)
    fun setStressPersonalBaseline(ctx: Context, value: Boolean) = setFlag(ctx, KEY_STRESS_PERSONAL_BASELINE, value)

    /** Today's journal reminder card shows until turned off; likewise hydration and workout detection. */
    fun journalReminderEnabled(ctx: Context): Boolean = flag(ctx, KEY_JOURNAL_REMINDER, true)
    fun setJournalReminderEnabled(ctx: Context, value: Boolean) = setFlag(ctx, KEY_JOURNAL_REMINDER, value)

    fun autoDetectWorkouts(ctx: Context): Boolean = flag(ctx, KEY_AUTO_DETECT_WORKOUTS, true)
    fun setAutoDetectWorkouts(ctx: Context, value: Boolean) = setFlag(ctx, KEY_AUTO_DETECT_WORKOUTS, value)

    fun hydrationTracking(ctx: Context): Boolean = flag(ctx, KEY_HYDRATION_TRACKING, true)
    fun setHydrationTracking(ctx: Context, value: Boolean) = setFlag(ctx, KEY_HYDRATION_TRACKING, value)

    /** The raw key WorkoutKeepScreenOnToggle writes. */
    fun workoutKeepScreenOn(ctx: Context): Boolean = flag(ctx, "workoutKeepScreenOn")
    /**
     * Both a never-set watermark and an explicit "" come back as "".
     */
    fun analyzeWatermark(ctx: Context): String = of(ctx).getString(KEY_ANALYZE_WATERMARK, null).orEmpty()

    /** The day analysis has reached; "" makes the next sync analyse recent days again. */
    fun setAnalyzeWatermark(ctx: Context, value: String) =
        of(ctx).edit().putString(KEY_ANALYZE_WATERMARK, value).apply()

    /** Stored as the enum name, which the units screen reads back with valueOf. */
    fun setTemperatureUnit(ctx: Context, unit: TemperatureUnit) =
        of(ctx).edit().putString(KEY_TEMPERATURE_UNIT, unit.name).apply()

    /** Enum choices below are stored by name, as the units screen reads them back. */
    fun setUnitSystem(ctx: Context, unit: UnitSystem) =
        of(ctx).edit().putString(KEY_UNIT_SYSTEM, unit.name).apply()

    fun setDistanceSystem(ctx: Context, unit: UnitSystem) =
        of(ctx).edit().putString(KEY_DISTANCE_SYSTEM, unit.name).apply()

    fun setEffortScale(ctx: Context, scale: EffortScale) =
        of(ctx).edit().putString(KEY_EFFORT_SCALE, scale.name).apply()

    fun setSkinTempDisplay(ctx: Context, kind: SkinTempDisplay.Kind) =
        of(ctx).edit().putString(KEY_SKIN_TEMP_DISPLAY, kind.name).apply()

    /** The bonded strap's address and model, for reconnecting at the next launch. */
    fun setLastDevice(ctx: Context, address: String, model: WhoopModel) =
        of(ctx).edit().putString(KEY_LAST_DEVICE_ADDRESS, address).putString(KEY_LAST_DEVICE_MODEL, model.name).apply()

    fun banisterEffort(ctx: Context): Boolean = flag(ctx, KEY_BANISTER_EFFORT)
    fun setBanisterEffort(ctx: Context, value: Boolean) = setFlag(ctx, KEY_BANISTER_EFFORT, value)

    /**
     * No range check is made on read or write, so whatever Int setCardOpacityPercent stored is
     * returned as is; 100 applies only when nothing was stored.
     */
    fun cardOpacityPercent(ctx: Context): Int = of(ctx).getInt(KEY_CARD_OPACITY_PERCENT, 100)
    /**
     * A stored "IMPERIAL" returns IMPERIAL; no entry, or text naming no constant, falls back to
     * METRIC.
     */
    fun unitSystem(ctx: Context): UnitSystem = named<UnitSystem>(ctx, KEY_UNIT_SYSTEM) ?: UnitSystem.METRIC
    /**
     * Unlike unitSystem, these two return the raw stored name, or null when never set, leaving
     * parsing and defaults to the caller.
     */
    fun distanceSystemName(ctx: Context): String? = of(ctx).getString(KEY_DISTANCE_SYSTEM, null)
    fun temperatureUnitName(ctx: Context): String? = of(ctx).getString(KEY_TEMPERATURE_UNIT, null)
    fun effortScale(ctx: Context): EffortScale = named<EffortScale>(ctx, KEY_EFFORT_SCALE) ?: EffortScale.HUNDRED
    fun skinTempDisplay(ctx: Context): SkinTempDisplay.Kind = named<SkinTempDisplay.Kind>(ctx, KEY_SKIN_TEMP_DISPLAY) ?: SkinTempDisplay.Kind.ABSOLUTE
    /**
     * Compares each constant's name with the stored string, case-sensitively, and returns the
     * first that matches; a null entry matches nothing, so the caller's default applies.
     */
    private inline fun <reified E : Enum<E>> named(ctx: Context, key: String): E? =
        enumValues<E>().firstOrNull { it.name == of(ctx).getString(key, null) }

    fun illnessWatch(ctx: Context): Boolean = flag(ctx, KEY_ILLNESS_WATCH)
    fun setIllnessWatch(ctx: Context, value: Boolean) = setFlag(ctx, KEY_ILLNESS_WATCH, value)

    /**
     * These keys are written inline rather than as constants, but live in the same file as every
     * other setting.
     */
    fun cycleTracking(ctx: Context): Boolean = flag(ctx, "noop.cycleTracking")
    fun setCycleTracking(ctx: Context, value: Boolean) = setFlag(ctx, "noop.cycleTracking", value)
    fun cycleAwarenessHidden(ctx: Context): Boolean = flag(ctx, "noop.cycleAwarenessHidden")
    fun setCycleAwarenessHidden(ctx: Context, value: Boolean) = setFlag(ctx, "noop.cycleAwarenessHidden", value)

    /** The strap's triple buzz on entering Zone 5, and its single buzz back in Zone 1. */
    fun zoneCoaching(ctx: Context): Boolean = flag(ctx, KEY_ZONE_COACHING)
    fun setZoneCoaching(ctx: Context, value: Boolean) = setFlag(ctx, KEY_ZONE_COACHING, value)
    fun zoneCoachRecovery(ctx: Context): Boolean = flag(ctx, KEY_ZONE_COACH_RECOVERY)
    fun setZoneCoachRecovery(ctx: Context, value: Boolean) = setFlag(ctx, KEY_ZONE_COACH_RECOVERY, value)

    /** Low and full battery notifications, and the early runtime warning; both on until turned off. */
    fun batteryAlerts(ctx: Context): Boolean = flag(ctx, KEY_BATTERY_ALERTS, true)
    fun setBatteryAlerts(ctx: Context, value: Boolean) = setFlag(ctx, KEY_BATTERY_ALERTS, value)
    fun predictiveBatteryAlerts(ctx: Context): Boolean = flag(ctx, KEY_PREDICTIVE_BATTERY_ALERTS, true)
    fun setPredictiveBatteryAlerts(ctx: Context, value: Boolean) = setFlag(ctx, KEY_PREDICTIVE_BATTERY_ALERTS, value)

    fun ouraOnsetKeying(ctx: Context): Boolean = flag(ctx, KEY_OURA_ONSET_KEYING)
    fun setOuraOnsetKeying(ctx: Context, value: Boolean) = setFlag(ctx, KEY_OURA_ONSET_KEYING, value)

    fun ouraNotifyMaskFull(ctx: Context): Boolean = flag(ctx, KEY_OURA_NOTIFY_MASK_FULL)
    fun setOuraNotifyMaskFull(ctx: Context, value: Boolean) = setFlag(ctx, KEY_OURA_NOTIFY_MASK_FULL, value)

    fun polarDebugLogging(ctx: Context): Boolean = flag(ctx, KEY_POLAR_DEBUG_LOGGING)
    fun setPolarDebugLogging(ctx: Context, value: Boolean) = setFlag(ctx, KEY_POLAR_DEBUG_LOGGING, value)

    /** Diagnostics: strap log lines also go to logcat. */
    fun debugLogging(ctx: Context): Boolean = flag(ctx, "noop.debugLogging")
    fun setDebugLogging(ctx: Context, value: Boolean) = setFlag(ctx, "noop.debugLogging", value)
    /** Diagnostics: every strap notification is kept in the capture log. */
    fun detailedCapture(ctx: Context): Boolean = flag(ctx, "noop.detailedCapture")
    fun setDetailedCapture(ctx: Context, value: Boolean) = setFlag(ctx, "noop.detailedCapture", value)

    /**
     * Returns null when nothing has been cached; the stored string is opaque to this object.
     */
    fun stepsMotionCache(ctx: Context): String? = of(ctx).getString(KEY_STEPS_MOTION_CACHE, null)
    fun setStepsMotionCache(ctx: Context, value: String) = of(ctx).edit().putString(KEY_STEPS_MOTION_CACHE, value).apply()

    /** The firmware last stored for [peripheralId], or null for none or a blank id. */
    fun firmwareFor(ctx: Context, peripheralId: String?): String? =
        firmwarePrefKey(peripheralId)?.let { of(ctx).getString(it, null) }

    /**
     * Reads only the single global entry, independent of any per-device value that firmwareFor
     * returns.
     */
    fun lastFirmware(ctx: Context): String? = of(ctx).getString(KEY_LAST_FIRMWARE, null)
}
