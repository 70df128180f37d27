/*
 * Wraps one SharedPreferences file with a Boolean property per switch. Each getter reads prefs on
 * every access, so a change made through another instance is seen at once. Each setter writes with
 * apply. The companion's from builds an instance over the application context rather than the
 * caller's.
 */
package com.ixledor.ble

import android.content.Context
import android.content.SharedPreferences

/**
 * The strap experiment switches (protocol probes, deep data, bonding and ECG research, and the
 * experimental analyses), kept in the "puffin_experiment" preferences file. Every switch is off
 * until turned on. The set functions are the settings screens' form of the same switches.
 */
class PuffinExperiment(private val prefs: SharedPreferences) {

    /**
     * A key that was never written reads as false.
     */
    private fun flag(key: String) = prefs.getBoolean(key, false)
    /**
     * apply returns before the write reaches disk, but a read made right after already sees the
     * new value.
     */
    private fun put(key: String, on: Boolean) = prefs.edit().putBoolean(key, on).apply()

    /**
     * The JvmName renames the Java setter to putEnabled. Otherwise it would clash with the
     * setEnabled function below, which has the same JVM signature; the other renamed setters avoid
     * the same clash.
     */
    @set:JvmName("putEnabled")
    var enabled: Boolean
        get() = flag("enabled")
        set(value) = put("enabled", value)

    @set:JvmName("putBroadcastHr")
    var broadcastHr: Boolean
        get() = flag("broadcast_hr")
        set(value) = put("broadcast_hr", value)

    @set:JvmName("putExplicitBond")
    var explicitBond: Boolean
        get() = flag("explicit_bond")
        set(value) = put("explicit_bond", value)

    @set:JvmName("putUnbondedOffload")
    var unbondedOffload: Boolean
        get() = flag("unbonded_offload")
        set(value) = put("unbonded_offload", value)

    @set:JvmName("putClearStaleBond")
    var clearStaleBond: Boolean
        get() = flag("clear_stale_bond")
        set(value) = put("clear_stale_bond", value)

    /**
     * No JvmName is needed here, because no function below is named setHelloDespiteBondRefusal.
     */
    var helloDespiteBondRefusal: Boolean
        get() = flag("hello_despite_bond_refusal")
        set(value) = put("hello_despite_bond_refusal", value)

    @set:JvmName("putDeepDataEnabled")
    var deepDataEnabled: Boolean
        get() = flag("deep_data")
        set(value) = put("deep_data", value)

    @set:JvmName("putEcgRawData")
    var ecgRawData: Boolean
        get() = flag("ecg_raw_data")
        set(value) = put("ecg_raw_data", value)

    /**
     * Like helloDespiteBondRefusal, this needs no rename, since there is no setEcgEnabled
     * function.
     */
    var ecgEnabled: Boolean
        get() = flag("ecg_enabled")
        set(value) = put("ecg_enabled", value)

    /** The timed MG ECG probe of the test centre. */
    val ecgProbe: Boolean get() = flag("ecg_probe")

    /** Passive capture of raw frames for a shared log. */
    var captureEnabled: Boolean
        get() = flag("passive_raw_capture")
        set(value) = put("passive_raw_capture", value)

    /**
     * This switch and the three after it have no set function below, only their property setters.
     */
    var experimentalSleepV2: Boolean
        get() = flag("experimental_sleep_v2")
        set(value) = put("experimental_sleep_v2", value)

    var motionAwareWake: Boolean
        get() = flag("motion_aware_wake")
        set(value) = put("motion_aware_wake", value)

    var hrvReadiness: Boolean
        get() = flag("hrv_readiness")
        set(value) = put("hrv_readiness", value)

    var ppgHrSubLagInterp: Boolean
        get() = flag("ppg_hr_sub_lag_interp")
        set(value) = put("ppg_hr_sub_lag_interp", value)

    /**
     * Several switches have two set functions, one named after the property and one with a longer
     * name. Both write the same key.
     */
    fun setEnabled(on: Boolean) { enabled = on }
    fun setBroadcastHr(on: Boolean) { broadcastHr = on }
    fun setBroadcastHrEnabled(on: Boolean) { broadcastHr = on }
    fun setExplicitBond(on: Boolean) { explicitBond = on }
    fun setExplicitBondEnabled(on: Boolean) { explicitBond = on }
    fun setUnbondedOffload(on: Boolean) { unbondedOffload = on }
    fun setAllowUnbondedOffloadEnabled(on: Boolean) { unbondedOffload = on }
    fun setClearStaleBond(on: Boolean) { clearStaleBond = on }
    fun setSendHelloDespiteBondRefusalEnabled(on: Boolean) { helloDespiteBondRefusal = on }
    fun setDeepData(on: Boolean) { deepDataEnabled = on }
    fun setDeepDataEnabled(on: Boolean) { deepDataEnabled = on }
    fun setEcgRawData(on: Boolean) { ecgRawData = on }
    fun setEcgRawDataGateEnabled(on: Boolean) { ecgRawData = on }
    /**
     * ecgProbe is a read-only property, so its key is written here directly.
     */
    fun setEcgProbe(on: Boolean) = put("ecg_probe", on)
    fun setPassiveRawCapture(on: Boolean) { captureEnabled = on }

    companion object {
        /**
         * Renaming this file points every switch at a fresh file, where all of them read false.
         */
        private const val FILE = "puffin_experiment"

        fun from(context: Context): PuffinExperiment =
            PuffinExperiment(context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE))
    }
}
