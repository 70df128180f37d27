package com.ixledor.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileRulesTest {
    @Test
    fun waistStepsKeepToWholeInchesAndNeverGoBelowUnset() {
        assertEquals(33 * 2.54, waistInchesStep(82.0, increase = true), 1e-9)   // 82 cm shows as 32″
        assertEquals(0.0, waistInchesStep(1.0, increase = false), 1e-9)
        assertEquals(0.0, waistCmStep(0.0, increase = false), 1e-9)
    }
}
