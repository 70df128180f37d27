package com.ixledor.ble

import com.ixledor.analytics.IntelligenceEngine
import com.ixledor.analytics.StepsEstimateEngine
import com.ixledor.data.WhoopRepository
import com.ixledor.ui.NoopPrefs
import com.ixledor.ui.ProfileStore
import org.json.JSONObject

/**
 * The work after a strap's history is in: the recent days are analysed, each analysed day's wrist
 * motion joins the steps motion cache, and the steps calibration is fitted again from the days that
 * also have a step count (a positive manual coefficient wins).
 */
internal suspend fun postBackfill(client: WhoopBleClient, repo: WhoopRepository, deviceId: String) {
    try {
        PostBackfillLogDefault(client)("Analysing the recent days")
        val motion = JSONObject(PostBackfillStepsCache(client)() ?: "{}")
        IntelligenceEngine.analyzeRecent(client.context, repo, deviceId, "sync", PostBackfillLogRecovery(client)) { day, m -> motion.put(day, m) }
        NoopPrefs.setStepsMotionCache(client.context, motion.toString())
        val steps = repo.daysMerged(deviceId).associate { it.day to it.steps }
        val points = motion.keys().asSequence()
            .mapNotNull { d -> steps[d]?.let { StepsEstimateEngine.CalibrationPoint(motion.getDouble(d), it.toDouble()) } }.toList()
        val store = ProfileStore.from(client.context)
        val cal = StepsEstimateEngine.calibrate(points, store.stepsManualCoefficient.takeIf { it > 0.0 })
        cal?.let { PostBackfillSaveCalibration(store)(it) }
        PostBackfillLogSteps(client)("Steps calibration: ${points.size} days, coefficient ${cal?.coefficient?.let(StepsEstimateEngine::formatK) ?: "none yet"}")
    } catch (t: Throwable) {
        PostBackfillLogDefault(client)("Analysis failed: ${t.message}")
    }
}
