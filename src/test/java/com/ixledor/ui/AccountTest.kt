/*
 * Checks the account API's session rules without UI by calling its suspend functions directly
 * inside runBlocking against a local HealthyantraServer. The Google credential source is replaced
 * with GoogleSignInStandIn, so requestIdToken yields a token the server accepts. The tests read
 * the "healthyantra_account" SecurePrefs store directly to see what the API kept: the token after
 * sign-in, no token after sign-out, and the bound accountId after a sign-in for another account is
 * refused.
 */
package com.ixledor.ui

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ixledor.data.HealthyantraCloudSnapshots
import com.ixledor.data.SecurePrefs
import com.ixledor.stubs.GoogleSignInStandIn
import com.ixledor.stubs.HealthyantraServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val server = HealthyantraServer().also {
        HealthyantraAccountApi.base = it.url
        HealthyantraCloudSnapshots.base = it.url
        HealthyantraGoogleSignIn.credentials = { GoogleSignInStandIn() }
    }
    private val store = SecurePrefs.of(ctx, "healthyantra_account")

    @After fun stop() = server.close()

    @Test
    fun googleSignInSavesTheSessionAndSignOutEndsIt() = runBlocking {
        // requestIdToken takes an Activity, so a real one is built and set up with Robolectric.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val account = HealthyantraAccountApi.submitGoogleIdToken(ctx, HealthyantraGoogleSignIn.requestIdToken(activity))
        assertEquals("Test User", account.name)
        assertTrue(account.status, account.status.startsWith("Free trial · ends "))
        assertTrue(HealthyantraAccountApi.validateSaved(ctx))

        HealthyantraAccountApi.signOut(ctx)
        assertNull(store.getString("token", null))
        assertFalse(HealthyantraAccountApi.validateSaved(ctx))
        // The service no longer takes the old token either.
        try {
            // status takes the token explicitly, so it asks the server about the old token even
            // though nothing is saved on the phone.
            HealthyantraAccountApi.status(account.token); fail()
        } catch (e: HealthyantraAccountApi.Failure) {
            assertEquals(401, e.code)
        }
    }

    @Test
    fun aWrongCodeOrAnotherAccountSavesNothing() = runBlocking {
        // The returned challenge is passed back with every code. A wrong code throws Failure with
        // code 401, and the same challenge still works with the correct code that follows.
        val challenge = HealthyantraAccountApi.startEmailSignIn(ctx, "one@example.com")
        try {
            HealthyantraAccountApi.verifyEmailSignIn(ctx, "one@example.com", "bad", challenge); fail()
        } catch (e: HealthyantraAccountApi.Failure) {
            assertEquals(401, e.code)
        }
        HealthyantraAccountApi.verifyEmailSignIn(ctx, "one@example.com", server.outbox.getValue("one@example.com"), challenge)
        // Sign-out clears the token but keeps accountId, as the final assertion shows, and that
        // accountId binds the phone to the first account.
        HealthyantraAccountApi.signOut(ctx)
        // This phone stays bound to the first account.
        val other = HealthyantraAccountApi.startEmailSignIn(ctx, "two@example.com")
        try {
            HealthyantraAccountApi.verifyEmailSignIn(ctx, "two@example.com", server.outbox.getValue("two@example.com"), other); fail()
        } catch (_: AccountOwnershipMismatch) {
        }
        assertNull(store.getString("token", null))
        assertEquals(server.accounts.getValue("one@example.com").id, store.getString("accountId", null))
    }
}
