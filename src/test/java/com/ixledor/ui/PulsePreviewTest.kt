/*
 * Launches the preview activity twice with ActivityScenario, first with the boolean "empty" extra
 * false and then true, and checks the composed tree for the sample day's readings and then for the
 * empty-state message.
 */
package com.ixledor.ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PulsePreviewTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun launch(empty: Boolean) = ActivityScenario.launch<PulsePreviewActivity>(
        Intent(ApplicationProvider.getApplicationContext(), PulsePreviewActivity::class.java).putExtra("empty", empty),
    )

    @Test
    fun thePreviewShowsItsSampleDayAndTheEmptyState() {
        launch(empty = false).use {
            // onFirst is needed because a reading can appear in several nodes, where
            // onNodeWithText would fail on more than one match.
            compose.onAllNodesWithText("82%").onFirst().assertExists()
            compose.onAllNodesWithText("64 bpm").onFirst().assertExists()
        }
        launch(empty = true).use {
            compose.onNodeWithText("Your heart rate will appear after syncing.").assertExists()
        }
    }
}
