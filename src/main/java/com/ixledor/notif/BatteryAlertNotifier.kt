package com.ixledor.notif

import android.content.Context
import com.ixledor.data.BatterySample
import com.ixledor.ui.NoopPrefs
import java.time.LocalDate
import kotlin.math.roundToInt

/**
 * The strap's battery alerts: low and critical charge, a full charge, a low last reading while the
 * link is down, a short predicted runtime, and a charge that won't last through tonight's sleep.
 * Each fires once, and is armed again by a charge (or, for the bedtime one, by the next day). The
 * battery switch gates all; the predictive switch gates the two estimates.
 */
object BatteryAlertNotifier {
    const val LOW_PCT = 15
    const val CRITICAL_PCT = 5
    /** A predicted runtime under this many hours alerts. */
    const val SHORT_RUNTIME_HOURS = 12.0
    /** The bedtime check runs in this many hours before the habitual bedtime. */
    const val BEDTIME_LEAD_HOURS = 3.0

    private const val ID_LOW = 4301
    private const val ID_CRITICAL = 4302
    private const val ID_RUNTIME = 4303
    private const val ID_BEDTIME = 4304
    private const val ID_FULL = 4305
    private const val ID_STALE = 4306

    fun onBatteryUpdate(ctx: Context, pct: Int?, charging: Boolean?) =
        levelAlert(ctx, "low", ID_LOW, LOW_PCT, pct, charging, "Strap battery low", "Strap battery at $pct%. Charge it soon to keep recording.")

    fun onCriticalBattery(ctx: Context, pct: Int?, charging: Boolean?) =
        levelAlert(ctx, "critical", ID_CRITICAL, CRITICAL_PCT, pct, charging, "Strap battery critical", "Strap battery at $pct%. It may stop recording: charge it now.")

    private fun levelAlert(ctx: Context, key: String, id: Int, threshold: Int, pct: Int?, charging: Boolean?, title: String, text: String) {
        val state = AlertNotifications.state(ctx)
        if (pct == null) return
        if (charging == true || pct > threshold) {
            state.edit().remove("battery.$key").apply()
            if (charging == true) AlertNotifications.cancel(ctx, id)
            return
        }
        if (!NoopPrefs.batteryAlerts(ctx) || state.getBoolean("battery.$key", false)) return
        state.edit().putBoolean("battery.$key", true).apply()
        AlertNotifications.post(ctx, id, title, text)
    }

    /** A note when the strap reaches a full charge on the charger; armed again once it is off the charger. */
    fun onFullCharge(ctx: Context, pct: Int?, charging: Boolean?) {
        val state = AlertNotifications.state(ctx)
        if (charging == false) state.edit().remove("battery.full").apply()
        if (charging != true || pct == null || pct < 100 || !NoopPrefs.batteryAlerts(ctx) || state.getBoolean("battery.full", false)) return
        state.edit().putBoolean("battery.full", true).apply()
        AlertNotifications.post(ctx, ID_FULL, "Strap fully charged", "Strap battery at $pct%. Put it back on to keep recording.")
    }

    /** A reminder, while the link is down, that the strap was low at its last reading (once per reading). */
    fun onStaleBattery(ctx: Context, last: BatterySample?, connected: Boolean) {
        val state = AlertNotifications.state(ctx)
        val soc = last?.soc?.roundToInt()
        val d = StaleBatteryAlertPolicy.evaluate(soc, last?.ts, last?.charging, System.currentTimeMillis() / 1000, connected,
            state.getLong("battery.staleTs", -1L).takeIf { it >= 0 }, LOW_PCT)
        if (!d.fire || !NoopPrefs.batteryAlerts(ctx)) return
        state.edit().putLong("battery.staleTs", last!!.ts).apply()
        AlertNotifications.post(ctx, ID_STALE, "Strap battery may be low",
            "Strap battery was at $soc% when last seen, ${StaleBatteryAlertPolicy.ageLabel(d.ageSeconds)} ago. Charge it to keep recording.")
    }

    fun onRuntimeEstimate(ctx: Context, hoursRemaining: Double?, charging: Boolean?) {
        val state = AlertNotifications.state(ctx)
        if (charging == true) {
            state.edit().remove("battery.runtime").apply()
            return
        }
        val hours = hoursRemaining ?: return
        if (hours >= SHORT_RUNTIME_HOURS || !predictive(ctx) || state.getBoolean("battery.runtime", false)) return
        state.edit().putBoolean("battery.runtime", true).apply()
        AlertNotifications.post(ctx, ID_RUNTIME, "Strap battery running out",
            "About ${hours.roundToInt()} h of battery left at the current drain.")
    }

    /**
     * [localSec] and [habitualMidsleepSec] are seconds since local midnight; [typicalNeedHours] the
     * usual night's sleep; [usableHours] the runtime left above the reserve.
     */
    fun onBedtimeRunway(
        ctx: Context,
        localSec: Int,
        habitualMidsleepSec: Int?,
        typicalNeedHours: Double?,
        usableHours: Double?,
        charging: Boolean?,
    ) {
        if (charging == true || habitualMidsleepSec == null || typicalNeedHours == null || usableHours == null) return
        val bedtimeSec = Math.floorMod(habitualMidsleepSec - (typicalNeedHours * 1800).toInt(), 86_400)
        val hoursToBed = Math.floorMod(bedtimeSec - localSec, 86_400) / 3600.0
        if (hoursToBed > BEDTIME_LEAD_HOURS || usableHours >= hoursToBed + typicalNeedHours) return
        val state = AlertNotifications.state(ctx)
        val day = LocalDate.now().toString()
        if (!predictive(ctx) || state.getString("battery.bedtime", null) == day) return
        state.edit().putString("battery.bedtime", day).apply()
        AlertNotifications.post(ctx, ID_BEDTIME, "Charge your strap before bed",
            "About ${usableHours.roundToInt()} h of battery left: not enough to record tonight's sleep.")
    }

    private fun predictive(ctx: Context) = NoopPrefs.batteryAlerts(ctx) && NoopPrefs.predictiveBatteryAlerts(ctx)
}
