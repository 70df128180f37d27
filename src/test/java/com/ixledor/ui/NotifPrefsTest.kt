/*
 * Sets quiet hours through the change handlers the settings use and checks NotifPrefs.inQuietHours
 * at chosen clock times. Times are passed as minutes after midnight.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotifPrefsTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Today's date at the given hour and minute, with seconds left as they are now.
     */
    private fun quietAt(hour: Int, minute: Int) = NotifPrefs.inQuietHours(
        ctx, Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) },
    )

    @Test
    fun quietHoursSpanMidnightAndEndAtTheirEndMinute() {
        // 22:00 is 1320 minutes.
        QuietStartChange(ctx, mutableStateOf(0))(22 * 60)
        QuietEndChange(ctx, mutableStateOf(0))(7 * 60)
        // The times are set, but the switch is still off, so 23:30 is not quiet.
        assertEquals(false, quietAt(23, 30))
        QuietHoursToggle(ctx, mutableStateOf(false))(true)
        // The start is inclusive and the end exclusive, and the span runs across midnight: 22:00
        // through 06:59.
        assertEquals(listOf(false, true, true, true, false, false),
            listOf(quietAt(21, 59), quietAt(22, 0), quietAt(0, 30), quietAt(6, 59), quietAt(7, 0), quietAt(12, 0)))
    }
}
