package com.ixledor.push

import android.content.Context
import com.ixledor.data.WhoopDatabase
import java.time.LocalDate
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject

/** One day's data in the streams asked for, per device: the body of a `PUT days/{day}`. */
internal object PushDayPayload {
    private const val ROW_LIMIT = 100_000

    suspend fun build(context: Context, day: LocalDate, streams: List<String>): JSONObject {
        val dao = WhoopDatabase.get(context).whoopDao()
        val zone = ZoneId.systemDefault()
        val from = day.atStartOfDay(zone).toEpochSecond()
        val to = day.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1
        val devices = JSONArray()
        for (deviceId in dao.dailyMetricDeviceIds()) {
            val device = JSONObject().put("device_id", deviceId)
            if ("daily_metrics" in streams) {
                device.put("daily_metrics", JSONArray(dao.dailyMetricsRange(deviceId, day.toString(), day.toString()).map {
                    JSONObject()
                        .put("total_sleep_min", it.totalSleepMin).put("efficiency", it.efficiency)
                        .put("resting_hr", it.restingHr).put("avg_hrv", it.avgHrv)
                        .put("recovery", it.recovery).put("strain", it.strain)
                        .put("spo2_pct", it.spo2Pct).put("skin_temp_dev_c", it.skinTempDevC)
                        .put("resp_rate_bpm", it.respRateBpm).put("steps", it.steps)
                        .put("active_kcal", it.activeKcalEst)
                }))
            }
            if ("heart_rate" in streams) {
                device.put("heart_rate", JSONArray(dao.hrSamples(deviceId, from, to, ROW_LIMIT).map {
                    JSONArray().put(it.ts).put(it.bpm)
                }))
            }
            if ("sleep_sessions" in streams) {
                device.put("sleep_sessions", JSONArray(dao.sleepSessions(deviceId, from, to, ROW_LIMIT).map {
                    JSONObject()
                        .put("start", it.effectiveStartTs).put("end", it.endTs)
                        .put("efficiency", it.efficiency).put("resting_hr", it.restingHr)
                        .put("avg_hrv", it.avgHrv)
                }))
            }
            devices.put(device)
        }
        return JSONObject().put("day", day.toString()).put("devices", devices)
    }
}
