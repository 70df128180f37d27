/*
 * Copies a steps calibration into the profile store as four separate properties: coefficient,
 * sample days, confidence and the manual flag.
 */
package com.ixledor.ble

import com.ixledor.analytics.StepsEstimateEngine
import com.ixledor.ui.ProfileStore

/** Persist the calibration to the profile store. */
internal class PostBackfillSaveCalibration(
    private val profileStore: ProfileStore,
) : Function1<StepsEstimateEngine.Calibration, Unit> {
    override fun invoke(cal: StepsEstimateEngine.Calibration) {
        // Values are copied one by one with no checks or conversion.
        profileStore.stepsCalibrationCoefficient = cal.coefficient
        profileStore.stepsCalibrationSampleDays = cal.sampleDays
        profileStore.stepsCalibrationConfidence = cal.confidence
        profileStore.stepsCalibrationManual = cal.manual
    }
}
