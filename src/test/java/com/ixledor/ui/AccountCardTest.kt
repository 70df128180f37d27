/*
 * Drives the account card through e-mail sign-in against a local HealthyantraServer. The server's
 * outbox map holds the code sent to each address, and its accounts map holds the accounts it
 * created. The account API and cloud snapshots are both pointed at the server's URL when each test
 * instance is built, and the server is closed after each test. The first test sets the bare card
 * as the activity's content. The second saves a token the server does not know, restarts the whole
 * activity, and expects the sign-in fields before the app.
 */
package com.ixledor.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import com.ixledor.data.HealthyantraCloudSnapshots
import com.ixledor.data.SecurePrefs
import com.ixledor.stubs.HealthyantraServer
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account card as Settings and the startup gate show it (Compose screen tests: run them alone, see WORKFLOW). */
@RunWith(RobolectricTestRunner::class)
class AccountCardTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The base URLs are set in the initializer, before any test body or screen runs. Every test
     * instance writes its own server's URL over the previous one.
     */
    private val server = HealthyantraServer().also {
        HealthyantraAccountApi.base = it.url
        HealthyantraCloudSnapshots.base = it.url
    }

    @After fun stop() = server.close()

    @Test
    fun emailSignInShowsTheAccountOnTheCard() {
        compose.activity.setContent { HealthyantraAccountCard() }
        compose.onNode(hasSetTextAction()).performTextInput("runner@example.com")
        compose.onNodeWithText("Send sign-in code").performClick()
        // Waits until the server has recorded a code for this address, because the code is read
        // from the outbox below and getValue would throw if it were absent.
        compose.waitUntil(EVENT_WAIT_MS) { server.outbox.containsKey("runner@example.com") }
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodes(hasText("Verify code and sign in")).fetchSemanticsNodes().isNotEmpty() }
        // The e-mail field is locked while the code is pending; the code field is the one left to type in.
        compose.onNode(hasSetTextAction()).performTextInput(server.outbox.getValue("runner@example.com"))
        compose.onNodeWithText("Verify code and sign in").performClick()
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodes(hasText("Sign out")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("runner").assertExists()
        val trialEnds = server.accounts.getValue("runner@example.com").trialEndsAt
        compose.onNodeWithText("Free trial · ends $trialEnds").assertExists()
    }

    @Test
    fun aSessionTheServiceNoLongerKnowsOpensOnSignInThenTheApp() {
        val ctx = compose.activity
        HealthYantraWellness.set(ctx, "termsAccepted", Terms.CURRENT_VERSION)
        HealthYantraWellness.set(ctx, "welcomeComplete", "yes")
        // A session saved on the phone that the service no longer knows (it answers 401).
        SecurePrefs.of(ctx, "healthyantra_account").edit().putString("token", "t".repeat(40)).commit()
        // Recreating the activity runs the startup path again with the saved token in place.
        compose.activityRule.scenario.recreate()
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodes(hasText("Send sign-in code")).fetchSemanticsNodes().isNotEmpty() }
        // Trends is absent while the gate holds the app back.
        compose.onNodeWithText("Trends").assertDoesNotExist()
        // Each action scrolls first, because the gate's fields may lie outside the visible area.
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("back@example.com")
        compose.onNodeWithText("Send sign-in code").performScrollTo().performClick()
        compose.waitUntil(EVENT_WAIT_MS) { server.outbox.containsKey("back@example.com") && compose.onAllNodes(hasText("Verify code and sign in")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput(server.outbox.getValue("back@example.com"))
        compose.onNodeWithText("Verify code and sign in").performScrollTo().performClick()
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodes(hasText("Trends")).fetchSemanticsNodes().isNotEmpty() }
    }
}
