/*
 * Checks three rules without Android: the ECG gate verdict from record and signal counts, which
 * hours count as night, and where onboarding goes after the Connect page.
 */
package com.ixledor.ui

import com.ixledor.ble.WhoopBleClient
import com.ixledor.protocol.EcgRawDataGateReport.Verdict
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StrapRulesTest {
    @Test
    fun theEcgGateVerdictFollowsTheRecordsAndTheirSignal() {
        assertEquals(Verdict.NO_RECORDS, WhoopBleClient.ecgGateReport(0, 0).verdict)
        assertEquals(Verdict.NO_SIGNAL, WhoopBleClient.ecgGateReport(4, 0).verdict)
        // No records gives NO_RECORDS, records without signal NO_SIGNAL, and one record with
        // signal is enough for CONFIRMED.
        assertEquals(Verdict.CONFIRMED, WhoopBleClient.ecgGateReport(4, 1).verdict)
    }

    @Test
    fun theNightRunsFromTenInTheEveningToSevenInTheMorning() {
        assertTrue(WhoopBleClient.isNightHour(22))
        assertTrue(WhoopBleClient.isNightHour(6))
        // Hours 22 and 6 count as night; 21 and 7 do not.
        assertFalse(WhoopBleClient.isNightHour(7))
        assertFalse(WhoopBleClient.isNightHour(21))
    }

    @Test
    fun onboardingSkipsTheBondedPageUntilTheStrapBonds() {
        val pages = OnboardingPage.entries.toList()
        val connect = pages.indexOf(OnboardingPage.Connect)
        assertEquals(OnboardingPage.Import, pages[nextOnboardingIndex(pages, connect, bonded = false)])
        assertEquals(OnboardingPage.Bonded, pages[nextOnboardingIndex(pages, connect, bonded = true)])
    }
}
