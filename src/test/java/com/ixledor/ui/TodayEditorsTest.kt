/*
 * Checks the Today screen's section layout editing, its stepping back to the previous day's stored
 * charge, and the release notes panel. The layout test works on two state lists, shown and hidden,
 * built from the stored layout. Moving sections between them reaches storage only when the save
 * action runs, and the reset action refills the lists before a second save writes them. The screen
 * tests place composables into MainActivity through the Compose rule and poll for text, because
 * stored data loads asynchronously.
 */
package com.ixledor.ui

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.ixledor.EVENT_WAIT_MS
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
        // Hidden starts as every section the stored layout leaves out, so the two lists together
        // cover all sections.
        val hidden = (TodaySection.entries - shown.toSet()).toMutableStateList()
        val save = saveSections({ s, _ -> TodayLayout.save(ctx, "shown", s) }, shown, hidden)
        shown.remove(TodaySection.JOURNAL)
        hidden.add(TodaySection.JOURNAL)
        // Moves KEY_METRICS to the front, so the saved order differs from declaration order.
        shown.add(0, shown.removeAt(shown.indexOf(TodaySection.KEY_METRICS)))
        save()
        val saved = TodayLayout.shown(ctx)
        assertEquals(TodaySection.KEY_METRICS, saved.first())
        // Sorting by ordinal compares only which sections were saved, since their order was
        // changed on purpose.
        assertEquals(TodaySection.entries - TodaySection.JOURNAL, saved.sortedBy { it.ordinal })
        resetSections(shown, hidden)()
        // Reset changes only the lists. Saving again is what writes the full layout back to
        // storage.
        save()
        assertEquals(TodaySection.entries, TodayLayout.shown(ctx))
    }

    @Test
    fun todayShowsTheDaysChargeAndStepsBackADay() {
        val app = ApplicationProvider.getApplicationContext<com.ixledor.NoopApplication>()
        val vm = AppViewModel(app)
        val today = java.time.LocalDate.now()
        kotlinx.coroutines.runBlocking {
            // Two days of recovery, 41 yesterday and 72 today. The screen shows them as
            // percentages.
            app.repository.dao.upsertDailyMetrics(listOf(
                com.ixledor.data.DailyMetric("", today.minusDays(1).toString(), recovery = 41.0),
                com.ixledor.data.DailyMetric("", today.toString(), recovery = 72.0),
            ))
        }
        compose.runOnUiThread {
            // Every callback argument is a no-op. Only vm and the update store carry state into
            // the screen.
            compose.activity.setContent { TodayScreen(vm, {}, UpdateStore(), {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}) }
        }
        // Waits for today's value to load before stepping back.
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodesWithText("72%").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Previous day")[0].performClick()
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodesWithText("41%").fetchSemanticsNodes().isNotEmpty() }
        // After stepping back, today's 72% must be gone, not merely joined by yesterday's 41%.
        assertEquals(0, compose.onAllNodesWithText("72%").fetchSemanticsNodes().size)
    }

    @Test
    fun theReleaseNotesFromTheInboxShowAndClose() {
        val open = mutableStateOf(true)
        // The panel is composed only while open is true, so the close button both clears the flag
        // and removes the panel.
        compose.activity.setContent { if (open.value) WhatsNewFromInbox(open) }
        compose.onNodeWithText("Release notes").assertExists()
        compose.onAllNodesWithContentDescription("Close")[0].performClick()
        assertFalse(open.value)
    }
}
