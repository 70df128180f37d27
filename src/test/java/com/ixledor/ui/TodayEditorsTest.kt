package com.ixledor.ui

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixledor.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Rule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TodayEditorsTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aHiddenSectionStaysHiddenUntilTheLayoutIsReset() {
        val shown = TodayLayout.shown(ctx).toMutableStateList()
        val hidden = (TodaySection.entries - shown.toSet()).toMutableStateList()
        val save = saveSections({ s, _ -> TodayLayout.save(ctx, "shown", s) }, shown, hidden)
        shown.remove(TodaySection.JOURNAL)
        hidden.add(TodaySection.JOURNAL)
        shown.add(0, shown.removeAt(shown.indexOf(TodaySection.KEY_METRICS)))
        save()
        val saved = TodayLayout.shown(ctx)
        assertEquals(TodaySection.KEY_METRICS, saved.first())
        assertEquals(TodaySection.entries - TodaySection.JOURNAL, saved.sortedBy { it.ordinal })
        resetSections(shown, hidden)()
        save()
        assertEquals(TodaySection.entries, TodayLayout.shown(ctx))
    }

    @Test
    fun theReleaseNotesFromTheInboxShowAndClose() {
        val open = mutableStateOf(true)
        compose.activity.setContent { if (open.value) WhatsNewFromInbox(open) }
        compose.onNodeWithText("Release notes").assertExists()
        compose.onAllNodesWithContentDescription("Close")[0].performClick()
        assertFalse(open.value)
    }
}
