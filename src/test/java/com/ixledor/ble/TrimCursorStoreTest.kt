/*
 * Checks that a trim cursor written by one PrefsTrimCursorStore is read back by a new one.
 */
package com.ixledor.ble

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrimCursorStoreTest {
    @Test
    fun cursorSurvivesANewStoreAndKeepsUnsetApartFromZero() = runBlocking {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        PrefsTrimCursorStore(ctx).set("hr", 0L)
        val again = PrefsTrimCursorStore(ctx)
        // A stored 0 must come back as 0, while a key never set comes back as null.
        assertEquals(0L, again.get("hr"))
        assertNull(again.get("rr"))
    }
}
