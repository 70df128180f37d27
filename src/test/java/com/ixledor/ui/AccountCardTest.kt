package com.ixledor.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ixledor.MainActivity
import com.ixledor.data.HealthyantraCloudSnapshots
import com.ixledor.stubs.HealthyantraServer
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account card as Settings shows it (a Compose screen test: run it alone, see WORKFLOW). */
@RunWith(RobolectricTestRunner::class)
class AccountCardTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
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
        compose.waitUntil(5_000) { server.outbox.containsKey("runner@example.com") }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Verify code and sign in")).fetchSemanticsNodes().isNotEmpty() }
        // The e-mail field is locked while the code is pending; the code field is the one left to type in.
        compose.onNode(hasSetTextAction()).performTextInput(server.outbox.getValue("runner@example.com"))
        compose.onNodeWithText("Verify code and sign in").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Sign out")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("runner").assertExists()
        val trialEnds = server.accounts.getValue("runner@example.com").trialEndsAt
        compose.onNodeWithText("Free trial · ends $trialEnds").assertExists()
    }
}
