/*
 * Checks profile rules: the waist steppers in inches and centimetres, the steps calibration status
 * read from ProfileStore coefficients, and stored unit and effort choices read back through
 * NoopPrefs.
 */
package com.ixledor.ui

import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.analytics.StepsEstimateEngine.CalibrationStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()

    @Test
    fun waistStepsKeepToWholeInchesAndNeverGoBelowUnset() {
        // 82 / 2.54 ≈ 32.28 rounds to 32 inches, and stepping up gives 33 inches, returned in
        // centimetres as 83.82.
        assertEquals(33 * 2.54, waistInchesStep(82.0, increase = true), 1e-9)   // 82 cm shows as 32″
        // 1 cm shows as 0 inches, and stepping down stays at 0 instead of going negative.
        assertEquals(0.0, waistInchesStep(1.0, increase = false), 1e-9)
        assertEquals(0.0, waistCmStep(0.0, increase = false), 1e-9)
    }

    @Test
    fun aManualStepsCoefficientOverridesTheFittedOne() {
        val store = ProfileStore.from(app)
        // A fresh store has no fitted coefficient yet.
        assertTrue(stepsCalibrationStatus(store) is CalibrationStatus.NeedsMoreDays)
        store.stepsCalibrationCoefficient = 2.0
        assertTrue(stepsCalibrationStatus(store) is CalibrationStatus.Calibrated)
        store.stepsManualCoefficient = 1.5
        // The manual value wins even though a fitted one is set.
        assertEquals(CalibrationStatus.Manual(1.5, 0), stepsCalibrationStatus(store))
    }

    @Test
    fun storedUnitChoicesReadBack() {
        // Metric is read back before any choice has been stored.
        assertEquals(UnitSystem.METRIC, NoopPrefs.unitSystem(app))
        NoopPrefs.setUnitSystem(app, UnitSystem.IMPERIAL)
        NoopPrefs.setEffortScale(app, EffortScale.WHOOP)
        assertEquals(UnitSystem.IMPERIAL, NoopPrefs.unitSystem(app))
        assertEquals(EffortScale.WHOOP, NoopPrefs.effortScale(app))
    }
}
