/*
 * Checks UnitFormatter's effort, height and weight conversions against fixed worked values.
 */
package com.ixledor.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class UnitFormatterTest {
    @Test
    fun effortIsShownWholeOnTheHundredScaleAndToOneDecimalOnTheWhoopScale() {
        assertEquals("54", UnitFormatter.effortDisplay(54.4, EffortScale.HUNDRED))
        // The asserted pairs, 100 to 21.0 and 50 to 10.5, fit a factor of 0.21 from the hundred
        // scale to the WHOOP scale.
        assertEquals("21.0", UnitFormatter.effortDisplay(100.0, EffortScale.WHOOP))
        assertEquals("10.5", UnitFormatter.effortDisplay(50.0, EffortScale.WHOOP))
        assertEquals(10.5, UnitFormatter.effortValue(50.0, EffortScale.WHOOP), 1e-9)
    }

    @Test
    fun heightInFeetCarriesRoundedInchesIntoTheNextFoot() {
        // 182.88 cm is exactly 72 in; 182.5 cm rounds to 72 in as well, never "5 ft 12 in".
        assertEquals(6 to 0, UnitFormatter.cmToFeetInches(182.88))
        assertEquals(6 to 0, UnitFormatter.cmToFeetInches(182.5))
        // 175 cm is 68.9 in, which rounds to 69 in, or 5 ft 9 in.
        assertEquals(5 to 9, UnitFormatter.cmToFeetInches(175.0))
    }

    @Test
    fun poundStepsRoundTripThroughKilograms() {
        val lb = UnitFormatter.kgToPounds(80.0)
        assertEquals(176.37, lb, 0.01)
        assertEquals(80.0, UnitFormatter.poundsToKg(lb), 1e-9)
    }
}
