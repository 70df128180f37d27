/*
 * Launches MainActivity through ActivityScenario with the terms and welcome flags already stored,
 * then drives its bottom bar, found as nodes with the Tab role, and the More screen's clickable
 * rows. Writes made through BottomBarStyleStore while the activity runs are expected to show after
 * the next idle. One test checks which rows More lists and what each opens; the other drags the
 * screen to hide and show an overlay bar and counts the tab nodes.
 */
package com.ixledor.ui

import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixledor.MainActivity
import com.ixledor.NoopApplication
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shell from the launcher activity: the bottom bar and the More screen it opens. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val tab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    private fun launch(test: () -> Unit) {
        // Both flags are written before the launch so the activity opens on the tabbed shell every
        // test here drives.
        HealthYantraWellness.set(app, "termsAccepted", Terms.CURRENT_VERSION)
        HealthYantraWellness.set(app, "welcomeComplete", "yes")
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java)).use { test() }
    }

    private fun tab(label: String) = compose.onNode(hasText(label) and tab)
    /**
     * Counts the tab nodes currently in the tree; with the bar hidden there are none.
     */
    private fun tabs() = compose.onAllNodes(tab).fetchSemanticsNodes().size

    /** The More screen's rows labelled [label] (the drawer beside it holds the same rows after them). */
    private fun rows(label: String) = compose.onAllNodes(hasText(label) and hasClickAction() and !tab)

    @Test
    fun moreOffersCoachWhileItsSwitchIsOnThenSettingsAndDevicesAndEachOpens() = launch {
        tab("More").performClick()
        BottomBarStyleStore.setCoachEnabled(app, false)
        compose.waitForIdle()
        assertEquals(0, rows("Coach").fetchSemanticsNodes().size)
        BottomBarStyleStore.setCoachEnabled(app, true)
        // Each row's label is paired with a text its screen shows; More is tapped again in each
        // pass to get back to its rows.
        for ((row, shown) in listOf("Settings" to "AROGYANTRA account", "Devices" to "0 paired", "Coach" to "Message")) {
            tab("More").performClick()
            rows(row)[0].performClick()
            compose.onNodeWithText(shown).assertExists()
        }
    }

    @Test
    fun anOverlayBarHidesOnAScrollDownAndComesBackOnAScrollUp() {
        BottomBarStyleStore.set(app, true)
        launch {
            tab("Settings").performClick()
            // Dragging from 70% to 30% of the root's height scrolls the content down, hiding the
            // overlay bar; the reverse drag brings back all six tabs.
            compose.onRoot().performTouchInput { swipeUp(startY = height * 0.7f, endY = height * 0.3f) }
            compose.waitForIdle()
            assertEquals(0, tabs())
            compose.onRoot().performTouchInput { swipeDown(startY = height * 0.3f, endY = height * 0.7f) }
            compose.waitForIdle()
            assertEquals(6, tabs())
        }
    }
}
