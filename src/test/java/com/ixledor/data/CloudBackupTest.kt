/*
 * Tests cloud backup against a local HealthyantraServer, whose URL is set as the base for both the
 * account API and HealthyantraCloudSnapshots as the server is built. Data lives in the on-disk
 * noop_whoop.db. withDb opens it for one block and closes it afterwards, so the test holds no
 * connection between blocks. Each test signs in by email, then drives the snapshot calls in order
 * and reads state.value.message and the server's stored backups. One test restores an upload at
 * the next launch. The other shows a newer cloud revision blocking uploads until Keep local is
 * chosen.
 */
package com.ixledor.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ixledor.stubs.HealthyantraServer
import com.ixledor.ui.HealthyantraAccountApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudBackupTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val server = HealthyantraServer().also {
        HealthyantraAccountApi.base = it.url
        HealthyantraCloudSnapshots.base = it.url
    }

    @After fun stop() = server.close()

    private fun <T> withDb(block: suspend (WhoopDao) -> T): T {
        val db = Room.databaseBuilder(ctx, WhoopDatabase::class.java, "noop_whoop.db").build()
        try {
            return runBlocking { block(db.whoopDao()) }
        } finally {
            db.close()
        }
    }

    /**
     * The sign-in code is taken from the server's outbox for the address; getValue throws if no
     * mail was sent.
     */
    private fun signIn(email: String) = runBlocking {
        val challenge = HealthyantraAccountApi.startEmailSignIn(ctx, email)
        HealthyantraAccountApi.verifyEmailSignIn(ctx, email, server.outbox.getValue(email), challenge)
    }

    @Test
    fun anUploadedBackupRestoresAtTheNextLaunch() = runBlocking {
        withDb { it.insertHr(listOf(HrSample("strap", 1_000, 61))) }
        signIn("backup@example.com")
        HealthyantraCloudSnapshots.checkCloud(ctx)
        HealthyantraCloudSnapshots.upload(ctx)
        assertEquals("All supported health data backed up successfully.", HealthyantraCloudSnapshots.state.value.message)
        val id = server.accounts.getValue("backup@example.com").id
        assertEquals(1, server.backups.getValue(id).size)

        // This row is written after the upload, so a restore that replaces the data must drop it,
        // leaving only bpm 61.
        withDb { it.insertHr(listOf(HrSample("strap", 2_000, 99))) }
        HealthyantraCloudSnapshots.stageRestore(ctx)
        // stageRestore only stages the restore and asks for a restart; applyPendingAtLaunch is the
        // step that replaces the data.
        assertTrue(HealthyantraCloudSnapshots.state.value.restart)
        HealthyantraCloudSnapshots.applyPendingAtLaunch(ctx)
        assertEquals("Cloud backup restored. Reconnect your wearable on this phone.", HealthyantraCloudSnapshots.state.value.message)
        assertEquals(listOf(61), withDb { dao -> dao.hrSamples("strap", 0, Long.MAX_VALUE, 10).map { it.bpm } })
    }

    @Test
    fun aNewerBackupFromAnotherPhoneBlocksTheUploadUntilChosen() = runBlocking {
        withDb { it.insertHr(listOf(HrSample("strap", 1_000, 61))) }
        signIn("two.phones@example.com")
        HealthyantraCloudSnapshots.upload(ctx)
        // Another phone of the same account forgets which revision it last saw.
        SecurePrefs.of(ctx, "healthyantra_account").edit().remove("accepted.${server.accounts.values.single().id}").commit()
        HealthyantraCloudSnapshots.checkCloud(ctx)
        // The message is passed as the failure text, so a failing check shows what the state
        // reported.
        assertTrue(HealthyantraCloudSnapshots.state.value.message, HealthyantraCloudSnapshots.state.value.decision)
        HealthyantraCloudSnapshots.upload(ctx)
        assertEquals("A cloud backup is available. Choose Restore or Keep local first.", HealthyantraCloudSnapshots.state.value.message)
        HealthyantraCloudSnapshots.keepLocal(ctx)
        HealthyantraCloudSnapshots.upload(ctx)
        // Only the upload made after keepLocal goes through, giving two backups on the server in
        // all.
        assertEquals(2, server.backups.values.single().size)
    }
}
