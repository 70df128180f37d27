/*
 * Calls the setter objects the settings screens use directly, with no UI, and reads the result
 * from the quiet-motion monitor and the profile store.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsStoresTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun quietMotionSwitchReachesTheMonitor() {
        QuietMotionMonitor.ensureStarted(ctx)
        QuietMotionSetter(ctx, mutableStateOf(false))(true)
        assertTrue(QuietMotionMonitor.enabled.value)
    }

    @Test
    fun maxHeartRateStepsFromTheAgeEstimateThenKeepsTheSetValue() {
        val profile = ProfileStore.from(ctx)
        profile.age = 40
        // Tanaka for 40 years is 180; one step up sets 181 by hand.
        HrMaxIncrementUpdate(profile)()
        assertEquals(181, ProfileStore.from(ctx).hrMax)
        profile.age = 20
        // Once a value is set by hand, changing the age no longer moves the stored maximum.
        assertEquals(181, ProfileStore.from(ctx).hrMax)
    }
}
