package com.ixledor

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.ixledor.ui.HealthYantraWellness
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Launches a fresh MainActivity for each test; every node lookup and click below goes through
     * this rule.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstRunPassesTheTermsGateToTheWelcome() {
        val accept = compose.onNodeWithText("I accept")
        // The accept button starts disabled and is asserted enabled only after every toggleable
        // box has been clicked.
        accept.assertIsNotEnabled()
        val boxes = compose.onAllNodes(isToggleable())
        // The count is read once and the boxes are clicked by index, so this relies on clicking
        // not changing how many toggleable nodes exist; each is scrolled into view before it is
        // clicked.
        repeat(boxes.fetchSemanticsNodes().size) { boxes[it].performScrollTo().performClick() }
        accept.assertIsEnabled().performClick()
        compose.onNodeWithText("Your health, connected.").assertExists()
        compose.onNodeWithText("Continue locally").performScrollTo().performClick()
        compose.onNodeWithText("Make it yours.").assertExists()
        // The welcome isn't finished until Enter or Skip is pressed.
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // Reaching "Make it yours." does not set the preference: it still reads as the empty
        // string here.
        assertEquals("", HealthYantraWellness.get(ctx, "welcomeComplete"))
        // Exactly one "Skip for now" is on screen, so the welcome still waits for a choice.
        assertEquals(1, compose.onAllNodesWithText("Skip for now").fetchSemanticsNodes().size)
    }

    @Test
    fun enterWalksTheFirstRunPagesToToday() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The Bluetooth scan, connect and notification permissions are held before the pages are
        // reached, so the walk below runs with them granted.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(
            android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.POST_NOTIFICATIONS,
        )
        val boxes = compose.onAllNodes(isToggleable())
        repeat(boxes.fetchSemanticsNodes().size) { boxes[it].performScrollTo().performClick() }
        compose.onNodeWithText("I accept").performClick()
        compose.onNodeWithText("Continue locally").performScrollTo().performClick()
        compose.onNodeWithText("Enter Arogyantra").performScrollTo().performClick()
        // Connect, then (the strap not bonded) Import, then Notifications; Back returns a page.
        compose.onNodeWithText("Scan").assertExists()
        // Next from the Connect page ("Scan") leads to the Import page.
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Import WHOOP export ZIP").assertExists()
        // Back returns one page, to Connect; the two Nexts that follow pass Import and reach
        // Notifications.
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("Scan").assertExists()
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Allow notifications", substring = true).assertExists()
        // The preference is still empty on the last page, before Done is pressed.
        assertEquals("", HealthYantraWellness.get(app, "welcomeComplete"))
        compose.onNodeWithText("Done").performClick()
        // Lets the work that Done starts settle before the preference is read.
        compose.waitForIdle()
        assertEquals("yes", HealthYantraWellness.get(app, "welcomeComplete"))
        // No "Done" node remains, so the first-run pages have closed.
        assertEquals(0, compose.onAllNodesWithText("Done").fetchSemanticsNodes().size)
    }
}
