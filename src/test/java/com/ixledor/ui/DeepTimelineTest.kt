/*
 * Seeds the database with three heart-rate samples and one skin-temperature sample for the active
 * strap, shows the Trends screen, and opens its Deep timeline entry. It then checks the count
 * label and formatted values for each metric tab in turn, including the empty message for a metric
 * with no rows. The same view model both receives the inserted rows and drives the composed
 * screen, so the screen reads exactly what the test wrote.
 */
package com.ixledor.ui

import android.app.Application
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import com.ixledor.data.HrSample
import com.ixledor.data.SkinTempSample
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The deep timeline, opened from its entry on the Trends screen. */
@RunWith(RobolectricTestRunner::class)
class DeepTimelineTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Built on first use inside the test body, after the rule has started the activity.
     */
    private val vm by lazy { AppViewModel(ApplicationProvider.getApplicationContext<Application>()) }

    /**
     * Returns false instead of failing while the text is absent, so waitUntil can poll it.
     */
    private fun seen(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theDeepTimelineShowsTodaysReadingsOfThePickedMetric() {
        // Sample times are epoch seconds, hence the division, and each one is placed a few minutes
        // before this moment.
        val now = System.currentTimeMillis() / 1000
        val id = vm.activeStrapId
        runBlocking {
            // Readings of 60, 72 and 90 bpm one minute apart, at now−300, now−240 and now−180. The
            // later "74" matches their mean, (60+72+90)/3.
            vm.repo.dao.insertHr(listOf(60, 72, 90).mapIndexed { i, bpm -> HrSample(id, now - 300 + i * 60L, bpm) })
            vm.repo.dao.insertSkinTemp(listOf(SkinTempSample(id, now - 120, 846)))
        }
        // setContent must run on the main thread, and it replaces the activity's content with
        // TrendsScreen alone.
        compose.runOnUiThread { compose.activity.setContent { TrendsScreen(vm) } }
        // The entry may lie below the fold, so the scrollable container is scrolled to it before
        // clicking.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Deep timeline"))
        compose.onNodeWithText("Deep timeline").performClick()
        compose.waitUntil(EVENT_WAIT_MS) { seen("3 readings") }
        compose.onNodeWithText("90 bpm").assertExists()
        compose.onNodeWithText("74").assertExists()
        compose.onNodeWithText("Skin temp").performClick()
        // A WHOOP 4.0 reading of 846 is 33 + 0.05 × 20 = 34.0 °C.
        compose.waitUntil(EVENT_WAIT_MS) { seen("1 reading") }
        compose.onNodeWithText("34.0 °C").assertExists()
        compose.onNodeWithText("SpO2").performClick()
        // No SpO2 rows were inserted, so the tab shows its empty message instead of a count.
        compose.waitUntil(EVENT_WAIT_MS) { seen("No SpO2 readings today.") }
    }
}
